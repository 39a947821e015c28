/*
 * Drives the community-post screens end to end under Robolectric. Each test logs in (or enters as
 * a tourist) through helpers inherited from JobTest, starts MainActivity and waits for the feed,
 * then taps through the feed, post detail, menus, publishing form, album and image viewers,
 * asserting on rendered rows, dialogs and toasts. Waiting and tapping run through one small path:
 * until advances the main looper between polls, pick performs an adapter item click and settles,
 * and row/texts read rows either from the laid-out children or from views the adapter builds on
 * demand, so list indexes double as adapter positions.
 */
package com.velnerix.yishequ;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravirex.view.pullrefresh.ui.PullToRefreshBase;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.lorrito.multiplechoicealbun.AlbumActivity;
import com.lorrito.multiplechoicealbun.ImageDelViewPagerActivity;
import com.lorrito.multiplechoicealbun.util.CommonDefine;
import com.velnerix.yishequ.page.bbs.BBSAddActivity;
import com.velnerix.yishequ.page.bbs.BBSInfoActivity;
import com.velnerix.yishequ.page.bbs.BBSReportActivity;
import com.velnerix.yishequ.page.common.ImageShowActivity;
import com.velnerix.yishequ.page.my.MyBbsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 19–31 and 116: community posts (feed, detail, likes, comments, post menu, publishing, my posts, photo picking). */
public class BbsTest extends JobTest {
	/** Seeded posts of 阳光花园: 1 the owner's, 2 李家属's (two pictures), 3 赵新人's (the owner commented and liked), 4 the owner's 表扬物业. */
	private static final String LADDER = "谁家有梯子可以借用一下？周六还回来。", PRAM = "九成新婴儿车转让，价格私聊。",
			PORK = "今天做了红烧肉，分享一下做法。", PRAISE = "表扬物业保安师傅半夜帮忙搬东西！",
			CAT = "翠湖小区有人看到一只橘猫吗？";

	/**
	 * With the four seeded posts this makes eight in all, so page one holds the six newest and the
	 * oldest seeded post, LADDER, can only arrive with page two; switching the type tab must
	 * restart paging from page one.
	 */
	@Test
	public void feedFiltersByTypeAndPages() throws Exception {
		MainActivity main = home();
		for (int i = 1; i <= 4; i++) // more than a page of 6 in all
			publish("二楼邻居的第" + i + "条");
		ListView feed = list(main);
		until("first page", () -> texts(feed, R.id.content).contains("二楼邻居的第4条") && feed.getCount() == 6);
		assertFalse("the oldest post is on page 2", texts(feed, R.id.content).contains(LADDER));
		((PullToRefreshBase<?>) main.findViewById(R.id.pull_scrollview)).doPullLoading(false, 0);
		// The load-more started by doPullLoading is posted with a delay, so it only runs because
		// until advances the looper between polls.
		until("second page", () -> texts(feed, R.id.content).contains(LADDER));
		// All eight contents differ, so a row repeated by the second page would make the set
		// smaller than the row count.
		assertEquals("no row twice", new HashSet<>(texts(feed, R.id.content)).size(), feed.getCount());
		AdapterView<?> types = (AdapterView<?>) main.findViewById(R.id.horizontalListView);
		// Position 2 is the third tab in the order noted at the end of this line.
		pick(types, 2); // 全部, 邻里互助, 二手闲置, …
		// Equality with a one-element list proves there is exactly one row left, of that type; the
		// four new posts carry the default type and the seeded pram post is the only one of this
		// type.
		until("二手闲置 only", () -> texts(feed, R.id.type).equals(Arrays.asList("二手闲置")));
		assertEquals(Arrays.asList(PRAM), texts(feed, R.id.content));
		pick(types, 0);
		// A count of six, not eight, shows that returning to the first tab replaced the
		// accumulated rows instead of appending to them.
		until("all types, page 1 again", () -> feed.getCount() == 6 && texts(feed, R.id.content).contains("二楼邻居的第4条"));
	}

