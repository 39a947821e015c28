package com.velnerix.yishequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velnerix.yishequ.page.bbs.BBSInfoActivity;
import com.velnerix.yishequ.page.home.PayActivity;
import com.velnerix.yishequ.page.huodong.HuoDongInfoActivity;
import com.velnerix.yishequ.page.msg.MsgContentActivity;
import com.velnerix.yishequ.page.msg.MsgContentListActivity;
import com.velnerix.yishequ.page.msg.MsgListActivity;
import com.velnerix.yishequ.page.my.ComplainInfoActivity;
import com.velnerix.yishequ.page.my.FixInfoActivity;
import com.velnerix.yishequ.page.my.MyOrderInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** Jobs 111–115: message categories, the messages of one, deleting, reading and jumping to the subject, push. (Job 10 is in StartTest.) */
public class MsgTest extends JobTest {
	private static final String MEMBER = "13800000006", MEMBER_PWD = "health123";

	/** Job 111: the categories with the latest text and the unread badge. */
	@Test
	public void categoriesShowUnreadCounts() throws Exception {
		login(MEMBER, MEMBER_PWD);
		Activity msgs = start(MsgListActivity.class);
		ListView list = waitForRows(msgs, 4);
		View community = row(list, "社区消息"), orders = row(list, "订单消息");
		assertEquals("3栋电梯6月5日维保，暂停使用两小时。", text(community, R.id.content));
		assertEquals(View.VISIBLE, community.findViewById(R.id.tv_msg_count).getVisibility());
		assertEquals("1", text(community, R.id.tv_msg_count));
		assertEquals("暂无消息", text(orders, R.id.content));
		assertEquals(View.INVISIBLE, orders.findViewById(R.id.tv_msg_count).getVisibility());
	}

	/** Job 112: a category opens the list of its messages. */
	@Test
	public void categoryOpensItsMessages() throws Exception {
		login(MEMBER, MEMBER_PWD);
		Activity msgs = start(MsgListActivity.class);
		tap(waitForRows(msgs, 4), "社区消息");
		Activity content = next(msgs);
		assertEquals("社区消息", text(content, R.id.bar_top_title));
		ListView list = waitForRows(content, 1);
		assertEquals("3栋电梯6月5日维保，暂停使用两小时。", text(row(list, "电梯维保"), R.id.content));
	}

	/** Job 113: edit, tick a message, delete it; the reopened list no longer has it. */
	@Test
	public void deleteSelectedMessages() throws Exception {
		login(OWNER, PASSWORD);
		Activity content = start(MsgContentListActivity.class, category("4", "社区消息"));
		ListView list = waitForRows(content, 2);
		click(content, R.id.bar_top_ok);
		assertEquals(View.VISIBLE, content.findViewById(R.id.ll_del).getVisibility());
		tap(list, "停水通知");
		click(content, R.id.btn_delete);
		waitUntil("reloaded", () -> list.getAdapter().getCount() == 1);
		assertEquals("编辑", text(content, R.id.bar_top_ok));
		ListView reopened = waitForRows(start(MsgContentListActivity.class, category("4", "社区消息")), 1);
		assertEquals(null, row(reopened, "停水通知"));
		assertTrue(row(reopened, "帖子有新评论") != null);
	}

	/** Job 114: a message opens its detail; its text opens the repair it is about. */
	@Test
	public void readMessageAndJumpToSubject() throws Exception {
		login(OWNER, PASSWORD);
		Activity content = start(MsgContentListActivity.class, category("2", "物业消息"));
		tap(waitForRows(content, 3), "报修已受理");
		Activity detail = next(content);
		waitUntil("detail", () -> "【报修已受理】".equals(text(detail, R.id.title)));
		assertEquals("阳光花园物业", text(detail, R.id.source));
		click(detail, R.id.content);
		Activity fix = next(detail);
		assertTrue(fix instanceof FixInfoActivity);
		waitUntil("repair", () -> "厨房水龙头漏水。".equals(text(fix, R.id.tv_content)));
	}

