package life.knowledge4.videotrimmer.interfaces;

/**
 * Stand-in for the video trimmer library's OnK4LVideoListener: told when the video is ready.
 */
public interface OnK4LVideoListener {
	void onVideoPrepared();
}
