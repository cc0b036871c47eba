/*
 * Tests the group and one-to-one chat screens against EMChatManager, EMGroupManager and the
 * TestSupport helpers. Each test signs in through login(), joins groups, injects messages with
 * incoming, builds activities with Robolectric and then checks views, toasts, dialogs, activity
 * results, broadcasts and notifications. started() and assertOpensGroupChat check that a screen
 * launched ChatActivity with chatType 2 and the expected group id. Asynchronous work is awaited
 * with TestSupport.waitFor or flushed with TestSupport.idle before any assertion reads its effect.
 */
package com.evreria.miaopin;

import static com.evreria.miaopin.TestSupport.incoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evreria.miaopin.activity.NewProcessDialog;
import com.evreria.miaopin.chat.ChatActivity;
import com.evreria.miaopin.chat.CommonUtils;
import com.evreria.miaopin.shakeactivity.ApplyTryingActivity;
import com.evreria.miaopin.shakeactivity.GroupDataActivity;
import com.evreria.miaopin.shakeactivity.GroupsActivity;
import com.evreria.miaopin.shakeactivity.MainActivity;
import com.evreria.miaopin.shakeactivity.MoreGroupActivity;
import com.evreria.miaopin.shakeactivity.UserMessageActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group chat through the chat stand-in: the chat screen, joining a trial's group, group lists, new-message notices. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** Logged in to the app as seed user 10001, and to chat from the stored keys, as at start. */
	private static void login() {
		// loginAs and the saved password hash come first, so loginHuanXin finds them in storage
		// when it signs in to chat.
		TestSupport.loginAs("10001");
		FileUtils.saveString("pass_wd", AppUtil.MD5("123456"));
		AppUtil.loginHuanXin();
	}

	/**
	 * Builds and sets up a group ChatActivity; isInGroup tells the screen whether the user already
	 * belongs to the group. The controller is returned so that tests can pause and stop the screen
	 * later.
	 */
	private static ActivityController<ChatActivity> openChat(String groupId, boolean isInGroup) {
		Intent intent = new Intent().putExtra("chatType", 2).putExtra("groupId", groupId).putExtra("isInGroup", isInGroup);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	@Test
	public void chatShowsReadsSendsAndReceives() throws Exception {
		login();
		EMGroupManager.getInstance().joinGroup("g2001");
		// The message arrives before the chat opens, so it is still unread at that point.
		incoming("g2001", "好吃吗[:)]");
		ChatActivity chat = openChat("g2001", true).get();

		// Opening the chat marks the conversation read: one unread message before, 0 after.
		assertEquals(0, EMChatManager.getInstance().getConversation("g2001").getUnreadMsgCount());
		ListView list = chat.findViewById(R.id.chat_list);
		assertEquals(1, list.getAdapter().getCount());
		TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.chat_item_content);
		// The [:)] code in the message is rendered as exactly one ImageSpan in the row's content.
		assertEquals(1, ((Spanned) first.getText()).getSpans(0, first.length(), ImageSpan.class).length);

		EditText input = chat.findViewById(R.id.chat_input);
		input.setText("很好吃");
		chat.findViewById(R.id.chat_send).performClick();
		// idle flushes the send before counting: 1 received row plus 1 sent row gives 2.
		TestSupport.idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("", input.getText().toString());
		EMMessage sent = EMChatManager.getInstance().getConversation("g2001").getLastMessage();
		assertEquals("10001", sent.getFrom());
		assertEquals("很好吃", CommonUtils.getMessageDigest(sent, chat));

		incoming("g2001", "来一份");
		// A message arriving while this chat is open becomes the third row and leaves no unread
		// count behind.
		TestSupport.idle();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(0, EMChatManager.getInstance().getConversation("g2001").getUnreadMsgCount());

		chat.findViewById(R.id.chat_back).performClick();
		assertTrue(chat.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
		// The result extra is spelled isIngroup, with a lowercase g, unlike the isInGroup extra
		// the chat receives.
		assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("isIngroup", false));
	}

	private static Intent started(Activity from) {
		// peek does not consume the start, so the polling can repeat it; the final get consumes
		// it, so the next call waits for a later start.
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	private static void assertOpensGroupChat(Intent intent, String groupId) {
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("chatType", 0));
		assertEquals(groupId, intent.getStringExtra("groupId"));
	}

	@Test
	public void trialScreenShowsUnreadOfItsGroupAndOpensItsChat() throws Exception {
		// Needed here because ApplyTryingActivity loads the trial for its probationId.
		TestSupport.server();
		login();
		EMGroupManager.getInstance().joinGroup("g2001");
		incoming("g2001", "一");
		incoming("g2001", "二");
		ApplyTryingActivity trial = Robolectric.buildActivity(ApplyTryingActivity.class,
				new Intent().putExtra("probationId", "2001")).setup().get();
		TextView count = trial.findViewById(R.id.report_detail_chat_num);
		TestSupport.waitFor(() -> count.getVisibility() == View.VISIBLE);
		// Two messages injected before the screen opened give the count "2"; for a member,
		// iv_hongpao stays GONE, while the non-member test below sees it VISIBLE.
		assertEquals("2", count.getText().toString());
		assertEquals(View.GONE, trial.findViewById(R.id.iv_hongpao).getVisibility());

		trial.findViewById(R.id.report_detail_qun_layout).performClick();
		Intent chat = started(trial);
		assertOpensGroupChat(chat, "g2001");
		assertTrue(chat.getBooleanExtra("isInGroup", false));
		// Opening the chat hides the count as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, count.getVisibility());
	}

	@Test
	public void notAMemberJoinsOnTapAndTheGroupListsWithoutAMessage() throws Exception {
		TestSupport.server();
		login();
		ApplyTryingActivity trial = Robolectric.buildActivity(ApplyTryingActivity.class,
				new Intent().putExtra("probationId", "2002")).setup().get();
		TextView title = trial.findViewById(R.id.productTitle);
		// Waiting for the title makes sure the trial has loaded before the tap, so the tap has a
		// group to act on.
		TestSupport.waitFor(() -> title.length() > 0);
		assertEquals(View.VISIBLE, trial.findViewById(R.id.iv_hongpao).getVisibility());
		trial.findViewById(R.id.report_detail_qun_layout).performClick();
		Intent chat = started(trial);
		assertOpensGroupChat(chat, "g2002");
		// The tap joined 10001 to g2002 before it launched the chat.
		assertTrue(EMGroupManager.getInstance().getGroup("g2002").getMembers().contains("10001"));
		assertTrue("the screen knows it joined", chat.getBooleanExtra("isInGroup", false));
		// Coming back from the chat, a second tap opens the chat again without a new join.
		shadowOf(trial).receiveResult(chat, Activity.RESULT_OK, new Intent().putExtra("isIngroup", true));
		trial.findViewById(R.id.report_detail_qun_layout).performClick();
		// The result marked the user as in the group, so this second start also carries isInGroup
		// true.
		assertTrue(started(trial).getBooleanExtra("isInGroup", false));

		// The joined group has no message yet: its row shows no last message and no unread count.
		MoreGroupActivity more = Robolectric.buildActivity(MoreGroupActivity.class).setup().get();
		ListView list = more.findViewById(R.id.lv_group);
		// The count includes the list's header row, which sits at position 0: a header plus two
		// groups gives 3, and position 1 is the first group row.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_last_message)).getText().toString());
		// With no message in the group, the unread badge is INVISIBLE rather than showing 0.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_unread_count_group).getVisibility());
	}

	@Test
	public void aFailedJoinClosesTheProgressAndSaysSo() throws Exception {
		TestSupport.server();
		TestSupport.loginAs("10001");
		EMChatManager.getInstance().logout(TestSupport.NO_CALLBACK); // chat refuses a join without its login
		ApplyTryingActivity trial = Robolectric.buildActivity(ApplyTryingActivity.class,
				new Intent().putExtra("probationId", "2002")).setup().get();
		TextView title = trial.findViewById(R.id.productTitle);
		TestSupport.waitFor(() -> title.length() > 0);
		trial.findViewById(R.id.report_detail_qun_layout).performClick();
		// Polls until the failure toast appears, because the join fails asynchronously.
		TestSupport.waitFor(() -> "加入讨论组失败，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof NewProcessDialog && d.isShowing());
		// After the failure, no chat screen was started.
		assertNull(shadowOf(trial).getNextStartedActivity());
	}

	@Test
	public void moreGroupsListsOpensAndExitsGroups() throws Exception {
		login();
		EMGroupManager.getInstance().joinGroup("g2001");
		EMGroupManager.getInstance().joinGroup("g2002");
		incoming("g2002", "到货了");
		MoreGroupActivity more = Robolectric.buildActivity(MoreGroupActivity.class).setup().get();
		ListView list = more.findViewById(R.id.lv_group);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The wrapped adapter counts only the two groups; list positions are shifted by the
		// header, so position 2 is the second group.
		assertEquals(2, rows.getWrappedAdapter().getCount());
		View second = rows.getView(2, null, list);
		assertEquals("到货了", ((TextView) second.findViewById(R.id.tv_last_message)).getText().toString());
		TextView unread = second.findViewById(R.id.tv_unread_count_group);
		// The single message in g2002 shows as its last message with an unread count of "1".
		assertEquals("1", unread.getText().toString());

		list.performItemClick(second, 2, 2);
		Intent chat = started(more);
		assertOpensGroupChat(chat, "g2002");
		assertTrue(chat.getBooleanExtra("isInGroup", false));
		// Opening the chat from the row hides that row's unread count.
		assertEquals(View.INVISIBLE, unread.getVisibility());

		// Position 1 is g2001's row; confirming with okbut makes the user leave that group, so the
		// wrapped adapter drops to one row.
		list.getOnItemLongClickListener().onItemLongClick(list, second, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		TestSupport.waitFor(() -> rows.getWrappedAdapter().getCount() == 1);
		assertFalse(EMGroupManager.getInstance().getGroup("g2001").getMembers().contains("10001"));

		// an exit that fails (chat signed out meanwhile) says so and leaves no progress shown
		list.getOnItemLongClickListener().onItemLongClick(list, rows.getView(1, null, list), 1, 1);
		// The sign-out comes after the long click but before the confirmation, so it is the exit
		// itself that fails.
		EMChatManager.getInstance().logout(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		TestSupport.waitFor(() -> "退出讨论组失败，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed exit leaves the group in the list.
		assertEquals(1, rows.getWrappedAdapter().getCount());
		// Signs back in to chat so that the remaining steps run as a signed-in user.
		AppUtil.loginHuanXin();

		more.findViewById(R.id.iv_back_group).performClick();
		// Going back reports isRefreshGroup true, which the messages screen in the next test
		// receives through receiveResult.
		assertTrue(shadowOf(more).getResultIntent().getBooleanExtra("isRefreshGroup", false));
	}

	@Test
	public void messagesHeaderShowsThreeGroupsAndRedrawsAfterMoreGroups() throws Exception {
		TestSupport.server();
		login();
		// Four groups are joined, one more than the header shows, so the "more" link is expected.
		for (String g : new String[] {"g2001", "g2002", "g2003", "g2004"}) {
			EMGroupManager.getInstance().joinGroup(g);
		}
		incoming("g2001", "到货了");
		ActivityController<UserMessageActivity> controller = Robolectric.buildActivity(UserMessageActivity.class).setup();
		UserMessageActivity messages = controller.get();
		// The wait ends only when the container exists and its first group row names g2001.
		TestSupport.waitFor(() -> messages.findViewById(R.id.ll_group_message_container) != null
				&& "g2001".equals(((TextView) messages.findViewById(R.id.tv_group_name)).getText().toString()));
		ViewGroup rows = messages.findViewById(R.id.ll_group_message_container);
		assertEquals(View.VISIBLE, rows.getChildAt(2).getVisibility());
		assertEquals(View.VISIBLE, messages.findViewById(R.id.tv_more_group).getVisibility());
		TextView unread = rows.getChildAt(0).findViewById(R.id.tv_unread_count_group);
		assertEquals("1", unread.getText().toString());
		assertEquals("到货了", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_last_message)).getText().toString());

		rows.getChildAt(0).performClick();
		assertOpensGroupChat(started(messages), "g2001");
		// Opening the chat from the header row hides that row's unread count.
		assertEquals(View.INVISIBLE, unread.getVisibility());

		// In the group list two groups are left; meanwhile a new message arrives for the first.
		messages.findViewById(R.id.tv_more_group).performClick();
		Intent more = started(messages);
		assertEquals(MoreGroupActivity.class.getName(), more.getComponent().getClassName());
		EMGroupManager.getInstance().exitFromGroup("g2003");
		EMGroupManager.getInstance().exitFromGroup("g2004");
		incoming("g2001", "再来一批");
		// A result with isRefreshGroup true followed by pause and resume makes the screen redraw
		// its header. With two groups left, the third row goes GONE and the "more" link
		// disappears. The new message for g2001 brings back its unread count and updates its last
		// message.
		shadowOf(messages).receiveResult(more, Activity.RESULT_OK, new Intent().putExtra("isRefreshGroup", true));
		controller.pause().resume();
		TestSupport.waitFor(() -> rows.getChildAt(2).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, rows.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, unread.getVisibility());
		assertEquals("再来一批", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_last_message)).getText().toString());
		assertEquals(View.GONE, messages.findViewById(R.id.tv_more_group).getVisibility());

		// Two groups joined again: the hidden row and the "more" link come back.
		EMGroupManager.getInstance().joinGroup("g2003");
		EMGroupManager.getInstance().joinGroup("g2004");
		// The same refresh with four groups again restores the third row and the "more" link.
		shadowOf(messages).receiveResult(more, Activity.RESULT_OK, new Intent().putExtra("isRefreshGroup", true));
		controller.pause().resume();
		TestSupport.waitFor(() -> rows.getChildAt(2).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, messages.findViewById(R.id.tv_more_group).getVisibility());

		// an exit that fails (chat signed out meanwhile) says so
		rows.getChildAt(0).performLongClick();
		EMChatManager.getInstance().logout(null);
		// In this dialog cancelbut is what starts the exit, and it fails because chat was signed
		// out just before.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelbut).performClick();
		TestSupport.waitFor(() -> "退出讨论组失败，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void groupDataAndGroupsScreensJoinExitAndDestroy() throws Exception {
		login();
		// Group info from the chat: the members, and a non-member joins.
		ChatActivity chat = openChat("g2003", false).get();
		chat.findViewById(R.id.chat_group_info).performClick();
		Intent info = started(chat);
		assertFalse(info.getBooleanExtra("isInGroup", true));
		GroupDataActivity data = Robolectric.buildActivity(GroupDataActivity.class, info).setup().get();
		// A non-member sees an empty member grid and a join button.
		assertEquals(0, ((GridView) data.findViewById(R.id.gv_group_user)).getAdapter().getCount());
		TextView button = data.findViewById(R.id.exit_group);
		assertEquals("加入讨论组", button.getText().toString());
		button.performClick();
		TestSupport.waitFor(() -> "加入讨论组成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(EMGroupManager.getInstance().getGroup("g2003").getMembers().contains("10001"));
		// On success the same button switches its text between join and exit, so each tap does the
		// opposite of the one before.
		assertEquals("退出讨论组", button.getText().toString());
		// the same button now leaves, then joins again
		button.performClick();
		TestSupport.waitFor(() -> "退出讨论组成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(EMGroupManager.getInstance().getGroup("g2003").getMembers().contains("10001"));
		assertEquals("加入讨论组", button.getText().toString());
		button.performClick();
		TestSupport.waitFor(() -> "退出讨论组".equals(button.getText().toString()));
		// A member, listed by id, leaves.
		GroupDataActivity member = Robolectric.buildActivity(GroupDataActivity.class, info.putExtra("isInGroup", true)).setup().get();
		GridView grid = member.findViewById(R.id.gv_group_user);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("10001", TestSupport.text(grid.getAdapter().getView(0, null, grid), R.id.tv_user_name));
		member.findViewById(R.id.exit_group).performClick();
		// Leaving the only joined group empties getAllGroups.
		TestSupport.waitFor(() -> EMGroupManager.getInstance().getAllGroups().isEmpty());
		// Back in the chat, the caller learns the user left.
		chat.findViewById(R.id.chat_back).performClick();
		// After leaving from the group-info screen, the chat's back result reports isIngroup
		// false.
		assertFalse(shadowOf(chat).getResultIntent().getBooleanExtra("isIngroup", true));

		// GroupsActivity: join by a typed id, then its context menu leaves a group; the owner destroys it.
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		ListView list = groups.findViewById(R.id.lv_group);
		((EditText) groups.findViewById(R.id.et_group_name)).setText("g2004");
		// idle lets the typed id settle before the add button reads it.
		TestSupport.idle();
		groups.findViewById(R.id.btn_add_group).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		// The row shows the group id behind the 群ID： prefix.
		assertEquals("群ID：g2004", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_group_id)).getText().toString());
		groups.onContextItemSelected(menuItemAt(0));
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		// For a member who is not the owner, the menu action only leaves the group: the row goes
		// away, but the group still exists.
		assertNotNull(EMGroupManager.getInstance().getGroup("g2004"));

		// The group's owner (saved chat id = owner) dissolves it instead.
		String owner = EMGroupManager.getInstance().getGroup("g2004").getOwner();
		// Storing the owner's id as both userid and hx_id, then signing in again, makes the
		// current user the group's owner.
		FileUtils.saveString("userid", owner);
		FileUtils.saveString("hx_id", owner);
		FileUtils.saveString("hx_pwd", "pw");
		AppUtil.loginHuanXin();
		GroupsActivity ownerGroups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		ListView ownerList = ownerGroups.findViewById(R.id.lv_group);
		// The owner's list shows the group right after setup, with no wait needed.
		assertEquals(1, ownerList.getAdapter().getCount());
		ownerGroups.onContextItemSelected(menuItemAt(0));
		TestSupport.waitFor(() -> ownerList.getAdapter().getCount() == 0);
	}

	@Test
	public void oneToOneMessagesReachTheReceiversChatFromTheNotice() throws Exception {
		// 10003 writes to 10001 twice while no screen of the app is shown
		EMChatManager.getInstance().login("10003", "pw", TestSupport.NO_CALLBACK);
		for (String text : new String[] {"你好", "在吗"}) {
			EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
			m.setReceipt("10001");
			m.addBody(new TextMessageBody(text));
			EMChatManager.getInstance().sendMessage(m, TestSupport.NO_CALLBACK);
		}
		login();
		// After 10001 signs in, both messages count as unread and have produced a notification.
		assertEquals(2, EMChatManager.getInstance().getConversation("10003").getUnreadMsgCount());
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// getSavedIntent exposes the intent behind the notification's PendingIntent; a one-to-one
		// chat uses chatType 1 and userId instead of groupId.
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(1, open.getIntExtra("chatType", 0));
		assertEquals("10003", open.getStringExtra("userId"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		ListView list = chat.findViewById(R.id.chat_list);
		assertEquals(2, list.getAdapter().getCount());

		// a later message from 10003 shows in the open chat
		EMChatManager.getInstance().login("10003", "pw", TestSupport.NO_CALLBACK);
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.setReceipt("10001");
		m.addBody(new TextMessageBody("回我"));
		EMChatManager.getInstance().sendMessage(m, TestSupport.NO_CALLBACK);
		TestSupport.idle();
		assertEquals(3, list.getAdapter().getCount());
	}

	/** The context-menu item of GroupsActivity's list row at a position. */
	private static RoboMenuItem menuItemAt(int position) {
		// onContextItemSelected reads the row position from the item's AdapterContextMenuInfo, so
		// getMenuInfo is overridden to return one for the given position, with no target view and
		// id 0.
		return new RoboMenuItem(R.id.delete_message) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	@Test
	public void newMessageOutsideTheOpenChatIsNoticedAndItsNotificationOpensTheChat() throws Exception {
		TestSupport.server();
		login();
		EMGroupManager.getInstance().joinGroup("g2001");
		EMGroupManager.getInstance().joinGroup("g2002");
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<ChatActivity> chatController = openChat("g2001", true);
		ListView list = chatController.get().findViewById(R.id.chat_list);
		// Earlier broadcasts are cleared so that refreshSent sees only those from the messages
		// below.
		shadowOf(app).clearBroadcastIntents();

		// For the open chat: MainActivity lets it through to the chat screen.
		incoming("g2001", "开抢了");
		TestSupport.idle();
		assertEquals(1, list.getAdapter().getCount());
		// A message for the open chat adds a row there and sends no refresh broadcast.
		assertFalse(refreshSent(app));
		// For another group: MainActivity keeps it, announces it, and the unread count stays.
		incoming("g2002", "到货了");
		TestSupport.idle();
		// A message for another group triggers the refresh broadcast, stays out of the open chat's
		// list and counts as 1 unread.
		assertTrue(refreshSent(app));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, EMChatManager.getInstance().getConversation("g2002").getUnreadMsgCount());

		// With no screen shown, the chat notification (ChatHelper's text and click) opens the chat.
		chatController.pause().stop();
		main.pause().stop();
		// Pausing and stopping the chat clears the static ChatActivity.activityInstance, so no
		// chat counts as open.
		assertNull(ChatActivity.activityInstance);
		incoming("g2002", "快来[:)]");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The ticker shows the sender, then the text with the [:)] code replaced by [表情].
		assertEquals("10003: 快来[表情]", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertOpensGroupChat(open, "g2002");
	}

	private static boolean refreshSent(Application app) {
		// Scans every broadcast recorded since the last clear for the refresh action.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.evreria.miaopin.refresh".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
