package com.norvonix.yahei.activity.photo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvonix.yahei.model.User;
import com.norvonix.yahei.testutil.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone for the photo tests: pictures in its MediaStore (a provider under "media" answering
 * the image and video tables), and the seeded teacher logged in through Login.
 */
final class Device {
	/** Runs the main looper until the condition holds, for at most about 5 s. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(getMainLooper()).idle();
	}

	/** A JPEG of the size in the folder, named name. */
	static String picture(File dir, String name, int width, int height) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/** Puts the files into the MediaStore's image and video tables, the first as the newest. */
	static void mediaStore(String... paths) {
		final List<Object[]> rows = new ArrayList<>();
		for (int i = 0; i < paths.length; i++) {
			File file = new File(paths[i]);
			rows.add(new Object[] {i + 1, file.getAbsolutePath(), file.getName(), file.length(), 1000L - i, "image/jpeg", 1000L - i});
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			final String[] columns = {"_id", "_data", "_display_name", "_size", "date_modified", "mime_type", "datetaken"};

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				String[] wanted = projection == null ? columns : projection;
				MatrixCursor cursor = new MatrixCursor(wanted);
				for (Object[] row : rows) {
					Object[] values = new Object[wanted.length];
					for (int i = 0; i < wanted.length; i++) {
						values[i] = row[java.util.Arrays.asList(columns).indexOf(wanted[i])];
					}
					cursor.addRow(values);
				}
				return cursor;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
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

	/** Logs the seeded teacher (classes 11, 12) in through Login, which chooses class 11. */
	static User teacher() throws Exception {
		return com.norvonix.yahei.activity.start.Session.login("13800000002", "teach2024");
	}
}
