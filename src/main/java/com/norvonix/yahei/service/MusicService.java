/*
 * A started service that plays one audio URL through a static MediaPlayer. It is driven by
 * "MUSIC_CTRL" broadcasts whose int extra "control" selects play (0), resume (1), pause (2), stop
 * (3) or seek (4). Play uses whatever URL the latest start intent supplied in "resourceUrl". State
 * goes back on "MUSIC_REFRESH" broadcasts: status 0 with totalTime once prepared, status 1 with
 * curTime about once a second while ticking, and status 3 on completion, error or stop. The ticks
 * come from updateProgress and pHandler re-posting each other.
 */
package com.norvonix.yahei.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

/**
 * 正在运行音乐的服务
 */
public class MusicService extends Service {
    private static final String TAG = "MusicService";
    /**
     * Public and static, so it is shared beyond this instance. It is created lazily by
     * startPlaying, and null means no player; stopPlaying resets it to null.
     */
    public static MediaPlayer mPlayer = null;
    private String resourceUrl = null;
    /**
     * Playback position in milliseconds, as last broadcast.
     */
    private int curTime = 0;
    private static final int REFRESH_PROGRESS = 0x00;
    private MyReceiver receiver;

    public MusicService() {
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the extra is absent, which falls to the default case and is ignored.
            int control = intent.getIntExtra("control", -1);
            Intent sendIntent = new Intent("MUSIC_REFRESH");
            switch (control) {
                case 0:
                    // No progress post here; onPrepared starts the tick loop once the source is
                    // ready.
                    startPlaying();
                    break;
                case 1:
                    goOnPlaying();
                    sendIntent.putExtra("status", 1);
                    sendBroadcast(sendIntent);
                    // Restarts the once-a-second tick loop that pause removed.
                    pHandler.post(updateProgress);
                    break;
                case 2:
                    pausePlaying();
                    pHandler.removeCallbacks(updateProgress);
                    break;
                case 3:
                    stopPlaying();
                    sendIntent.putExtra("status", 3);
                    sendIntent.putExtra("isBack", true);
                    sendBroadcast(sendIntent);
                    // stopSelf ends the service, and onDestroy then unregisters this receiver.
                    stopSelf();
                    break;
                case 4:
                    int seekTime = intent.getIntExtra("seekTo", -1);
                    // seekTo is in milliseconds, for example 65000 jumps to 1:05, and the
                    // immediate post sends the new position at once.
                    if  (-1 != seekTime && null != mPlayer) {
                        mPlayer.seekTo(seekTime);
                        pHandler.post(updateProgress);
                    } else {
                        // A missing seekTo or a missing player stops the tick loop.
                        pHandler.removeCallbacks(updateProgress);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("MUSIC_CTRL");
        // Stays registered for the service's lifetime and is removed in onDestroy.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if (null != intent) {
            // A null intent leaves the previous resourceUrl in place.
            resourceUrl = intent.getStringExtra("resourceUrl");
        }
        return super.onStartCommand(intent, flag, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception, such as the receiver not being registered, is swallowed so that
            // destruction continues.
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Turns a post into a REFRESH_PROGRESS message, so removeCallbacks(updateProgress) can cancel
     * pending ticks.
     */
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = REFRESH_PROGRESS;
            pHandler.sendMessage(msg);
        }
    };

    /**
     * Created during field initialisation with the default constructor, so it binds to the Looper
     * of the thread that builds the service.
     */
    private Handler pHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_PROGRESS:
                    if (null != mPlayer) {
                        curTime = mPlayer.getCurrentPosition();
                        Intent intent = new Intent("MUSIC_REFRESH");
                        intent.putExtra("status", 1);
                        intent.putExtra("curTime", curTime);
                        sendBroadcast(intent);
                        // Re-arms the loop every 1000 ms. It ends when mPlayer is null or when
                        // updateProgress is removed.
                        postDelayed(updateProgress, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void startPlaying() {
        // Listeners are attached only when a new player is created; a reused player keeps them.
        if (null == mPlayer) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Intent intent = new Intent("MUSIC_REFRESH");
                    mPlayer.start();
                    intent.putExtra("status", 0);
                    intent.putExtra("totalTime", mPlayer.getDuration());
                    sendBroadcast(intent);
                    pHandler.post(updateProgress);

                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    pHandler.removeCallbacks(updateProgress);
                    Intent intent = new Intent("MUSIC_REFRESH");
                    intent.putExtra("status", 3);
                    sendBroadcast(intent);
                }
            });
        }
        Log.i(TAG, "this is play mFileName=" + resourceUrl);
        try {
            // reset lets the same player accept a new source on a repeated play command.
            mPlayer.reset();
            mPlayer.setDataSource(resourceUrl);
            // prepare blocks until the source is ready. Errors are printed and reported with
            // status 3.
            mPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            sendStoppedStatus();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            sendStoppedStatus();
        } catch (IOException e) {
            e.printStackTrace();
            sendStoppedStatus();
        }
    }

    private void sendStoppedStatus() {
        Intent intent = new Intent("MUSIC_REFRESH");
        intent.putExtra("status", 3);
        sendBroadcast(intent);
    }

    private void stopPlaying() {
        if (null != mPlayer) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void goOnPlaying() {
        if (null != mPlayer) {
            mPlayer.start();
        }
    }

    private void pausePlaying() {
        if (null != mPlayer) {
            mPlayer.pause();
        }
    }

    public String getTimeTxt(int seconds) {
        // Example: 125 gives "02:05". Minutes are not capped, so 3725 gives "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", seconds/60, seconds%60);
    }
}
