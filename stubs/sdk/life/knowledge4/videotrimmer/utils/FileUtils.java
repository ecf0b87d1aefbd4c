package life.knowledge4.videotrimmer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for the video trimmer library's FileUtils: the file path behind a file or media store
 * Uri (a Uri without a scheme is a plain path), or null when there is none.
 */
public class FileUtils {
	public static String getPath(Context context, Uri uri) {
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		return path;
	}
}
