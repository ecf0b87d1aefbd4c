/*
 * Drives account screens in Robolectric against the server store that ServerRule provides. Each
 * test logs in with Session, then reads and changes store records through the UI. Session.await
 * waits for work the screens finish later, before the tests assert on the views or the store.
 * Adding a guardian is checked both on success and on the toasts given for bad input.
 */
package com.norvonix.yahei.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailSettingAccountinfoActivity;
import com.norvonix.yahei.activity.DetailTeacherActivity;
import com.norvonix.yahei.activity.NewAccountActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** U1 the family page and its guardians, U2 staff's own account page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The seeded first guardian, with her first child, its school and class as the start leaves them. */
	private void familyLogin() throws Exception {
		Session.login(server.store(), 201, 301);
	}

	/**
	 * Returns right after the save click without waiting, so callers await finishing or a toast
	 * themselves.
	 */
	private static NewAccountActivity fill(Intent opened, String name, String relation, String phone) {
		NewAccountActivity screen = Robolectric.buildActivity(NewAccountActivity.class, opened).setup().get();
		((EditText) screen.findViewById(R.id.text_edit_name)).setText(name);
		((EditText) screen.findViewById(R.id.text_edit_relation)).setText(relation);
		((EditText) screen.findViewById(R.id.text_edit_phone)).setText(phone);
		screen.findViewById(R.id.add_account_btn).performClick();
		return screen;
	}

	@Test
	public void firstGuardianAddsEditsAndDeletesAGuardian() throws Exception {
		Store store = server.store();
		familyLogin();
		DetailSettingAccountinfoActivity family = Robolectric.buildActivity(DetailSettingAccountinfoActivity.class).setup().get();
		assertEquals("陈小明", ((TextView) family.findViewById(R.id.baby_name)).getText().toString());
		assertEquals("阳光幼儿园---大一班", ((TextView) family.findViewById(R.id.school_class)).getText().toString());
		assertEquals("13900000001", ((TextView) family.findViewById(R.id.phone_txt)).getText().toString());
		family.findViewById(R.id.add_account_btn).performClick();
		// Opens the add screen with the intent the family page started for a result.
		NewAccountActivity add = fill(shadowOf(family).getNextStartedActivityForResult().intent, "陈爸爸", "爸爸", "13900000011");
		Session.await(add::isFinishing);
		JSONObject dad = store.find("account", "account_no", "13900000011").get(0);
		// The stored password is the MD5 of the phone's last six digits, here 000011.
		assertEquals(Store.md5("000011"), dad.getString("password"));
		// The new guardian is linked to 301, the second id given at login.
		assertEquals(301, dad.getJSONArray("target_id").getLong(0));

		// A freshly built page is needed so the guardian list loads the new account.
		family = Robolectric.buildActivity(DetailSettingAccountinfoActivity.class).setup().get();
		ListView guardians = family.findViewById(R.id.add_account_list);
		// The list adapter is set later, so the count is read only after it appears.
		Session.await(() -> guardians.getAdapter() != null);
		assertEquals(1, guardians.getAdapter().getCount());
		shadowOf(guardians).performItemClick(0);
		NewAccountActivity edit = fill(shadowOf(family).getNextStartedActivityForResult().intent, "陈爸爸", "父亲", "13900000012");
		Session.await(edit::isFinishing);
		// These read dad, fetched before the edit, so they pass only if the store changes that
		// same object.
		assertEquals("父亲", dad.getString("relation"));
		assertEquals("13900000012", dad.getString("account_no"));

		// Calls the long-click listener directly, then confirms the dialog that follows.
		guardians.getOnItemLongClickListener().onItemLongClick(guardians, null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.await(() -> store.find("account", "account_no", "13900000012").isEmpty());
		assertTrue(store.find("account", "account_no", "13900000012").isEmpty());
		assertEquals(0, guardians.getAdapter().getCount());
	}

	@Test
	public void guardianNeedsAnElevenDigitPhoneOfNoOtherAccount() throws Exception {
		familyLogin();
		NewAccountActivity shortPhone = fill(new Intent(), "陈爸爸", "爸爸", "1390000001");
		// Read without waiting, so the ten-digit phone must be rejected on the click itself.
		assertEquals("电话号码错误", ShadowToast.getTextOfLatestToast());
		NewAccountActivity taken = fill(new Intent(), "陈爸爸", "爸爸", "13800000002");
		// The phone of an existing account is refused only after a later answer, so the toast is
		// awaited.
		Session.await(() -> ShadowToast.getTextOfLatestToast().equals(taken.getString(R.string.add_account_error)));
		assertEquals(taken.getString(R.string.add_account_error), ShadowToast.getTextOfLatestToast());
		// Neither refusal closes its screen, and the store keeps only the account that already had
		// that number.
		assertFalse(shortPhone.isFinishing() || taken.isFinishing());
		assertTrue(server.store().find("account", "account_no", "1390000001").isEmpty());
		assertEquals(1, server.store().find("account", "account_no", "13800000002").size());
	}

	@Test
	public void teacherSeesOwnAccountAndChangesHeadPicture() throws Exception {
		Session.login(server.store(), 102, 11);
		DetailTeacherActivity page = Robolectric.buildActivity(DetailTeacherActivity.class).setup().get();
		TextView points = page.findViewById(R.id.accoutinfo_point_value);
		// Waits for the point value to fill in before reading the page's labels.
		Session.await(() -> points.getText().length() > 0);
		assertEquals("李老师", ((TextView) page.findViewById(R.id.accoutinfo_pic_name)).getText().toString());
		assertEquals("老师", ((TextView) page.findViewById(R.id.accoutinfo_sex_value)).getText().toString());
		assertEquals("大一班", ((TextView) page.findViewById(R.id.accoutinfo_class_value)).getText().toString());
		assertEquals("2", points.getText().toString());

		// Writes a 60 by 60 PNG into the cache, so the picked path names a real image file.
		File picture = new File(page.getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Fakes the picker's answer: a select_images list holding that one path.
		Intent chosen = new Intent().putExtra("select_images", new ArrayList<>(Arrays.asList(picture.getPath())));
		page.findViewById(R.id.accoutinfo_pic_info).performClick();
		// Delivers the result for the activity that the picture click started.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
		// The upload is done once the account gets a nonzero picture_id, which must point at a
		// stored picture.
		Session.await(() -> server.store().get("account", 102).optLong("picture_id") != 0);
		assertTrue(server.store().get("picture", server.store().get("account", 102).optLong("picture_id")) != null);
	}
}
