package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 19–31 and 116: community posts (feed, detail, likes, comments, menu, publishing, my posts, photo picking). */
public class BbsTest extends JobTest {

	@Test
	public void feedFiltersByType() throws Exception {
		MainActivity main = home();
		View feed = feed(main);
		assertEquals(4, rows(feed).size());
		System.out.println(rows(feed));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs the owner in and starts the app, which auto-logs in and shows the 首页 feed. */
	private MainActivity home() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		login(OWNER, PASSWORD);
		MainActivity main = start(MainActivity.class);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println("DBG frags " + main.getSupportFragmentManager().getFragments() + " hl=" + main.findViewById(R.id.horizontalListView) + " lv=" + main.findViewById(R.id.listview));
		waitUntil("feed", () -> main.findViewById(R.id.horizontalListView) != null && ((ListView) main.findViewById(R.id.listview)).getCount() > 0);
		return main;
	}

	private static View feed(MainActivity main) {
		return main.findViewById(R.id.horizontalListView).getRootView();
	}

	/** The texts of the content views of the list's rows, as drawn. */
	private static List<String> rows(View root) {
		ListView lv = (ListView) root.findViewById(R.id.listview);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			l.add(((android.widget.TextView) row.findViewById(R.id.content)).getText().toString());
		}
		return l;
	}
}
