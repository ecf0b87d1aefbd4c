/*
 * Plays one video URL at a time on a SurfaceView through a MediaPlayer, with a seek bar, time
 * labels, play/pause and previous/next controls. Creating the surface builds the player and calls
 * playVideo, which prepares asynchronously and schedules an eight-second check; onPrepared then
 * moves state to READY_STATE and starts playback. Previous, next and playback completion only send
 * a "VIDEO_CONTROL" broadcast, and a new video arrives as a VIDEO_REFRESH broadcast whose name,
 * URL and id replace the current ones before playVideo runs again. The main-thread EventHandler
 * drives the one-second progress loop, the timed hiding of the bars and the timeout marking, all
 * through fields shared with the listeners.
 */
package com.norvonix.yahei.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.business.BusinessRequest;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ParadiseVideoPlayerActivity extends BasicAppCompatActivity implements SurfaceHolder.Callback {
	private String curVideoName;
	private String curVideoUrl;
	public static final String VIDEO_REFRESH = "VIDEO_REFRESH";
	public static final int CONTROL_NEXT = 1;
	public static final int CONTROL_PREV = 2;

	private int videoWidth;
	private int videoHeight;
	public MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;

	private static final int REFRESH_PROGRESS = 0;
	private static final int FULL_SCREEN_CONTROL = 1;
	private static final int REQUEST_TIMEOUT = 2;

	private ImageView mBtnBack;
	private TextView curTimeTxtView;
	private TextView titleView;
	private TextView totalTimeTxtView;
	private SeekBar seekBar;
	private ImageView playerStartView;
	private ImageView playerPrevView;
	private ImageView playerNextView;
	/**
	 * Holds ERROR_STATE (-1), INIT_STATE (0), READY_STATE (1) or TIMEOUT_STATE (2); seeking only
	 * acts in READY_STATE, and the play button ignores taps in INIT_STATE, which means a prepare
	 * is pending.
	 */
	private int state = 0;
	private static int INIT_STATE = 0;
	private static int ERROR_STATE = -1;
	private static int READY_STATE = 1;
	private static int TIMEOUT_STATE = 2;

	private SurfaceView surfaceView;
	private LinearLayout controlBar;
	private RelativeLayout headBar;
	private RelativeLayout loading;
	private EventHandler handler = null;
	private long curBusinessId = 0;
	private boolean isFullScreenFlag = false;
	private boolean isPlaying = false;
	/**
	 * Cleared by a timeout, a player error or a failed data source, and set again by each
	 * playVideo and onPrepared; while false the play button only shows a toast.
	 */
	private boolean enablePlay = true;
	private int curTotalTime;
	/**
	 * True only after a prepare that reported zero width or height, so the next play-button tap
	 * reloads the source through playVideo instead of resuming.
	 */
	private boolean isFirst = false;
	VideoPlayerReceiver receiver;
	/**
	 * Runs eight seconds after playVideo; if preparation has not finished it posts REQUEST_TIMEOUT
	 * carrying curBusinessId as read at that moment, and the handler drops it if the id has
	 * changed before it is handled.
	 */
	private Runnable requestTimeout = new Runnable() {
		@Override
		public void run() {
			if (state == INIT_STATE) {
				Message msg = handler.obtainMessage(REQUEST_TIMEOUT, curBusinessId);
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Starts one tick of the progress loop; the REFRESH_PROGRESS case reposts this runnable every
	 * 1000 ms, so the loop runs until removeCallbacks(updateProgress) cancels a pending tick.
	 */
	private Runnable updateProgress = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = REFRESH_PROGRESS;
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		init();
	}

	/**
	 * A new receiver is created on every onResume and unregistered in onPause, so VIDEO_REFRESH
	 * broadcasts only switch videos while the activity is in the foreground.
	 */
	private void register() {
		receiver = new VideoPlayerReceiver();
		IntentFilter filter = new IntentFilter(VIDEO_REFRESH);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		register();
	}

	private void init() {

		state = INIT_STATE;
		handler = new EventHandler(this);

		surfaceView = (SurfaceView) findViewById(R.id.vplayer_surface);
		surfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps only matter while the bars are hidden: they show the bars again and
				// schedule the next hide eight seconds later.
				if (isFullScreenFlag) {
					headBar.setVisibility(View.VISIBLE);
					controlBar.setVisibility(View.VISIBLE);
					isFullScreenFlag = false;
					sendFullScreenMsg();
				}
			}
		});

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		Intent intent = getIntent();
		this.curVideoName = intent.getStringExtra("curVideoName");
		this.curVideoUrl = intent.getStringExtra("curVideoUrl");
		this.curBusinessId = intent.getLongExtra("curBusinessId", 0);

		super.initLayout(false, this.curVideoName, true, false, "");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stop();
				finish();
			}
		});
		loading = (RelativeLayout) findViewById(R.id.loading_layout);

		headBar = (RelativeLayout) findViewById(R.id.layout_head1);
		headBar.setBackgroundColor(Color.TRANSPARENT);
		controlBar = (LinearLayout) findViewById(R.id.vplayer_control_bar);

		titleView = (TextView) findViewById(R.id.public_head_title);
		curTimeTxtView = (TextView) findViewById(R.id.vplayer_curtime);
		totalTimeTxtView = (TextView) findViewById(R.id.vplayer_totaltime);

		seekBar = (SeekBar) findViewById(R.id.vplayer_seek);
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (enablePlay && state == READY_STATE) {
					// Once prepared, the seek bar's max is the duration in milliseconds, so the
					// progress passes straight to seekTo; the progress loop is then restarted.
					mediaPlayer.seekTo(seekBar.getProgress());
					handler.post(updateProgress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				if (enablePlay && state == READY_STATE) {
					// Pauses the progress loop during a drag so position updates do not move the
					// thumb under the finger.
					handler.removeCallbacks(updateProgress);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && enablePlay && state == READY_STATE) {
					// Progress is in milliseconds, so for example 83500 gives 83 seconds and shows
					// "01:23".
					int time = progress / 1000;
					curTimeTxtView.setText(getTimeTxt(time));
				}
			}
		});

		playerStartView = (ImageView) findViewById(R.id.vplayer_play);

		playerStartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Taps are ignored with no player or while a prepare is pending.
				if (mediaPlayer == null || state == INIT_STATE) {
					return;
				}
				if (!enablePlay) {
					String str = "源文件异常,无法播放";
					// A timeout shows the network message; the other disabled cases, a player
					// error or a failed data source, show the source-error message.
					if (state == TIMEOUT_STATE) {
						str = "网络不给力，努力加载中";
					}
					Toast.makeText(ParadiseVideoPlayerActivity.this, str, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (isPlaying) {
					playerStartView.setImageResource(R.drawable.video_play);
					pause();
					isPlaying = false;
				} else if (isFirst) {
					isFirst = false;
					loading.setVisibility(View.VISIBLE);
					// 加载视频文件
					playVideo();
				} else {
					mediaPlayer.start();
					isPlaying = true;
					playerStartView.setImageResource(R.drawable.video_pause);

				}

			}
		});

		playerPrevView = (ImageView) findViewById(R.id.vplayer_prev);
		playerNextView = (ImageView) findViewById(R.id.vplayer_next);

		playerPrevView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The pending timeout belongs to the current video, so it is cancelled before
				// asking for another; playVideo posts a new one once the VIDEO_REFRESH reply
				// arrives.
				handler.removeCallbacks(requestTimeout);
				Intent intent = new Intent("VIDEO_CONTROL");
				intent.putExtra("control", CONTROL_PREV);
				sendBroadcast(intent);
				loading.setVisibility(View.VISIBLE);
			}
		});
		playerNextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.removeCallbacks(requestTimeout);
				Intent intent = new Intent("VIDEO_CONTROL");
				intent.putExtra("control", CONTROL_NEXT);
				sendBroadcast(intent);
				loading.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Runs each time the surface is created, including after surfaceDestroyed released the
			// previous player, so a fresh player is built and the current URL prepared again.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					if (mediaPlayer != null) {
						// the seek bar's max is the duration once prepared, so scale the percentage
						seekBar.setSecondaryProgress((int) ((long) percent * seekBar.getMax() / 100));
						// At 100 percent a hide of the bars is scheduled; repeated posts do not
						// pile up because the FULL_SCREEN_CONTROL case removes the others still
						// queued.
						if (percent == 100)
							sendFullScreenMsg();
					}
				}
			});

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					videoWidth = mediaPlayer.getVideoWidth();
					videoHeight = mediaPlayer.getVideoHeight();
					state = READY_STATE;
					enablePlay = true;
					// A zero width or height counts as unplayable: nothing starts, the labels
					// reset and the error toast shows.
					if (videoHeight != 0 && videoWidth != 0) {
						play();
						loading.setVisibility(View.GONE);
						initPlayInfo();
						// Reports the play through BusinessRequest only after playback has
						// actually started.
						BusinessRequest.getInstance().requestLikeOrPlayCount(handler,
								10015, 1, curBusinessId);
					} else {
						Toast.makeText(ParadiseVideoPlayerActivity.this, "源文件异常,无法播放", Toast.LENGTH_SHORT).show();
						state = ERROR_STATE;
						loading.setVisibility(View.GONE);
						resetPlayerInfo();
						// Set after resetPlayerInfo, which clears isFirst and state.
						isFirst = true;
						state = ERROR_STATE;
					}
					Log.e("mediaPlayer", "onPrepared");
				}
			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Otherwise records the full duration, stops both pending runnables and
					// requests the next video, as the next button does.
					if (state != ERROR_STATE) {
						int time = mediaPlayer.getDuration();
						curTimeTxtView.setText(getTimeTxt(time / 1000));
						handler.removeCallbacks(updateProgress);
						handler.removeCallbacks(requestTimeout);
						Intent intent = new Intent("VIDEO_CONTROL");
						intent.putExtra("control", CONTROL_NEXT);
						sendBroadcast(intent);
						loading.setVisibility(View.VISIBLE);
					}
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int i1) {
					Toast.makeText(ParadiseVideoPlayerActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
					state = ERROR_STATE;
					enablePlay = false;
					resetPlayerInfo();
					// resetPlayerInfo puts state back to INIT_STATE, so ERROR_STATE is written
					// again; returning false makes MediaPlayer also call onCompletion, which this
					// ERROR_STATE turns into a no-op.
					state = ERROR_STATE;
					return false;
				}
			});

			playVideo();

		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}

	}

	private void initPlayInfo() {
		isPlaying = true;
		// The seek bar now counts milliseconds, matching getCurrentPosition and seekTo; for
		// example a 95000 ms video gives curTotalTime 95 and "01:35".
		seekBar.setMax(mediaPlayer.getDuration());
		curTotalTime = mediaPlayer.getDuration() / 1000;
		totalTimeTxtView.setText(getTimeTxt(curTotalTime));
		playerStartView.setImageResource(R.drawable.video_pause);
		handler.post(updateProgress);
	}

	private void resetPlayerInfo() {
		// Returns the labels and play icon to their idle look and state to INIT_STATE, which makes
		// the play button ignore taps until the next onPrepared.
		state = INIT_STATE;
		isFirst = false;
		curTimeTxtView.setText("00:00");
		totalTimeTxtView.setText(getTimeTxt(0));
		playerStartView.setImageResource(R.drawable.video_play);
		totalTimeTxtView.setText(getTimeTxt(0));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops and releases the player. The next surfaceCreated builds a new player.
		stop();
		mediaPlayer = null;
	}

	private void sendFullScreenMsg() {
		// Each call queues one hide after 8000 ms; hides queued earlier are not cancelled here.
		handler.sendMessageDelayed(handler.obtainMessage(FULL_SCREEN_CONTROL), 8000);
	}

	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	private void prevOrNextVideo() {
		// curVideoName was just replaced by the receiver; isPlaying is cleared and the progress
		// loop stopped before playVideo resets the labels.
		titleView.setText(curVideoName);
		isPlaying = false;
		handler.removeCallbacks(updateProgress);
		playVideo();
	}

	public void playVideo() {
		// Needs a non-null mediaPlayer; reset returns it to the idle state so setDataSource is
		// allowed on a player that already held a source, and prepareAsync returns at once with
		// onPrepared or onError following later.
		try {
			resetPlayerInfo();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(curVideoUrl);
			mediaPlayer.prepareAsync();
			enablePlay = true;
			handler.postDelayed(requestTimeout, 8000);
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			// A failure here leaves no timeout posted and marks the source unplayable, so the play
			// button shows the source-error toast.
			enablePlay = false;
			state = ERROR_STATE;
			loading.setVisibility(View.GONE);
		}
	}

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			try {
				// stop throws IllegalStateException in some player states, such as while
				// preparing; catching it lets release still run. Nulling the field turns later
				// play, pause and stop calls into no-ops, so stopping from both onBackPressed and
				// onDestroy is harmless.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				Log.e("mediaPlayer", "stop", e);
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Releases the player right away; the later stop in onDestroy then finds it null.
		stop();
	}

	private String getTimeTxt(int time) {
		// Turns seconds into "mm:ss"; minutes are not capped at 59, so 3725 seconds prints
		// "62:05".
		return String.format("%02d:%02d", time / 60, time % 60);
	}

	public class VideoPlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only refresh values 1 and 2 switch videos; a missing extra reads as -1 and, like any
			// other value, is ignored. A missing curBusinessId becomes 0.
			int refresh = intent.getIntExtra("refresh", -1);
			switch (refresh) {
				case CONTROL_NEXT:
				case CONTROL_PREV:
					curVideoName = intent.getStringExtra("curVideoName");
					curVideoUrl = intent.getStringExtra("curVideoUrl");
					curBusinessId = intent.getLongExtra("curBusinessId", 0);
					prevOrNextVideo();
					break;
			}
		}
	}

	private class EventHandler extends Handler {
		private final WeakReference<ParadiseVideoPlayerActivity> mActivity;

		public EventHandler(ParadiseVideoPlayerActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Nothing is handled once the activity has been garbage-collected; the cases
			// themselves read and write the activity's fields directly.
			ParadiseVideoPlayerActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case REFRESH_PROGRESS:
						if (mediaPlayer != null) {
							int time = mediaPlayer.getCurrentPosition();
							seekBar.setProgress(time);
							String timeStr = getTimeTxt(time / 1000);
							curTimeTxtView.setText(timeStr);
							// Reposting from here keeps the one-second loop alive; once the player
							// is null nothing is reposted and the loop ends.
							postDelayed(updateProgress, 1000);
						}
						break;
					case FULL_SCREEN_CONTROL:
						headBar.setVisibility(View.GONE);
						controlBar.setVisibility(View.GONE);
						isFullScreenFlag = true;
						// Drops any other hides still queued, such as repeated posts from
						// buffering at 100 percent, so a later tap gets its full eight seconds.
						removeMessages(FULL_SCREEN_CONTROL);
						break;
					case 272:
						JSONObject retObject = (JSONObject) msg.obj;
						int businessType = msg.arg1;
						switch (businessType) {
							case 20:
								break;
							default:
								break;
						}
						break;
					case REQUEST_TIMEOUT:
						// msg.obj is the boxed Long id from requestTimeout; for example a timeout
						// for id 5 handled after the receiver loaded id 6 is dropped. Preparation
						// continues, and a late onPrepared sets READY_STATE and enablePlay again.
						if (state == INIT_STATE && Long.parseLong(String.valueOf(msg.obj)) == curBusinessId) {
							enablePlay = false;
							state = TIMEOUT_STATE;
						}
						break;
					case 259:
						// 提醒网络错误
						Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
	}
}
