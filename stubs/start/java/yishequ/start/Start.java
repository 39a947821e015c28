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

import yishequ.backend.Backend;

/**
 * The start command's host part: starts the backend stand-in, then boots the app in Robolectric (its host) from the
 * manifest's launcher activity with the manifest's Application, as a phone would, follows the screens the app opens
 * by itself, prints the texts of the screen in front and writes a PNG of it to target/start.png.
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
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity front = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			long end = System.currentTimeMillis() + 8000;
			while (System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				Intent next = Shadows.shadowOf(front).getNextStartedActivity();
				if (next != null && next.getComponent() != null)
					front = Robolectric.buildActivity(
							Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
							.setup().get();
				Thread.sleep(50);
			}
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
