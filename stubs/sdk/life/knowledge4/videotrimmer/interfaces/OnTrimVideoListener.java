package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

/**
 * Stand-in for the video trimmer library's OnTrimVideoListener (life.knowledge4.videotrimmer):
 * told when trimming starts, the trimmed file, a cancel, or an error.
 */
public interface OnTrimVideoListener {
	void onTrimStarted();

	void getResult(Uri uri);

	void cancelAction();

	void onError(String message);
}
