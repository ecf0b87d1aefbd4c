/*
 * Plays the video above two plain seek bars, where the library shows a timeline of frame
 * thumbnails and a range bar. It trims with the platform's MediaExtractor and MediaMuxer instead
 * of the library's mp4parser code. No destination can be set, so every result is a new
 * trimmed_<time>.mp4 file in the app's cache folder.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;
import life.knowledge4.videotrimmer.utils.FileUtils;

/**
 * Stand-in for the video trimmer library's K4LVideoTrimmer (life.knowledge4.videotrimmer, not
 * served by any registry): a small working replacement. It plays the video, two bars choose the
 * start and end (the span kept at most the maximum duration), and save copies that span without
 * re-encoding (from the key frame at or before the start) into a new MP4 file in the app's cache,
 * then reports it through OnTrimVideoListener on the main thread.
 */
public class K4LVideoTrimmer extends FrameLayout {
	private final VideoView video;
	private final SeekBar startBar, endBar;
	private final TextView info;
	private OnTrimVideoListener onTrimVideoListener;
	private OnK4LVideoListener onK4LVideoListener;
	private Uri src;
	private int maxMs = Integer.MAX_VALUE;

	public K4LVideoTrimmer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		video = new VideoView(context);
		startBar = new SeekBar(context);
		endBar = new SeekBar(context);
		info = new TextView(context);
		info.setVisibility(GONE);
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTrimVideoListener.cancelAction();
			}
		});
		Button save = new Button(context);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(cancel);
		buttons.addView(save);
		box.addView(video, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		box.addView(info);
		box.addView(startBar);
		box.addView(endBar);
		box.addView(buttons);
		addView(box);
		SeekBar.OnSeekBarChangeListener keepSpan = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (bar == startBar && (endBar.getProgress() < progress || endBar.getProgress() - progress > maxMs)) {
					endBar.setProgress((int) Math.min((long) progress + maxMs, endBar.getMax()));
				} else if (bar == endBar && (startBar.getProgress() > progress || progress - startBar.getProgress() > maxMs)) {
					startBar.setProgress(Math.max(0, progress - maxMs));
				}
				video.seekTo(startBar.getProgress());
				info.setText(startBar.getProgress() / 1000 + "s - " + endBar.getProgress() / 1000 + "s");
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		};
		startBar.setOnSeekBarChangeListener(keepSpan);
		endBar.setOnSeekBarChangeListener(keepSpan);
	}

	/** The longest span kept, in seconds. */
	public void setMaxDuration(int seconds) {
		maxMs = seconds * 1000;
	}

	public void setOnTrimVideoListener(OnTrimVideoListener listener) {
		onTrimVideoListener = listener;
	}

	public void setOnK4LVideoListener(OnK4LVideoListener listener) {
		onK4LVideoListener = listener;
	}

	public void setVideoInformationVisibility(boolean visible) {
		info.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setVideoURI(Uri uri) {
		src = uri;
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				startBar.setMax(mp.getDuration());
				endBar.setMax(mp.getDuration());
				endBar.setProgress(Math.min(mp.getDuration(), maxMs));
				if (onK4LVideoListener != null) {
					onK4LVideoListener.onVideoPrepared();
				}
			}
		});
		video.setVideoURI(uri);
	}

	public void destroy() {
		video.stopPlayback();
	}

	private void save() {
		final long startUs = startBar.getProgress() * 1000L, endUs = endBar.getProgress() * 1000L;
		final File out = new File(getContext().getCacheDir(), "trimmed_" + System.currentTimeMillis() + ".mp4");
		final String path = FileUtils.getPath(getContext(), src);
		onTrimVideoListener.onTrimStarted();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					trim(path, out, startUs, endUs);
					post(new Runnable() {
						@Override
						public void run() {
							onTrimVideoListener.getResult(Uri.fromFile(out));
						}
					});
				} catch (final Exception e) {
					out.delete();
					post(new Runnable() {
						@Override
						public void run() {
							onTrimVideoListener.onError(String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}

	/** Copies the samples from the key frame at or before startUs up to endUs, keeping the rotation. */
	static void trim(String src, File dst, long startUs, long endUs) throws IOException {
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		r.setDataSource(src);
		String rotation = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		r.release();
		MediaExtractor ex = new MediaExtractor();
		ex.setDataSource(src);
		MediaMuxer mux = new MediaMuxer(dst.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		int[] tracks = new int[ex.getTrackCount()];
		int size = 1 << 20;
		for (int i = 0; i < tracks.length; i++) {
			MediaFormat f = ex.getTrackFormat(i);
			ex.selectTrack(i);
			tracks[i] = mux.addTrack(f);
			if (f.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
				size = Math.max(size, f.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
			}
		}
		if (rotation != null) {
			mux.setOrientationHint(Integer.parseInt(rotation));
		}
		ex.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
		mux.start();
		ByteBuffer buf = ByteBuffer.allocate(size);
		MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
		long base = -1;
		while ((sample.size = ex.readSampleData(buf, 0)) >= 0 && ex.getSampleTime() <= endUs) {
			if (base < 0) {
				base = ex.getSampleTime();
			}
			sample.offset = 0;
			sample.presentationTimeUs = Math.max(0, ex.getSampleTime() - base);
			sample.flags = ex.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC;
			mux.writeSampleData(tracks[ex.getSampleTrackIndex()], buf, sample);
			ex.advance();
		}
		mux.stop();
		mux.release();
		ex.release();
	}
}
