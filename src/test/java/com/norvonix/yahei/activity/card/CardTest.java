/*
 * Covers three card flows. A parent binds, switches and renames cards; staff swipe cards at the
 * gate; and CardService uploads a swipe, which checks the child in on the test server. Tests log
 * in through testutil.Session with a user id and a student or class id, drive the activities, and
 * wait with Session.await until the store or a toast shows the result. Swipes are first kept in
 * the local MobileAttendenceBase table. The service later sends them and keeps the uploaded
 * swipe's db_id under the "maxid" preference. Stopping the server, or deleting the "school"
 * setting, shows what happens when a request cannot be made.
 */
package com.norvonix.yahei.activity.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListCardActivity;
import com.norvonix.yahei.activity.ListInActivity;
import com.norvonix.yahei.activity.NewCardActivity;
import com.norvonix.yahei.activity.mobilecard.CardBlueToothActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.database.MobileAttendenceBase;
import com.norvonix.yahei.database.model.AttendenceItem;
import com.norvonix.yahei.model.CardItem;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.service.CardService;
import com.norvonix.yahei.testutil.ServerRule;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** D1 a parent's cards, D2 swipes at the gate, D3 their upload, which checks the child in. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Reads the first card with this number from the store on every call, so assertions see the
	 * server's latest fields.
	 */
	private JSONObject card(String no) {
		return server.store().find("card", "card_no", no).get(0);
	}

	/**
	 * Fills in and submits the bind form but does not wait. Depending on the number, the outcome
	 * is either the screen finishing or a toast, so the caller chooses what to await.
	 */
	private NewCardActivity bind(String number, String name) {
		NewCardActivity screen = Robolectric.buildActivity(NewCardActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.card_number)).setText(number);
		((EditText) screen.findViewById(R.id.card_name)).setText(name);
		screen.findViewById(R.id.submit).performClick();
		return screen;
	}

	@Test
	public void parentBindsSwitchesAndRenamesCards() throws Exception {
		// Parent 201 of child 301; the card bound next is expected to be stored under student 301.
		Session.login(server.store(), 201, 301);
		NewCardActivity bind = bind("10000003", "书包卡");
		Session.await(bind::isFinishing);
		assertEquals(301, card("10000003").getLong("student_id"));

		ListCardActivity list = Robolectric.buildActivity(ListCardActivity.class).setup().get();
		ListView cards = list.findViewById(R.id.teacher_xlist);
		// Two cards: the one already seeded for this child and the one just bound.
		Session.await(() -> cards.getAdapter().getCount() == 2);
		assertEquals(2, cards.getAdapter().getCount());
		// populateItems lays out the rows as child views so that buttons inside a row can be
		// clicked. Row 1 is the newly bound card.
		shadowOf(cards).populateItems();
		cards.getChildAt(1).findViewById(R.id.card_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog switches the card, which the server records as card_state 2.
		Session.await(() -> card("10000003").optInt("card_state") == 2);
		assertEquals(2, card("10000003").getInt("card_state"));

		cards.getChildAt(1).findViewById(R.id.edit_btn).performClick();
		// The edit screen is opened for a result, so its Intent comes from the for-result record.
		// In edit mode the number field is disabled and only the name can change.
		Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
		NewCardActivity edit = Robolectric.buildActivity(NewCardActivity.class, opened).setup().get();
		assertFalse(edit.findViewById(R.id.card_number).isEnabled());
		((EditText) edit.findViewById(R.id.card_name)).setText("新书包卡");
		edit.findViewById(R.id.submit).performClick();
		Session.await(edit::isFinishing);
		assertEquals("新书包卡", card("10000003").getString("card_name"));
	}

	@Test
	public void aSwitchTheServerNeverGotLeavesTheCardAsItWas() throws Exception {
		Session.login(server.store(), 201, 301);
		ListCardActivity list = Robolectric.buildActivity(ListCardActivity.class).setup().get();
		ListView cards = list.findViewById(R.id.teacher_xlist);
		Session.await(() -> cards.getAdapter().getCount() == 1);
		// The list has already loaded when the server stops, so only the switch request fails. One
		// network-error toast appears and the adapter's card keeps card_state 1.
		server.stop();
		shadowOf(cards).populateItems();
		cards.getChildAt(0).findViewById(R.id.card_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(list.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, ((CardItem) cards.getAdapter().getItem(0)).card_state);
	}

	@Test
	public void bindingNeedsAFreeKnownCard() throws Exception {
		Session.login(server.store(), 201, 301);
		// An empty number is rejected on the device straight away, so the toast is checked with no
		// wait.
		bind("", "卡");
		assertEquals("请填写卡号", ShadowToast.getTextOfLatestToast());
		NewCardActivity unknown = bind("99999999", "卡");
		// The test waits for this exact text because the previous toast stays the latest until the
		// server's answer arrives. 99999999 is not in the store.
		Session.await(() -> ShadowToast.getTextOfLatestToast().equals(unknown.getString(R.string.card_not_exist)));
		assertEquals(unknown.getString(R.string.card_not_exist), ShadowToast.getTextOfLatestToast());
		// 10000002 already belongs to child 302. The form stays open and the card keeps its owner.
		NewCardActivity taken = bind("10000002", "卡");
		Session.await(() -> ShadowToast.getTextOfLatestToast().equals(taken.getString(R.string.card_has_bind)));
		assertEquals(taken.getString(R.string.card_has_bind), ShadowToast.getTextOfLatestToast());
		assertFalse(taken.isFinishing());
		assertEquals(302, card("10000002").getLong("student_id"));
	}

	@Test
	public void staffRecordSwipesOfKnownCardsAndTheServiceUploadsThem() throws Exception {
		Store store = server.store();
		// With card_state 2 this card is refused at the gate below, just like a number the store
		// does not hold.
		card("10000002").put("card_state", 2);
		Session.login(store, 102, 11);
		CardBlueToothActivity gate = Robolectric.buildActivity(CardBlueToothActivity.class).setup().get();
		TextView result = gate.findViewById(R.id.card_result);
		EditText input = gate.findViewById(R.id.card_number);
		// The lambda types and submits again on every poll, so a submit that has not produced a
		// result yet is repeated until the child's name shows.
		Session.await(() -> {
			input.setText("10000001");
			gate.findViewById(R.id.submit).performClick();
			return result.getText().toString().startsWith("陈小明 ");
		});
		assertTrue(result.getText().toString().startsWith("陈小明 "));
		// onCardRead is called directly with each card number. Both refused numbers show the
		// refusal text and add no local row, so only the first swipe is left in
		// MobileAttendenceBase.
		gate.onCardRead("55555555");
		assertEquals(gate.getString(R.string.card_refused, "55555555"), result.getText().toString());
		gate.onCardRead("10000002");
		assertEquals(gate.getString(R.string.card_refused, "10000002"), result.getText().toString());
		assertEquals(1, new MobileAttendenceBase().getItemListById(0).size());

		// Creating the service starts the upload. The wait ends once the server has the inout row
		// and maxid is above zero.
		Robolectric.buildService(CardService.class).create();
		Session.await(() -> !store.find("inout", "card_no", "10000001").isEmpty()
				&& RuntimeEnvironment.getApplication().getSharedPreferences("maxid", 0).getInt("maxid", 0) > 0);
		assertEquals(301, store.find("inout", "card_no", "10000001").get(0).getLong("student_id"));
		// maxid ends equal to the db_id of the swipe that was sent.
		assertEquals(new MobileAttendenceBase().getItemListById(0).get(0).db_id,
				RuntimeEnvironment.getApplication().getSharedPreferences("maxid", 0).getInt("maxid", 0));

		ListInActivity inOut = Robolectric.buildActivity(ListInActivity.class).setup().get();
		TextView atSchool = inOut.findViewById(R.id.radioHasin);
		// The uploaded swipe checks the child in, so the in/out screen's at-school label shows a
		// count of 1.
		Session.await(() -> atSchool.getText().toString().equals("在园(1)"));
		assertEquals("在园(1)", atSchool.getText().toString());
	}

	@Test
	public void uploadWaitsForALogin() throws Exception {
		// With the "school" setting deleted there is no login, and the direct upload call is
		// expected to send nothing.
		ShareUtil.getInstance().deleteConfig("school");
		AttendenceItem swipe = new AttendenceItem();
		swipe.card_no = "10000001";
		CardService service = Robolectric.buildService(CardService.class).get();
		service.uploadLatestAttendence(Collections.singletonList(swipe));
		// This condition never holds, so the test waits as long as Session.await allows. Any
		// request the call started has then had time to reach the store before it is checked.
		Session.await(() -> false);
		assertTrue(server.store().find("inout", "card_no", "10000001").isEmpty());
	}
}