	@Test
	public void openPostReadsComments() throws Exception {
		BBSInfoActivity info = open(home(), LADDER);
		assertEquals("张业主", text(info, R.id.nickname));
		assertEquals("邻里互助", text(info, R.id.type));
		assertEquals(LADDER, text(info, R.id.content));
		ListView comments = list(info);
		// Comments load after the header fields, so they are polled for separately.
		until("comments", () -> texts(comments, R.id.msg).containsAll(Arrays.asList("我家有，来拿吧。", "太感谢了！")));
		View reply = row(comments, R.id.msg, "太感谢了！");
		// A reply row shows its reply block with the nickname of the comment it answers, while a
		// top-level comment keeps that block hidden.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.reply).getVisibility());
		assertEquals("李家属", ((TextView) reply.findViewById(R.id.reply_people)).getText().toString());
		assertEquals(View.GONE, row(comments, R.id.msg, "我家有，来拿吧。").findViewById(R.id.reply).getVisibility());

		// A second detail screen for the same post is taken through its full lifecycle; afterwards
		// the value reported by receivers() must be back where it started.
		int before = receivers();
		// Reusing the first screen's intent opens the same post again.
		ActivityController<BBSInfoActivity> again = Robolectric.buildActivity(BBSInfoActivity.class, info.getIntent()).setup();
		until("post", () -> LADDER.equals(text(again.get(), R.id.content)));
		again.pause().stop().destroy();
		assertEquals(before, receivers());
	}

	@Test
	public void postPicturesShowFullScreen() throws Exception {
		BBSInfoActivity info = open(home(), PRAM);
		AdapterView<?> pictures = (AdapterView<?>) info.findViewById(R.id.bbsimglist);
		assertEquals(2, pictures.getCount());
		// Tapping the second thumbnail opens the viewer at that index, hence the 2/2 label; the
		// label follows setCurrentItem immediately.
		pick(pictures, 1);
		Activity show = next(info);
		assertTrue(show instanceof ImageShowActivity);
		assertEquals("2/2", text(show, R.id.tv_page));
		ViewPager pager = (ViewPager) show.findViewById(R.id.viewpager);
		pager.setCurrentItem(0);
		assertEquals("1/2", text(show, R.id.tv_page));
		// settle lets the pager lay out its pages so shownPage can find the visible one; tapping
		// that page must close the viewer.
		settle();
		shownPage(pager).performClick();
		assertTrue(show.isFinishing());
	}

	@Test
	public void likeAndUnlike() throws Exception {
		MainActivity main = home();
		ListView feed = list(main);
		// feedRow may load further pages until the post is present.
		assertEquals("0", praise(feedRow(main, PRAM)));
		row(feed, R.id.content, PRAM).findViewById(R.id.btn_praise_count).performClick();
		// The count changes in place in the feed row, without reopening anything.
		until("liked in the feed", () -> "1".equals(praise(row(feed, R.id.content, PRAM))));
		BBSInfoActivity info = open(main, PRAM);
		assertEquals("1", text(info, R.id.praise_count));
		click(info, R.id.btn_praise_count);
		until("unliked", () -> "0".equals(text(info, R.id.praise_count)));
		// Unliking in the detail screen must also reach the feed row that is still alive
		// underneath.
		until("the feed follows the detail", () -> "0".equals(praise(row(feed, R.id.content, PRAM))));
	}

	@Test
	public void commentOnPost() throws Exception {
		MainActivity main = home();
		BBSInfoActivity info = open(main, PORK);
		// The count is read rather than assumed; after one send both the detail header and the
		// feed row must show exactly one more.
		int before = Integer.parseInt(text(info, R.id.msg_count));
		type(info, R.id.et_msg, "求菜谱");
		click(info, R.id.btn_send_say);
		until("comment listed", () -> texts(list(info), R.id.msg).contains("求菜谱"));
		// A successful send clears the input.
		assertEquals("", text(info, R.id.et_msg));
		assertEquals("" + (before + 1), text(info, R.id.msg_count));
		until("feed count", () -> ("" + (before + 1)).equals(((TextView) row(list(main), R.id.content, PORK).findViewById(R.id.msg_count)).getText().toString()));
	}

