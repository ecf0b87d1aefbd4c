/*
 * Calls the request layer the way the screens do, against the in-process server from ServerRule,
 * and checks the Message each call posts to a main-looper handler: what, arg1 and the JSON in obj.
 * The handler copies every message into replies, and reply idles the looper until one lands. The
 * school and class test feeds each reply to the parser and checks that UserDataManager and the
 * stored user pick up the result. The upload test compares the stored file with the bytes served
 * at the returned URL.
 */
package com.norvonix.yahei.common.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.testutil.ServerRule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request layer as the screens use it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Filled by handler and drained one message at a time by reply.
	 */
	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy, since the looper may recycle msg once
			// handleMessage returns.
			replies.add(Message.obtain(msg));
		}
	};

	/** The next reply, idling the main looper until it lands (at most 10 s). */
	private Message reply() throws Exception {
		// Up to 200 rounds of 50 ms, about 10 s. Each round idles the main looper so that posted
		// replies get delivered.
		for (int i = 0; i < 200 && replies.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		// Exactly one reply must be waiting: none after the wait fails here, and so does an extra
		// one.
		assertEquals("replies", 1, replies.size());
		return replies.remove(0);
	}

	@Test
	public void schoolAndClassInfoOfTeacherArriveAndBecomeTheAppsSchoolAndClass() throws Exception {
		// Account 102 is a teacher. The user is built from its seeded row and set both as the
		// current user and as the stored userinfo.
		JSONObject account = server.store().get("account", 102);
		User user = new User();
		user.account_id = account.getLong("account_id");
		user.account_type = account.getInt("account_type");
		user.school_id = account.getLong("school_id");
		user.target_id = new long[] { account.getJSONArray("target_id").getLong(0) };
		UserDataManager.getInstance().setUser(user);
		UserDataManager.getInstance().setAppType(user.account_type);
		ShareUtil.getInstance().saveObject("userinfo", user);

		BusinessRequest.getInstance().getSchoolInfo(user, handler);
		Message school = reply();
		// 272 on success; arg1 1001 marks the school reply, and 1002 below marks the class reply.
		assertEquals(272, school.what);
		assertEquals(1001, school.arg1);
		BusinessParseResponseData.getInstance().parseSchoolJsonObject((JSONObject) school.obj);
		assertEquals(server.store().get("school", user.school_id).getString("school_name"),
				UserDataManager.getInstance().getSchool().school_name);

		BusinessRequest.getInstance().getClassInfosByTeacher(user, handler);
		Message classInfo = reply();
		assertEquals(272, classInfo.what);
		assertEquals(1002, classInfo.arg1);
		BusinessParseResponseData.getInstance().parseClassInfosJsonObject((JSONObject) classInfo.obj);
		ClassItem item = UserDataManager.getInstance().getClassiterm();
		assertEquals(user.target_id[0], item.class_id);
		assertEquals(server.store().get("class", item.class_id).getString("class_name"), item.class_name);
		// a teacher's class becomes the stored user's default target
		assertEquals(item.class_id, ((User) ShareUtil.getInstance().getObject("userinfo")).default_target_id);
	}

	@Test
	public void uploadArrivesAs275WithAPictureTheServerServes() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// The photo is the 40 × 30 JPEG written just above, and the 200 passed in comes back as
		// arg1 of the reply.
		new UploadRequest(handler, Macro.uploadUrl, 200, photo.getPath(), "").uploadRequest();
		Message upload = reply();
		assertEquals(275, upload.what);
		assertEquals(200, upload.arg1);
		JSONObject target = ((JSONObject) upload.obj).getJSONObject("target");
		long pictureId = target.getLong("picture_id");
		byte[] stored = server.store().file(pictureId);
		assertNotNull(stored);
		InputStream in = new URL(target.getString("picture_url")).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		// Reads the served picture byte by byte until the end of the stream, to compare it with
		// what the store holds under the returned picture id.
		for (int b; (b = in.read()) != -1;) {
			served.write(b);
		}
		in.close();
		assertArrayEquals(stored, served.toByteArray());
	}
}