	/** Job 115: a shown notification opens nothing; tapping it opens its subject. */
	@Test
	public void pushNotificationOpensSubject() throws Exception {
		login(OWNER, PASSWORD);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "41", "1");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "41", "1");
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HuoDongInfoActivity.class.getName(), opened.getComponent().getClassName());
		Activity info = start(HuoDongInfoActivity.class, opened);
		waitUntil("activity", () -> "周末亲子烘焙".equals(text(info, R.id.tv_activityname)));
	}

	/** A read message loses its unread mark (row and category badge); deleting with nothing ticked asks for a choice. */
	@Test
	public void readMarkAndEmptyDelete() throws Exception {
		login(OWNER, PASSWORD);
		Activity msgs = start(MsgListActivity.class);
		assertEquals("1", text(row(waitForRows(msgs, 4), "活动消息"), R.id.tv_msg_count));
		tap(waitForRows(msgs, 4), "活动消息");
		Activity content = next(msgs);
		ListView list = waitForRows(content, 2);
		assertEquals(false, row(list, "活动即将开始").findViewById(R.id.title).isSelected());
		tap(list, "活动即将开始");
		assertEquals(true, row(list, "活动即将开始").findViewById(R.id.title).isSelected());
		Activity detail = next(content);
		waitUntil("detail", () -> "【活动即将开始】".equals(text(detail, R.id.title)));
		View badge = row(waitForRows(start(MsgListActivity.class), 4), "活动消息").findViewById(R.id.tv_msg_count);
		assertEquals(View.INVISIBLE, badge.getVisibility());

		click(content, R.id.bar_top_ok);
		click(content, R.id.btn_delete);
		assertEquals("请选择要删除的消息", toast());
		assertEquals(2, list.getAdapter().getCount());
	}

	/** Every subject type of MsgTypeJumpVF, from the message's text and from a tapped notification. */
	@Test
	public void eachMessageTypeOpensItsScreen() throws Exception {
		login(OWNER, PASSWORD);
		Object[][] cases = { { "6", "21", "1", ComplainInfoActivity.class, "complainid" }, { "2", "22", "1", FixInfoActivity.class, "repairid" },
				{ "7", "23", "", PayActivity.class, null }, { "3", "31", "3", MyOrderInfoActivity.class, "orderid" },
				{ "9", "41", "2", HuoDongInfoActivity.class, "id" }, { "8", "42", "1", BBSInfoActivity.class, "id" } };
		for (Object[] c : cases) {
			Activity detail = start(MsgContentActivity.class, new Intent(context(), MsgContentActivity.class).putExtra("id", (String) c[0]));
			waitUntil("message " + c[0], () -> !text(detail, R.id.content).isEmpty());
			click(detail, R.id.content);
			assertOpened(shadowOf(detail).getNextStartedActivity(), c);
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, (String) c[1], (String) c[2]);
			Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertOpened(pushed, c);
			assertTrue((pushed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
	}

	private static void assertOpened(Intent i, Object[] c) {
		assertEquals("type " + c[1], ((Class<?>) c[3]).getName(), i.getComponent().getClassName());
		if (c[4] != null)
			assertEquals("type " + c[1], c[2], i.getStringExtra((String) c[4]));
	}

	/** The intent MsgListActivity builds for a category row. */
	private static Intent category(String type, String title) {
		return new Intent(context(), MsgContentListActivity.class).putExtra("type", type).putExtra("title", title);
	}

	private static ListView waitForRows(Activity a, int n) {
		ListView list = findList(a.findViewById(R.id.list));
		waitUntil(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
		return list;
	}

	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** The row the list shows for the title, as its adapter draws it (null if none). */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (title.equals(text(v, R.id.title)))
				return v;
		}
		return null;
	}

	private static void tap(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (title.equals(text(v, R.id.title))) {
				list.performItemClick(v, i, list.getAdapter().getItemId(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The broadcast the push service sends to the app's receiver. */
	private static void push(String action, String type, String id) {
		context().sendBroadcast(new Intent(action).addCategory("com.velnerix.yishequ")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"f_dtype\":\"" + type + "\",\"f_targetid\":\"" + id + "\"}"));
		settle();
	}
}
