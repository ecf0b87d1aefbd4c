/*
 * Plays one show video in an Android activity with a MediaPlayer, a seek bar and time labels, and
 * shows its author, counts, a like button and a share action. Video details arrive first as intent
 * extras and later as SHOW_REFRESH broadcasts, which the inner receiver copies into the same
 * fields before replaying. playShow resets the player, prepares it asynchronously and arms an
 * 8-second timeout; onPrepared then starts playback and the progress loop. Timeout, progress ticks
 * and HTTP replies all go through one EventHandler on the main thread, which reaches the activity
 * through a weak reference. The playerState and enablePlay fields decide what the play button and
 * seek bar may do.
 */
package com.norvonix.yahei.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.service.share.SocialShareService;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class DetailBabyShowActivity extends BasicAppCompatActivity {
    private String authorName = "";
    private String authorPortraitUrl = "";
    public static final String SHOW_REFRESH = "SHOW_REFRESH";
    private int playCount = 0;
    private int likeCount = 0;
    private int curTotalTime = 0;
    private boolean isFirst = false;
    private boolean isPlaying = false;
    private boolean enablePlay = true;
    /**
     * Zero means no business id: the like and play-count requests are skipped. The id also tags
     * each timeout message so the handler can drop one left over from a previous video.
     */
    private long curBusinessId = 0;
    /**
     * Zero means no author: no author lookup is sent, and tapping the portrait only shows a toast.
     */
    private long curStudentId = 0;
    /**
     * Filled from the author lookup reply; until then the share text falls back to authorName.
     */
    private StudentItem publisher = null;
    private TextView schoolTxtView;

    public MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private ImageView playerStartView;

    private String curVideoUrl;
    private String curVideoName;
    private String bgImgUrl;
    private String action;

    private TextView curTimeTxtView;
    private TextView totalTimeTxtView;
    private TextView authorView;
    private ImageView portrait;
    private TextView share;
    private ImageView bgImgView;
    private TextView titleView;
    private ImageView playerPrevView;
    private ImageView playerNextView;
    private TextView playCountView;
    private TextView likeCountView;
    private ImageView likeImg;
    ShowPlayerReceiver receiver;
    /**
     * Static, but replaced with a new EventHandler in each init; it receives HTTP replies, timeout
     * messages and the once-per-second progress runnable.
     */
    private static EventHandler handler = null;
    private final static int PLAYER_TIMEOUT = 0x01;
    private final static int STATE_INIT = -1;
    private final static int STATE_ERROR = 0;
    private final static int STATE_READY = 1;
    private final static int STATE_TIMEOUT = 2;
    /**
     * INIT is set by resetPlayerInfo before each prepare. It moves to READY on prepare, to ERROR
     * on a player error or failed setup, or to TIMEOUT when preparing takes longer than 8 seconds;
     * enablePlay goes false with ERROR and TIMEOUT.
     */
    private int playerState = STATE_INIT;
    private ImageView mBtnBack;
    private SocialShareService shareService;

    public static final String LATEST_SHOW_CONTROL = "LATEST_SHOW_CONTROL";
    public static final String PERSONAL_SHOW_CONTROL = "PERSONAL_SHOW_CONTROL";
    public static final String TOP_SHOW_CONTROL = "TOP_SHOW_CONTROL";

    public static final int PERSONAL_SHOW = 0;
    public static final int TOP_SHOW = 1;
    public static final int LATEST_SHOW = 2;
    public static final int CONTROL_NEXT = 1;
    public static final int CONTROL_PREV = 2;
    public static final int REFRESH_PROGRESS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_show_player);
        init();
    }

    /**
     * Called by the handler once the author lookup reply is parsed; publisher must already be set,
     * since its school name is read without a null check.
     */
    public void setAuthorInfo() {
        schoolTxtView.setText(publisher.school_name);
    }

    /**
     * Order matters: the handler is created first because requestAuthorInfo, initPlayer and the
     * listeners post to it, and the views are looked up before initPlayer and setPanelInfo write
     * to them.
     */
    private void init() {
        handler = new EventHandler(this);

        Intent intent = getIntent();
        // The source screen picks the broadcast action that prev, next and completion send on; an
        // unknown value leaves action unset.
        int type = intent.getIntExtra("sourceActivity", -1);
        switch (type) {
            case PERSONAL_SHOW:
                action = PERSONAL_SHOW_CONTROL;
                break;
            case TOP_SHOW:
                action = TOP_SHOW_CONTROL;
                break;
            case LATEST_SHOW:
                action = LATEST_SHOW_CONTROL;
                break;
            default:
                break;
        }
        curVideoName    = intent.getStringExtra("curVideoName");
        curVideoUrl     = intent.getStringExtra("curVideoUrl");
        authorName      = intent.getStringExtra("author");
        bgImgUrl        = intent.getStringExtra("bgImgUrl");
        authorPortraitUrl = intent.getStringExtra("authorPortrait");
        playCount       = intent.getIntExtra("playCount", 0);
        likeCount       = intent.getIntExtra("likeCount", 0);
        curBusinessId   = intent.getLongExtra("businessId", 0);
        curStudentId    = intent.getLongExtra("studentId", 0);
        super.initLayout(false, curVideoName, true, true, "分享");

        shareService = new SocialShareService(this).configDefaultPlatform();

        share = (TextView)findViewById(R.id.public_head_in);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the share panel opens, and the icon and isPlaying are
                // switched so that the play button later resumes it.
                if (isPlaying) {
                    playerStartView.setImageResource(R.drawable.play);
                    DetailBabyShowActivity.this.pause();
                    isPlaying = false;
                }
                String content;
                if (DetailBabyShowActivity.this.publisher != null) {
                    content = DetailBabyShowActivity.this.publisher.student_name + "的宝贝秀";
                } else {
                    content = DetailBabyShowActivity.this.authorName + "的宝贝秀";
                }
                // The link is the share URL base, then the business id, then the current user's
                // school id as a query parameter; for example, id 42 and school 7 give base +
                // "42?school_id=7".
                shareService.shareImgAndLink(
                        DetailBabyShowActivity.this.authorPortraitUrl,
                        Macro.shareShowUrl + DetailBabyShowActivity.this.curBusinessId + "?school_id="
                                + UserDataManager.getInstance().getSchool().school_id,
                        "",
                        content);
                shareService.openShare(DetailBabyShowActivity.this, false);
            }
        });

        //DetailBabyShow.class页面
        schoolTxtView       = (TextView) findViewById(R.id.schoolTxt);
        playCountView       = (TextView)findViewById(R.id.show_play_count);
        likeCountView       = (TextView)findViewById(R.id.show_like_count);
        likeImg             = (ImageView)findViewById(R.id.show_like_btn);
        portrait            = (ImageView)findViewById(R.id.portrait_img);

        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curStudentId == 0) {
                    Toast.makeText(DetailBabyShowActivity.this, "作者不存在", Toast.LENGTH_SHORT).show();
                } else {
                    // The player is released before leaving, so no audio keeps playing behind the
                    // personal show list.
                    DetailBabyShowActivity.this.stop();
                    Intent intent = new Intent();
                    intent.putExtra("isBackParadise", true);
                    intent.putExtra("studentId", curStudentId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(DetailBabyShowActivity.this, ListPersonalShowActivity.class);
                    startActivity(intent);
                }
            }
        });

        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DetailBabyShowActivity.this.stop();
                finish();
            }
        });

        authorView          = (TextView)findViewById(R.id.show_author_name);
        bgImgView           = (ImageView)findViewById(R.id.show_bg_img);
        titleView           = (TextView)findViewById(R.id.public_head_title);
        curTimeTxtView      = (TextView)findViewById(R.id.curTime);
        totalTimeTxtView    = (TextView)findViewById(R.id.totalTime);

        seekBar             = (SeekBar) findViewById(R.id.show_seek_bar);
        // This range holds only until setPlayInfo replaces it with the duration in milliseconds,
        // so progress is in milliseconds once a video is prepared.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is already in milliseconds, so it goes straight to seekTo; the progress
                // loop restarts only when the player is prepared.
                if (enablePlay && mediaPlayer != null && playerState == STATE_READY) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    handler.post(updateProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The progress loop is stopped while the user drags, otherwise its one-second
                // ticks would pull the thumb back to the playing position.
                if (enablePlay) {
                    handler.removeCallbacks(updateProgress);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && enablePlay) {
                    // Only the label follows the drag: progress 65000 ms gives 65 s and shows
                    // 01:05.
                    int curTime = progress / 1000;
                    curTimeTxtView.setText(getTimeTxt(curTime));
                }
            }
        });

        playerStartView = (ImageView) findViewById(R.id.show_play);
        playerStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no player exists or the current video is still preparing
                // (STATE_INIT).
                if (mediaPlayer != null && playerState != STATE_INIT) {
                    // After an error or a timeout, a tap only explains why; the timeout text is
                    // used for STATE_TIMEOUT, and the source-file text otherwise.
                    if (!enablePlay) {
                        String msg = "源文件异常，无法播放";
                        if (playerState == STATE_TIMEOUT) {
                             msg = "网络不给力，努力加载中";
                        }
                        Toast.makeText(DetailBabyShowActivity.this, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isPlaying) {
                        playerStartView.setImageResource(R.drawable.play);
                        DetailBabyShowActivity.this.pause();
                        isPlaying = false;
                    } else {
                        // When isFirst is set, the whole prepare path runs again through playShow
                        // instead of resuming; resetPlayerInfo clears the flag.
                        if (isFirst) {
                            isFirst = false;
                            DetailBabyShowActivity.this.playShow();
                        } else {
                            mediaPlayer.start();
                            isPlaying = true;
                            playerStartView.setImageResource(R.drawable.pause);
                        }
                    }
                }
            }
        });

        playerPrevView = (ImageView)findViewById(R.id.show_prev);
        playerNextView = (ImageView)findViewById(R.id.show_next);
        playerPrevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending timeout is dropped so it cannot fire for the video being left. A new
                // video is taken only from a SHOW_REFRESH broadcast handled by ShowPlayerReceiver.
                handler.removeCallbacks(requestTimeout);
                Intent intent = new Intent(action);
                intent.putExtra("control", CONTROL_PREV);
                sendBroadcast(intent);
            }
        });

        playerNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous button but with CONTROL_NEXT; onCompletion sends the same
                // request.
                handler.removeCallbacks(requestTimeout);
                Intent intent = new Intent(action);
                intent.putExtra("control", CONTROL_NEXT);
                sendBroadcast(intent);
            }
        });

        requestAuthorInfo();
        initPlayer();
        setPanelInfo();
    }

    private void requestAuthorInfo() {
        // The 1004 tag is what the handler's reply case checks in arg1 before parsing the author
        // into publisher.
        if (curStudentId != 0) {
            String[] key = { "student_id"};
            Object[] value = { curStudentId};
            String params = Util.buildGetParams(1, key, value);
            new HttpRequest(handler, Macro.singleStudentsUrl + params, 1004).getRequest();
        }
    }

    public void actionLike(View view) {
        if (curBusinessId != 0) {
            // The shown count is raised locally by parsing the label. The button is then disabled,
            // so a video takes one like until the next prepare re-enables it.
            likeCountView.setText("" + (Integer.parseInt(likeCountView.getText().toString()) + 1));
            BusinessRequest.getInstance().requestLikeOrPlayCount(handler, 10016, 0, curBusinessId);
            likeImg.setImageResource(R.drawable.icon_praise);
            likeImg.setEnabled(false);
        }
    }

    /**
     * Runs right after start in onPrepared. Total time is shown in whole seconds (95400 ms gives
     * 95 and 01:35), while the seek bar gets full milliseconds.
     */
    private void setPlayInfo() {
        isPlaying = true;
        curTotalTime = mediaPlayer.getDuration() / 1000;
        seekBar.setMax(mediaPlayer.getDuration());
        totalTimeTxtView.setText(getTimeTxt(curTotalTime));
        playerStartView.setImageResource(R.drawable.pause);
        likeImg.setEnabled(true);
    }

    /**
     * Puts the UI and state back to not-prepared before each new data source. STATE_INIT is what
     * lets the 8-second timeout take effect, and the like button stays disabled until onPrepared.
     */
    private void resetPlayerInfo() {
        this.playerState = STATE_INIT;
        isFirst = false;
        seekBar.setProgress(0);
        titleView.setText(curVideoName);
        curTimeTxtView.setText("00:00");
        totalTimeTxtView.setText(getTimeTxt(0));
        playerStartView.setImageResource(R.drawable.play);
        likeImg.setEnabled(false);
        likeImg.setImageResource(R.drawable.show_like);
    }

    /**
     * Builds a new player, wires its four listeners and starts the current video through playShow;
     * playShow in turn calls back here when stop has released the player.
     */
    private void initPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (mediaPlayer != null) {
                        // percent is 0-100, the seek bar max is the duration in ms
                        seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * percent / 100));
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // READY is set before start so the play button and seek bar accept input, and
                    // enablePlay is restored even if the timeout fired first.
                    DetailBabyShowActivity.this.playerState = STATE_READY;
                    enablePlay = true;
                    mediaPlayer.start();
                    setPlayInfo();
                    handler.post(updateProgress);
                    // Each successful prepare sends one count request for this video, with 1 as
                    // the third argument where actionLike sends 0.
                    if (0 != curBusinessId) {
                        BusinessRequest.getInstance().
                                requestLikeOrPlayCount(
                                        handler,
                                        10016,
                                        1,
                                        curBusinessId);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // onError returns false, which makes MediaPlayer call this listener too; the
                    // state check keeps a failed video from moving on to the next one.
                    if (DetailBabyShowActivity.this.playerState != STATE_ERROR) {
                        int total = mp.getDuration();
                        curTimeTxtView.setText(getTimeTxt(total / 1000));
                        // Snaps the bar and label to the end and stops both runnables, then asks
                        // for the next video through the same broadcast as the next button.
                        seekBar.setProgress(total);
                        handler.removeCallbacks(requestTimeout);
                        handler.removeCallbacks(updateProgress);
                        Intent intent = new Intent(action);
                        intent.putExtra("control", CONTROL_NEXT);
                        sendBroadcast(intent);
                    }
                }
            });
            // The player is left as it is; with enablePlay false, a later play tap only shows the
            // error toast until playShow runs for another video.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    T.showShort(DetailBabyShowActivity.this,"播放失败");
                    enablePlay = false;
                    DetailBabyShowActivity.this.playerState = STATE_ERROR;
                    isPlaying = false;
                    playerStartView.setImageResource(R.drawable.play);
                    return false;
                }
            });
            playShow();
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
    }

    public void play() {
        if(mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Runs after the receiver has copied the new video's fields: the panel is redrawn, the
     * progress loop stopped, and the player reset onto the new URL.
     */
    private void prevOrNextVideo() {
        setPanelInfo();
        handler.removeCallbacks(updateProgress);
        playShow();
    }

    /**
     * Blank URLs fall back to bundled drawables instead of loading. The counts are written from
     * the fields, so actionLike's local increment is overwritten when the next video arrives.
     */
    private void setPanelInfo() {
        titleView.setText(curVideoName);
        authorView.setText(authorName);
        if (!StringUtils.isBlank(authorPortraitUrl)) {
            ImageLoader.getInstance().displayImage(authorPortraitUrl, portrait, ImageUtils.circleImageOption);
        } else {
            portrait.setImageDrawable(getResources().getDrawable(R.drawable.no_head));
        }
        if (!StringUtils.isBlank(bgImgUrl)) {
            ImageLoader.getInstance().displayImage(bgImgUrl, bgImgView, ImageUtils.optionHead);
        } else {
            bgImgView.setImageDrawable(getResources().getDrawable(R.drawable.me_001_01));
        }
        playCountView.setText("" + playCount);
        likeCountView.setText("" + likeCount);
    }

    /**
     * If stop released the player, this rebuilds it; initPlayer ends by calling playShow again,
     * now with a player present.
     */
    public void playShow() {
        if (mediaPlayer == null) {
            initPlayer();
            return;
        }
        try {
            resetPlayerInfo();
            // reset returns the player to the idle state, the only state in which setDataSource is
            // allowed, whatever state the previous video left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(curVideoUrl);
            mediaPlayer.prepareAsync();
            // prepareAsync returns at once; if onPrepared has not moved the state off INIT within
            // 8000 ms, requestTimeout reports a timeout tagged with this video's id.
            handler.postDelayed(requestTimeout, 8000);
            enablePlay = true;
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            Log.e("mediaPlayer", "error", e);
            playerState = STATE_ERROR;
            enablePlay = false;
        }
    }

    public void pause(){
        if(mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Releases the player and nulls the field, which the listeners, progress loop and play button
     * all check. stop can throw in states such as idle, so release still runs after a logged
     * failure.
     */
    public void stop(){
        if(mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e("mediaPlayer", "stop", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver exists only between onResume and onPause, so prev/next replies are handled
        // only while this screen is in front. From Android 13 it is registered as not exported, so
        // other apps' broadcasts are not delivered to it.
        receiver = new ShowPlayerReceiver();
        IntentFilter filter = new IntentFilter(SHOW_REFRESH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity first, and then the player is released; onDestroy calls stop
        // again, where the null field makes it a no-op.
        stop();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Unregister failures are swallowed, for example when the receiver was never registered.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {}
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
    }

    /**
     * Runs 8 seconds after playShow and only sends while the state is still INIT; the handler
     * checks the state and id again because another video may have started in between.
     */
    private Runnable requestTimeout = new Runnable() {
        
        @Override
        public void run() {
            if (DetailBabyShowActivity.this.playerState == STATE_INIT) {
                Message msg = handler.obtainMessage(PLAYER_TIMEOUT, curBusinessId);
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Only refresh values CONTROL_NEXT and CONTROL_PREV are acted on. Both copy the same extras as
     * init and replay, so the sender decides the direction.
     */
    public class ShowPlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int refresh = intent.getIntExtra("refresh", -1);
            switch (refresh) {
                case CONTROL_NEXT:
                case CONTROL_PREV:
                    curVideoName    = intent.getStringExtra("curVideoName");
                    curVideoUrl     = intent.getStringExtra("curVideoUrl");
                    authorName      = intent.getStringExtra("author");
                    bgImgUrl        = intent.getStringExtra("bgImgUrl");
                    authorPortraitUrl = intent.getStringExtra("authorPortrait");
                    playCount       = intent.getIntExtra("playCount", 0);
                    likeCount       = intent.getIntExtra("likeCount", 0);
                    // Missing extras become null or 0, so a reply without businessId disables
                    // liking and play counting for that video.
                    curBusinessId   = intent.getLongExtra("businessId", 0);
                    curStudentId    = intent.getLongExtra("studentId", 0);
                    prevOrNextVideo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each run sends one REFRESH_PROGRESS message; the handler reposts this runnable after 1000
     * ms, so the loop continues until removeCallbacks or a null player ends it.
     */
    private Runnable updateProgress = new Runnable() {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = REFRESH_PROGRESS;
            handler.sendMessage(msg);            
        }
    };

    /**
     * Converts seconds to mm:ss with no hour field: 125 gives 02:05 and 3725 gives 62:05.
     */
    private String getTimeTxt(int time) {
        return String.format("%02d:%02d", time/60, time % 60);
    }

    /**
     * Static with a weak reference, so queued messages and the one-second loop do not keep a
     * finished activity alive; messages that arrive after it is collected are dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<DetailBabyShowActivity> mActivity;

        public EventHandler(DetailBabyShowActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            DetailBabyShowActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case PLAYER_TIMEOUT:
                        // obj is the Long boxed by requestTimeout, turned into a long through its
                        // string form; the id check drops a timeout armed for a previous video.
                        if (activity.playerState == STATE_INIT &&
                                Long.parseLong(String.valueOf(msg.obj)) == activity.curBusinessId) {
                            //如果8秒还没获取到媒体文件，则超时
                            activity.playerState = STATE_TIMEOUT;
                            activity.enablePlay  = false;
                        }
                        break;

                    case REFRESH_PROGRESS:
                        if (activity.mediaPlayer != null) {
                            // The position is in milliseconds, matching the seek bar max set in
                            // setPlayInfo; 61500 ms shows 01:01.
                            int curPosition = activity.mediaPlayer.getCurrentPosition();
                            activity.seekBar.setProgress(curPosition);
                            String curTimeStr = activity.getTimeTxt(curPosition / 1000);
                            activity.curTimeTxtView.setText(curTimeStr);
                            // Reposting here keeps the loop at one tick per second; when
                            // mediaPlayer is null nothing is reposted, so the loop ends.
                            postDelayed(activity.updateProgress, 1000);
                        }
                        break;
                    // Only a reply tagged 1004 in arg1 is treated as the author lookup; any other
                    // tag arriving here is ignored.
                    case 272:
                        JSONObject root = (JSONObject) msg.obj;
                        if(msg.arg1 == 1004) {
                            activity.publisher = BusinessParseResponseData.getInstance().parseSingleStudentInfoJsonObject(root);
                            activity.setAuthorInfo();
                        }
                        break;
                    // Shows the network error string and changes no state, so a failed author
                    // lookup leaves publisher null.
                    case 259:
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
