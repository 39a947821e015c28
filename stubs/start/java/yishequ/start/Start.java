package yishequ.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import com.velnerix.yishequ.R;
import com.velnerix.yishequ.page.user.LoginActivity;

import yishequ.backend.Backend;

/**
 * The start command's host part: starts the backend stand-in, then boots the app in Robolectric (its host) from the
 * manifest's launcher activity with the manifest's Application, as a phone would, follows the screens the app opens
 * by itself, prints the texts of the screen in front and writes a PNG of it to target/start.png.
 * With a phone number and password in the system properties start.mobile and start.password, it types them into the login screen when that screen opens,
 * as the user would, and shows the screen the app comes back to.
 */
public class Start {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.out.println("backend: " + Backend.start());
		Result result = JUnitCore.runClasses(Boot.class);
		for (Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Boot {
		@Test
		public void boot() throws Exception {
			// Native graphics used first on an image-loading thread abort the JVM (JniConstants cannot find
			// java/nio/FloatBuffer there); using them once here, on the main thread, loads them well.
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Deque<Activity> screens = new ArrayDeque<>();
			screens.push(Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());
			String mobile = System.getProperty("start.mobile");
			long end = System.currentTimeMillis() + 8000;
			while (System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Intent next = Shadows.shadowOf(screens.peek()).getNextStartedActivity();
				if (next != null && next.getComponent() != null)
					screens.push(Robolectric.buildActivity(
							Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
							.setup().get());
				if (mobile != null && screens.peek() instanceof LoginActivity) {
					((TextView) screens.peek().findViewById(R.id.username)).setText(mobile);
					((TextView) screens.peek().findViewById(R.id.password)).setText(System.getProperty("start.password"));
					screens.peek().findViewById(R.id.login).performClick();
					mobile = null;
				}
				while (screens.size() > 1 && screens.peek().isFinishing())
					screens.pop();
				Thread.sleep(50);
			}
			Activity front = screens.peek();
			View root = front.getWindow().getDecorView();
			System.out.println("screen: " + front.getClass().getName());
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: " + png.getAbsolutePath());
		}

		private static void printTexts(View v) {
			if (v.getVisibility() != View.VISIBLE)
				return;
			if (v instanceof TextView) {
				CharSequence t = ((TextView) v).getText();
				CharSequence h = ((TextView) v).getHint();
				if (t != null && t.length() > 0)
					System.out.println("  " + t);
				else if (h != null && h.length() > 0)
					System.out.println("  [" + h + "]");
			}
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