	@Test
	public void replyToComment() throws Exception {
		// Tapping a comment makes it the reply target, shown in the input hint; sending then
		// creates a reply row naming the target, and the hint returns to the plain prompt.
		BBSInfoActivity info = open(home(), LADDER);
		ListView comments = list(info);
		until("comments", () -> texts(comments, R.id.msg).contains("我家有，来拿吧。"));
		pick(comments, texts(comments, R.id.msg).indexOf("我家有，来拿吧。"));
		assertEquals("回复李家属:", hint(info));
		type(info, R.id.et_msg, "明天上午去拿");
		click(info, R.id.btn_send_say);
		until("reply listed", () -> texts(comments, R.id.msg).contains("明天上午去拿"));
		View reply = row(comments, R.id.msg, "明天上午去拿");
		assertEquals(View.VISIBLE, reply.findViewById(R.id.reply_people).getVisibility());
		assertEquals("李家属", ((TextView) reply.findViewById(R.id.reply_people)).getText().toString());
		assertEquals("说点什么...", hint(info));
	}

	@Test
	public void deleteMyComment() throws Exception {
		MainActivity main = home();
		BBSInfoActivity info = open(main, PORK);
		ListView comments = list(info);
		until("comments", () -> texts(comments, R.id.msg).contains("看着就好吃"));
		int before = Integer.parseInt(text(info, R.id.msg_count));
		pick(comments, texts(comments, R.id.msg).indexOf("看着就好吃"));
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.del).performClick();
		confirm("确认删除？");
		until("comment gone", () -> !texts(comments, R.id.msg).contains("看着就好吃"));
		assertFalse(menu.isShowing());
		assertEquals("" + (before - 1), text(info, R.id.msg_count));
		// The reply target set by tapping the deleted comment must not survive: the next comment
		// is top-level, with its reply block hidden.
		type(info, R.id.et_msg, "再做一次");
		click(info, R.id.btn_send_say);
		until("a comment on the post", () -> texts(comments, R.id.msg).contains("再做一次"));
		assertEquals(View.GONE, row(comments, R.id.msg, "再做一次").findViewById(R.id.reply).getVisibility());
		// Reopening the post from the feed checks that the deletion persisted, not just that the
		// row was removed locally.
		info.finish();
		ListView reopened = list(open(main, PORK));
		settle();
		assertFalse(texts(reopened, R.id.msg).contains("看着就好吃"));
	}

	@Test
	public void shareSomeonesPost() throws Exception {
		BBSInfoActivity info = open(home(), PRAM);
		Dialog menu = menu(info);
		assertEquals("only the poster may delete", View.GONE, menu.findViewById(R.id.del).getVisibility());
		menu.findViewById(R.id.share).performClick();
		assertEquals(PRAM, shared(info));
		assertFalse(menu.isShowing());
	}

	@Test
	public void collectAndUncollectPost() throws Exception {
		MainActivity main = home();
		BBSInfoActivity info = open(main, PORK);
		Dialog menu = menu(info);
		TextView collection = (TextView) menu.findViewById(R.id.collection);
		assertEquals("收藏", collection.getText().toString());
		collection.performClick();
		until("collected", () -> !menu.isShowing());
		assertEquals("收藏成功", toastView());
		info.finish();
		Dialog again = menu(open(main, PORK));
		TextView collected = (TextView) again.findViewById(R.id.collection);
		assertEquals("取消收藏", collected.getText().toString());
		collected.performClick();
		until("uncollected", () -> !again.isShowing());
		assertEquals("取消收藏", toast());
	}

	@Test
	public void reportPost() throws Exception {
		BBSInfoActivity info = open(home(), PRAM);
		menu(info).findViewById(R.id.report).performClick();
		Activity report = next(info);
		assertTrue(report instanceof BBSReportActivity);
		pick((AdapterView<?>) report.findViewById(R.id.listview), 2);
		click(report, R.id.sure);
		until("reported", report::isFinishing);
		assertEquals("举报成功", toastView());
	}

	@Test
	public void deleteMyPost() throws Exception {
		MainActivity main = home();
		BBSInfoActivity info = open(main, PRAISE);
		Dialog menu = menu(info);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.del).getVisibility());
		menu.findViewById(R.id.del).performClick();
		confirm("确认删除？");
		until("closed", info::isFinishing);
		until("gone from the feed", () -> !texts(list(main), R.id.content).contains(PRAISE));
		ListView mine = myPosts(main);
		assertFalse("gone on the server too", texts(mine, R.id.content).contains(PRAISE));
	}

	@Test
	public void publishPostFromCamera() throws Exception {
		// Storage is reported mounted so the camera option goes ahead and starts the capture
		// intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = home();
		click(main, R.id.btn_wxs);
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's result carries no data, so the form has to find the photo at the output
		// location it handed over.
		String picture = shoot(camera);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Activity add = next(main);
		assertTrue(add instanceof BBSAddActivity);
		// The form opens with the photo plus the trailing add tile, hence a count of two.
		assertEquals("the photo and the add tile", 2, ((AdapterView<?>) add.findViewById(R.id.gridview_image)).getCount());
		pick((AdapterView<?>) add.findViewById(R.id.horizontalListView), 2); // 宠物
		type(add, R.id.msg, "小区门口捡到一只小狗");
		click(add, R.id.btn_save);
		until("published", add::isFinishing);
		assertEquals("提交成功", toast());
		until("new post in the feed", () -> texts(list(main), R.id.content).contains("小区门口捡到一只小狗"));
		View row = row(list(main), R.id.content, "小区门口捡到一只小狗");
		assertEquals("宠物", ((TextView) row.findViewById(R.id.type)).getText().toString());
		// Tapping the picture in the new feed row starts the viewer; its first path must be an
		// uploaded location under /upload/bbs/ ending in the shot's file name.
		row.findViewById(R.id.bbsimg).performClick();
		String shown = shadowOf(main).getNextStartedActivity().getStringArrayListExtra("selectedDataList").get(0);
		assertTrue(shown, shown.contains("/upload/bbs/") && shown.endsWith(new File(picture).getName()));
	}

	@Test
	public void myPostsListsOnlyMine() throws Exception {
		MainActivity main = home();
		ListView list = myPosts(main);
		assertFalse(texts(list, R.id.content).contains(PRAM));
		assertTrue(texts(list, R.id.nickname).stream().allMatch("张业主"::equals));
		pick(list, texts(list, R.id.content).indexOf(LADDER));
		// The list's context is the my-posts screen, which is the one that starts the detail.
		Activity post = next((Activity) list.getContext());
		assertTrue(post instanceof BBSInfoActivity);
		until("post", () -> LADDER.equals(text(post, R.id.content)));
	}

	@Test
	public void attachPhotosPickAndRemove() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home();
		String a = photo("a.png"), b = photo("b.png"), c = photo("c.png");
		// Listed newest first, so the album grid shows c at 0, b at 1 and a at 2.
		mediaStore(c, b, a);
		// MainActivity opens the form with the album's choice
		Intent intent = new Intent(context(), BBSAddActivity.class);
		intent.putStringArrayListExtra("selectedDataList", new ArrayList<>(Arrays.asList(a)));
		Activity add = start(BBSAddActivity.class, intent);
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.gridview_image);
		// One preselected picture plus the add tile.
		assertEquals(2, grid.getCount());
		pick(grid, 1); // the add tile
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		// The intent is only peeked so it stays available to hand back with receiveResult once the
		// album closes.
		Intent albumIntent = shadowOf(add).peekNextStartedActivity();
		Activity album = next(add);
		assertTrue(album instanceof AlbumActivity);
		// The picture already chosen in the form counts toward the limit of nine.
		assertEquals("完成(1/9)", text(album, R.id.bar_top_ok));
		AdapterView<?> photos = (AdapterView<?>) album.findViewById(R.id.gridview);
		assertEquals(3, photos.getCount());
		pick(photos, 1); // b
		pick(photos, 0); // c
		// Tapping a selected photo again deselects it, so only b is added: two of nine.
		pick(photos, 0); // c again: unselected
		assertEquals("完成(2/9)", text(album, R.id.bar_top_ok));
		click(album, R.id.bar_top_ok);
		assertTrue(album.isFinishing());
		shadowOf(add).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		settle();
		// The album's result appends b after a, giving a, b and the add tile.
		assertEquals("a, b and the add tile", 3, grid.getCount());
		pick(grid, 1); // preview b
		Intent previewIntent = shadowOf(add).peekNextStartedActivity();
		Activity preview = next(add);
		assertTrue(preview instanceof ImageDelViewPagerActivity);
		// Preview opens at b, the second of two; deleting it leaves one page.
		assertEquals("2/2", text(preview, R.id.bar_top_title));
		click(preview, R.id.bar_top_ok); // 删除
		assertEquals("1/1", text(preview, R.id.bar_top_title));
		shadowOf(add).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		settle();
		assertEquals("a and the add tile", 2, grid.getCount());
		assertEquals(a, grid.getItemAtPosition(0));
		// the camera path: the system camera writes the photo where the form asked
		pick(grid, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String shot = shoot(camera);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
		// The camera shot is appended after the remaining picture a.
		assertEquals(Arrays.asList(a, shot), Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1)));
		// a long press shows the delete buttons; the photo's own removes it
		grid.getOnItemLongClickListener().onItemLongClick(grid, row(grid, 1), 1, 1);
		settle();
		// The row is fetched again after settling so the click lands on the view that shows the
		// delete button.
		row(grid, 1).findViewById(R.id.ibtn_clear).performClick();
		settle();
		assertEquals(a, grid.getItemAtPosition(0));
		assertEquals("a and the add tile", 2, grid.getCount());
	}

	@Test
	public void albumTakesAtMostNine() throws Exception {
		home();
		// Ten phone pictures, eight of them preselected, so the form's add tile sits at position 8
		// after positions 0 to 7.
		ArrayList<String> phone = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			phone.add(photo(i + ".png"));
		// Passed in list order, so album position i is the picture named i.
		mediaStore(phone.toArray(new String[0]));
		Intent intent = new Intent(context(), BBSAddActivity.class);
		intent.putStringArrayListExtra("selectedDataList", new ArrayList<>(phone.subList(0, 8)));
		Activity add = start(BBSAddActivity.class, intent);
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.gridview_image);
		pick(grid, 8); // the add tile after 8 pictures
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Intent albumIntent = shadowOf(add).peekNextStartedActivity();
		Activity album = next(add);
		AdapterView<?> photos = (AdapterView<?>) album.findViewById(R.id.gridview);
		// Position 8 is the ninth picture and fills the limit; position 9 is refused with a toast
		// and the counter stays at nine.
		pick(photos, 8);
		assertEquals("完成(9/9)", text(album, R.id.bar_top_ok));
		pick(photos, 9);
		assertEquals("最多选择9张图片", toast());
		assertEquals("完成(9/9)", text(album, R.id.bar_top_ok));
		click(album, R.id.bar_top_ok);
		shadowOf(add).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		settle();
		// With nine pictures the grid no longer appends the add tile.
		assertEquals("nine pictures and no add tile", 9, grid.getCount());
	}

	@Test
	public void publishFormChecks() throws Exception {
		home();
		// HomeFragment's 表扬物业 opens the form without pictures
		Activity add = start(BBSAddActivity.class, new Intent(context(), BBSAddActivity.class).putExtra("op", "bywy"));
		assertEquals("表扬物业", text(add, R.id.bar_top_title));
		assertEquals(View.GONE, add.findViewById(R.id.horizontalListView).getVisibility());
		type(add, R.id.msg, "   ");
		click(add, R.id.btn_save);
		assertEquals("请填写您的想法", toast());
		type(add, R.id.msg, "保安师傅辛苦了");
		click(add, R.id.btn_save);
		assertEquals("请添加图片", toast());
		assertFalse(add.isFinishing());
		backKeyAsks(add);
		// Declining the back-key prompt keeps the form; the top-bar back button asks the same
		// question, and accepting discards the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		click(add, R.id.back);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue("discarded", add.isFinishing());

		String picture = photo("gone.png");
		Activity failing = start(BBSAddActivity.class, new Intent(context(), BBSAddActivity.class)
				.putStringArrayListExtra("selectedDataList", new ArrayList<>(Arrays.asList(picture))));
		type(failing, R.id.msg, "上传会失败");
		// The picture is deleted after being chosen so the upload fails: the loading dialog
		// closes, a failure toast appears and the form stays open.
		assertTrue(new File(picture).delete());
		click(failing, R.id.btn_save);
		Dialog loading = ShadowDialog.getLatestDialog();
		until("upload failed", () -> !loading.isShowing());
		assertEquals("提交失败", toast());
		assertFalse(failing.isFinishing());
	}

	@Test
	public void commentFormChecks() throws Exception {
		BBSInfoActivity info = open(home(), LADDER);
		ListView comments = list(info);
		until("comments", () -> texts(comments, R.id.msg).contains("我家有，来拿吧。"));
		int shown = comments.getCount();
		type(info, R.id.et_msg, "  ");
		click(info, R.id.btn_send_say);
		assertEquals("说点什么...", toast());
		pick(comments, texts(comments, R.id.msg).indexOf("我家有，来拿吧。"));
		assertEquals("回复李家属:", hint(info));
		click(info, R.id.btn_msg_count);
		assertEquals("tapping the count drops the reply target", "说点什么...", hint(info));
		pick(comments, texts(comments, R.id.msg).indexOf("我家有，来拿吧。"));
		back(info);
		assertEquals("the back key drops the reply target", "说点什么...", hint(info));
		assertFalse(info.isFinishing());
		assertEquals(shown, comments.getCount());
	}

	@Test
	public void postDeletedMeanwhileIsRefused() throws Exception {
		// A user of another community, the author of post 5, opens two detail screens of one post
		// and deletes it from the second.
		MainActivity main = home("13800000006", "health123"); // 孙会员 of 翠湖小区, author of post 5
		BBSInfoActivity stale = open(main, CAT);
		BBSInfoActivity other = open(main, CAT);
		menu(other).findViewById(R.id.del).performClick();
		confirm("确认删除？");
		until("deleted", other::isFinishing);
		type(stale, R.id.et_msg, "还有人看到吗");
		click(stale, R.id.btn_send_say);
		// The stale screen's comment is refused and the typed draft is kept.
		until("refused", () -> ShadowToast.showedToast("帖子不存在"));
		assertEquals("还有人看到吗", text(stale, R.id.et_msg));
		// The toast record is cleared so the like check cannot pass on the earlier refusal.
		ShadowToast.reset();
		click(stale, R.id.btn_praise_count);
		until("like refused", () -> ShadowToast.showedToast("帖子不存在"));
		assertEquals("0", text(stale, R.id.praise_count));
	}

	@Test
	public void touristCanOnlyRead() throws Exception {
		MainActivity main = tourist();
		until("feed", () -> main.findViewById(R.id.listview) != null && list(main).getCount() > 0);
		String likes = praise(feedRow(main, PORK));
		row(list(main), R.id.content, PORK).findViewById(R.id.btn_praise_count).performClick();
		touristRefused();
		click(main, R.id.btn_wxs);
		touristRefused();
		BBSInfoActivity info = open(main, PORK);
		click(info, R.id.btn_menu);
		touristRefused();
		type(info, R.id.et_msg, "游客评论");
		click(info, R.id.btn_send_say);
		touristRefused();
		settle();
		assertFalse(texts(list(info), R.id.msg).contains("游客评论"));
		assertEquals(likes, text(info, R.id.praise_count));
	}

	// ---------------------------------------------------------------- helpers

	/** The tourist notice is shown instead of the action; it is closed for the next try. */
	private static void touristRefused() {
		// The notice is dismissed here so the next action's dialog becomes the latest one.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(((TextView) d.findViewById(R.id.title)).getText().toString().startsWith("您当前是游客身份"));
		d.dismiss();
	}

	/** Logs the owner in and starts the app as the launcher does; the saved login builds the tabs with the 首页 feed. */
	private MainActivity home() {
		return home(OWNER, PASSWORD);
	}

	private MainActivity home(String mobile, String password) {
		login(mobile, password);
		settle(); // login's LOGIN_SUCCESS arrives now, before MainActivity listens (at launch no login is pending)
		MainActivity main = start(MainActivity.class);
		// The list view only exists once the tabs are built, so its presence is polled before its
		// row count.
		until("feed", () -> main.findViewById(R.id.listview) != null && list(main).getCount() > 0);
		return main;
	}

	/** Publishes a post of the default type with one picture, as the form opened with a chosen picture does. */
	private static void publish(String content) throws Exception {
		// No type tab is picked, so the post keeps the form's default type; photo puts each p.png
		// in its own temporary directory, so repeated calls never collide.
		Intent intent = new Intent(context(), BBSAddActivity.class);
		intent.putStringArrayListExtra("selectedDataList", new ArrayList<>(Arrays.asList(photo("p.png"))));
		Activity add = start(BBSAddActivity.class, intent);
		type(add, R.id.msg, content);
		click(add, R.id.btn_save);
		until("published", add::isFinishing);
	}

	/** Opens 我的帖子 from the 我的 tab and waits for the owner's first post. */
	private static ListView myPosts(MainActivity main) throws Exception {
		click(main, R.id.btn_my);
		// The my-posts list is the ListView inside a pull-to-refresh wrapper with its own id; the
		// oldest owner post LADDER serves as the marker that loading finished.
		click(main, R.id.v_wdetz);
		Activity mine = next(main);
		assertTrue(mine instanceof MyBbsListActivity);
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView();
		until("my posts", () -> texts(list, R.id.content).contains(LADDER));
		return list;
	}

	/** The feed row that shows the text, scrolling down (loading more pages) until it is there. */
	private static View feedRow(MainActivity main, String content) {
		ListView feed = list(main);
		// Loads at most three more pages: the assertion fails on the fourth pass, so the post must
		// be within the first four pages.
		for (int page = 1; !texts(feed, R.id.content).contains(content); page++) {
			assertTrue("not in the first pages: " + content, page < 4);
			int n = feed.getCount();
			((PullToRefreshBase<?>) main.findViewById(R.id.pull_scrollview)).doPullLoading(false, 0);
			// Each load must add rows; a load that adds nothing times out here.
			until("more posts", () -> feed.getCount() > n);
		}
		return row(feed, R.id.content, content);
	}

	/** Taps the feed row that shows the given text and waits for the post's detail to load. */
	private static BBSInfoActivity open(MainActivity main, String content) throws Exception {
		// feedRow first loads pages until the row exists, so the index from texts is a valid
		// adapter position.
		feedRow(main, content);
		pick(list(main), texts(list(main), R.id.content).indexOf(content));
		BBSInfoActivity info = (BBSInfoActivity) next(main);
		// An empty nickname means the detail has not loaded yet.
		until("post", () -> !text(info, R.id.nickname).isEmpty());
		return info;
	}

	private static Dialog menu(BBSInfoActivity info) {
		click(info, R.id.btn_menu);
		Dialog menu = ShadowDialog.getLatestDialog();
		// The dialog must be showing; for a tourist the latest dialog is the notice instead, which
		// is why that test taps the menu button directly.
		assertTrue(menu.isShowing());
		return menu;
	}

	private static void confirm(String title) {
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The title is checked before accepting, so a different dialog on top fails here instead
		// of being confirmed.
		assertEquals(title, ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.yes).performClick();
	}

	/** waitUntil, letting the clock run (pull-to-refresh starts its requests with postDelayed). */
	private static void until(String what, BooleanSupplier condition) {
		waitUntil(what, () -> {
			// Each poll advances the clock by 100 ms so delayed runnables fire; timing out is left
			// to waitUntil.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static ListView list(Activity a) {
		// Both the feed and the detail screen's comment list use this id.
		return (ListView) a.findViewById(R.id.listview);
	}

	/** Taps the item at the given position, as a finger on the row would. */
	private static void pick(AdapterView<?> av, int position) {
		// The position is checked against the adapter, not the laid-out children, so rows not yet
		// drawn can still be tapped.
		assertTrue("no such row", position >= 0 && position < av.getAdapter().getCount());
		av.performItemClick(row(av, position), position, av.getItemIdAtPosition(position));
		settle();
	}

	/** The row as drawn: the laid-out child, or the view the adapter makes for it. */
	private static View row(AdapterView<?> av, int position) {
		View v = av.getChildAt(position - av.getFirstVisiblePosition());
		// The laid-out child is used only when every item is laid out; otherwise (say 8 items but
		// 6 children) the adapter builds a fresh view for the position outside the layout.
		return v != null && av.getChildCount() == av.getAdapter().getCount() ? v : av.getAdapter().getView(position, null, av);
	}

	private static View row(AdapterView<?> av, int id, String text) {
		// The first row whose view shows the text exactly wins.
		int i = texts(av, id).indexOf(text);
		assertTrue("no row " + text, i >= 0);
		return row(av, i);
	}

	/** The texts of one view of every row. */
	private static List<String> texts(AdapterView<?> av, int id) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < av.getAdapter().getCount(); i++)
			l.add(((TextView) row(av, i).findViewById(id)).getText().toString());
		return l;
	}

	private static String praise(View row) {
		return ((TextView) row.findViewById(R.id.praise_count)).getText().toString();
	}

	private static String hint(Activity a) {
		// String concatenation turns a missing hint into the text null instead of throwing.
		return "" + ((EditText) a.findViewById(R.id.et_msg)).getHint();
	}

	private static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	/** The text of the latest toast that shows a custom view (ToastUtils.showIconTopToast). */
	private static String toastView() {
		// Only for toasts whose view is a TextView; plain toasts are read through toast().
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** A small picture file, as the camera or the gallery leaves it. */
	private static String photo(String name) throws Exception {
		// An absolute name is used as given (the camera path), a relative one goes into a new
		// temporary directory; the parent is created for absolute paths.
		File f = name.startsWith("/") ? new File(name) : new File(Files.createTempDirectory("bbs").toFile(), name);
		f.getParentFile().mkdirs();
		// Writes the same fixed eight bytes each time, giving a small non-empty file.
		Files.write(f.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		return f.getPath();
	}

	/** The camera app writes a small picture to the file behind the content URI it was handed (a file URI may not leave the app). */
	private static String shoot(Intent camera) throws Exception {
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The form must hand the camera a content URI; its last segment names the file under
		// CommonDefine.FILE_PATH, which is where the picture is written and the path returned.
		assertEquals("content", output.getScheme());
		return photo(CommonDefine.FILE_PATH + output.getLastPathSegment());
	}

	/** The phone's pictures as MediaStore lists them (newest first). */
	private static void mediaStore(String... paths) {
		// Replaces the MediaStore provider for the rest of the test: every query returns one DATA
		// column with the given paths in the given order, ignoring projection, selection and sort
		// order.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				for (String p : paths)
					c.addRow(new Object[] { p });
				return c;
			}

			@Override
			public String getType(Uri uri) {
				// The remaining operations do nothing, so only queries matter to the album.
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}
}
