/*
 * Exercises the contact tabs, a staff detail screen and one-to-one chat, with accounts logged in
 * through this package's Session, which also signs them in to the IM service. The helpers turn
 * screen state into compact strings: contacts() joins the visible names with the fetched IM
 * profile ids, rows() marks each chat row as own or received, so one assertEquals checks both
 * content and order. The chat tests log accounts in one after another to read the same
 * conversation from both sides.
 */
package com.norvonix.yahei.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailTeacherInfoActivity;
import com.norvonix.yahei.activity.ListTeacherMeConnectActivity;
import com.norvonix.yahei.activity.imactivity.ActivityChatConversation;
import com.norvonix.yahei.adapter.ConnectParentsAdapter;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.TeacherItem;
import com.norvonix.yahei.model.immodel.UserInfo;
import com.norvonix.yahei.testutil.ServerRule;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * M1 the two tabs of contacts, M2 staff details for the headmaster, M3 a chat opened from a contact
 * row, and the chat's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	@Rule
	public ServerRule server = new ServerRule();

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The chat screen as navToChat opens it from the given screen. */
	static ActivityChatConversation openChat(Activity from, String identify) {
		// navToChat only starts an intent from the given screen; the chat screen is built from
		// that intent so it gets the same extras the app passes.
		ActivityChatConversation.navToChat(from, identify, TIMConversationType.C2C);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityChatConversation.class, intent).setup().get();
	}

	static String rows(ActivityChatConversation chat) {
		ListView list = chat.findViewById(R.id.chat_list);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh with no recycled view; a right-aligned row is an own message
			// and gets ">", any other alignment "<", so two own messages a and b read ">a;>b;".
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			text.append((row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? ">" : "<").append(row.getText()).append(';');
		}
		return text.toString();
	}

	static void send(ActivityChatConversation chat, String message) throws Exception {
		((EditText) chat.findViewById(R.id.chat_input)).setText(message);
		chat.findViewById(R.id.chat_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names the contact list shows, then the ids of the IM profiles fetched for them. */
	static String contacts(Activity activity) {
		ListView list = activity.findViewById(R.id.teacher_xlist);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			text.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.teacher_item_name)).getText()).append(';');
		}
		// Profile ids follow in the shared UserDataManager list's order, each after a space,
		// giving for example "A;B; id1 id2".
		for (UserInfo info : UserDataManager.getInstance().getImUserInfoList()) {
			text.append(' ').append(info.getId());
		}
		return text.toString();
	}

	static String nickName(String imId) {
		for (UserInfo info : UserDataManager.getInstance().getImUserInfoList()) {
			if (info.getId().equals(imId)) {
				return info.getNickName();
			}
		}
		// Null when no fetched profile has that IM id.
		return null;
	}

	@Test
	public void teacherSeesClassParentsByChildAndSchoolTeachers() throws Exception {
		Session.login(server.store(), 101);
		Session.login(server.store(), 201);
		// The last login, account 102, is the teacher the screen runs as.
		Session.login(server.store(), 102);
		// As MainTeaMeActivity opens it for the "contacts" entry: no extras.
		Activity activity = Robolectric.buildActivity(ListTeacherMeConnectActivity.class, new Intent()).setup().get();
		Session.await(() -> !UserDataManager.getInstance().getImUserInfoList().isEmpty());
		assertEquals("陈小明妈妈;刘小东爸爸;刘小东奶奶; 13900000001 13900000002 13900000003", contacts(activity));
		assertEquals("陈妈妈", nickName("13900000001"));

		activity.findViewById(R.id.radio_connect_teachers).performClick();
		// Both tabs list three people, so the size alone cannot tell the teacher profiles from the
		// parent ones left by the first tab; the id prefix of the first entry can.
		Session.await(() -> UserDataManager.getInstance().getImUserInfoList().size() == 3
				&& UserDataManager.getInstance().getImUserInfoList().get(0).getId().startsWith("138"));
		assertEquals("张园长;王老师;赵老师; 13800000001 13800000003 13800000004", contacts(activity));
		assertEquals("张园长", nickName("13800000001"));
	}

	@Test
	public void headmasterSeesStaffDetailsAndCalls() throws Exception {
		Session.login(server.store(), 101);
		Intent intent = new Intent().putExtra("item", new TeacherItem(102L));
		DetailTeacherInfoActivity activity = Robolectric.buildActivity(DetailTeacherInfoActivity.class, intent).setup().get();
		Session.await(() -> text(activity, R.id.teacher_name).length() > 0);
		assertEquals("李老师老师详情", text(activity, R.id.title_text));
		assertEquals("13800000002|女|班主任|2018-09-01|1990-06-15|5200|阳光路8号", text(activity, R.id.teacher_phone) + "|"
				+ text(activity, R.id.teacher_sex) + "|" + text(activity, R.id.teacher_position) + "|"
				+ text(activity, R.id.teacher_jointime) + "|" + text(activity, R.id.teacher_birth) + "|"
				+ text(activity, R.id.teacher_salary) + "|" + text(activity, R.id.teacher_address));

		activity.findViewById(R.id.use_phone).performClick();
		// The phone button calls at once with ACTION_CALL on a tel: URI built from the teacher's
		// number, rather than opening the dialer.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
	}

	@Test
	public void chatMessagesShowInOrderOnBothSides() throws Exception {
		Session.login(server.store(), 201);
		Session.login(server.store(), 102);
		// A bare activity is the host: the adapter takes its rows from the shared guardian list,
		// replaced here by one parent, and the row's message button starts the chat from that
		// host.
		Activity contacts = Robolectric.buildActivity(Activity.class).setup().get();
		TeacherItem parent = new TeacherItem(201L);
		parent.im_id = "13900000001";
		UserDataManager.getInstance().getGuardianListData().clear();
		UserDataManager.getInstance().getGuardianListData().add(parent);
		ListView list = new ListView(contacts);
		ConnectParentsAdapter adapter = new ConnectParentsAdapter(contacts);
		adapter.getView(0, null, list).findViewById(R.id.teacher_item_messagebutton).performClick();
		ActivityChatConversation chat = Robolectric.buildActivity(ActivityChatConversation.class,
				shadowOf(contacts).getNextStartedActivity()).setup().get();
		send(chat, "明天春游");
		// Surrounding spaces are trimmed before sending, and the input is emptied after each send.
		send(chat, " 记得带水 ");
		assertEquals(">明天春游;>记得带水;", rows(chat));
		assertEquals("", text(chat, R.id.chat_input));

		// Logging in as the parent switches the IM user; opening the chat with the teacher's id
		// shows the same two messages, now received and in sending order.
		Session.login(server.store(), 201);
		ActivityChatConversation other = openChat(chat, "13800000002");
		Session.await(() -> rows(other).length() > 0);
		assertEquals("<明天春游;<记得带水;", rows(other));
	}

	@Test
	public void emptyTextIsNotSentAndSendingNeedsTheImLogin() throws Exception {
		Session.login(server.store(), 102);
		ActivityChatConversation chat = openChat(Robolectric.buildActivity(Activity.class).setup().get(), "13900000002");
		// Whitespace alone counts as empty, so nothing is sent.
		send(chat, "   ");
		assertEquals(chat.getString(R.string.chat_text_empty), ShadowToast.getTextOfLatestToast());

		// With the IM session logged out the send fails and the typed text stays in the input.
		TIMManager.getInstance().logout(Session.IGNORE);
		send(chat, "你好");
		assertEquals(chat.getString(R.string.chat_send_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("你好", text(chat, R.id.chat_input));
		Session.login(server.store(), 102);
		ActivityChatConversation again = openChat(chat, "13900000002");
		send(again, "再见");
		// A chat opened after logging back in holds only the last message, which shows the blank
		// and the failed text were never stored.
		assertEquals(">再见;", rows(openChat(chat, "13900000002")));
	}
}
