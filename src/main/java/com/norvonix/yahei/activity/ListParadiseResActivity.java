/*
 * Shows a refreshable, pageable list of resources of the kind given by the "res_type" extra. Kinds
 * 1 and 2 play audio in place through one MediaPlayer and a bottom player bar. Other kinds open
 * ParadiseVideoPlayerActivity and answer its VIDEO_CONTROL broadcasts by stepping through the
 * list. BusinessRequest replies arrive on EventHandler, which parses them into UserDataManager's
 * shared container and calls initData to redraw the adapter. Playback progress runs as a loop:
 * updateProgress sends a REFRESH_PROGRESS message, and the handler reposts updateProgress every
 * second. currentItemIndex and currentItem are shared by the list clicks, the player buttons and
 * the receiver.
 */
package com.norvonix.yahei.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.LatestShowAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.BabyShowItem;
import com.norvonix.yahei.view.XListView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 乐园资源列表界面页面，包括儿歌，故事，动画，英语启蒙、诗词汉字等
 * **/
public class ListParadiseResActivity extends BasicAppCompatActivity implements XListView.IXListViewListener {

    /**
     * Action matched by the receiver registered in onResume; senders put "control" 1 for next or 2
     * for previous.
     */
    public static final String VIDEO_CONTROL = "VIDEO_CONTROL";
    private LatestShowAdapter adapter = null;
    private ProgressBar progressBar;
    private TextView playerName;
    private TextView playerTime;
    private ImageView playerPlay;
    private ImageView playerNext;
    private ImageView playerPrev;
    private RelativeLayout listLayout;
    private LinearLayout playerLayout;

    /**
     * These fields belong to one instance of this activity and start over with each new
     * instance.
     */
    private EventHandler handler = null;

    //是否开始
    private boolean isStart = false;
    //是否正在播放
    private boolean isPlaying = false;
    //当前播放的资源
    private BabyShowItem currentItem;

    /**
     * Created only for kinds 1 and 2, and set back to null by stop(), so the play button checks it
     * before use.
     */
    private MediaPlayer myMediaPlayer;
    /**
     * Track length in whole seconds, set in setPlayInfo and shown as the total on every progress
     * tick.
     */
    private int curTotalTime = 0;
    private XListView listView = null;
    /**
     * Turns false when playMusic catches an exception; the play button then shows a toast instead
     * of playing.
     */
    private boolean enablePlay = true;
    //获取动态的进度栏
    private RelativeLayout layoutProgress = null;
    /**
     * Adapter index of the selected item; the list code treats a row's position as this index plus
     * one.
     */
    private int currentItemIndex = 0; // 当前播放序号
    //当前资源种类
    private static int resType = -1;

    /**
     * Progress-tick message code, handled in EventHandler next to the network reply codes.
     */
    private static final int REFRESH_PROGRESS = 0;

    private ImageView mBtnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 给当前Activity配置布局
        setContentView(R.layout.list_paradise_res);

        // 初始化消息响应
        handler = new ListParadiseResActivity.EventHandler(this);

        // 从上层意图中提取当前的资源种类
        Intent intent = getIntent();
        resType = intent.getIntExtra("res_type", -1);

        // initView must run before showObtaining, because layoutProgress is only looked up at the
        // end of initView.
        initView();

        showObtaining();
        firstFetchData();
    }

    /**
     * 第一次拉取数据
     */
    private void firstFetchData() {
        // Empties the shared container before the first request, so items left from another kind
        // are not shown.
        UserDataManager.getInstance().getDynamicContainer().clearLatestShow();
        BusinessRequest.getInstance().requestLatestParadiseRes(resType, handler);
    }

    private void showObtaining() {
        layoutProgress.setVisibility(RelativeLayout.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(RelativeLayout.GONE);
    }


    private void initView() {
        UserDataManager.getInstance().getDynamicContainer().clearLatestShow();
        // Looked up before the switch, because hidePlayer uses it.
        playerLayout = (LinearLayout) findViewById(R.id.song_player_layout);
        String title = "";
        // 1 儿歌, 2 故事, 3 动画片, 4 英语启蒙, 5 诗词汉字
        switch (resType) {
            case 1:
                title = "儿歌";
                myMediaPlayer = new MediaPlayer();
                initPlayer();
                break;
            case 2:
                title = "故事";
                myMediaPlayer = new MediaPlayer();
                initPlayer();
                break;
            case 3:
                title = "动画片";
                hidePlayer();
                break;
            case 4:
                title = "英语启蒙";
                hidePlayer();
                break;
            case 5:
                title = "诗词汉字";
                hidePlayer();
                break;
        }
        super.initLayout(false, title, true, false, "");

        listLayout = (RelativeLayout) findViewById(R.id.list_news_layout);
        progressBar = (ProgressBar) findViewById(R.id.babysong_play_progress);
        // Temporary maximum; setPlayInfo replaces it with the track duration in milliseconds.
        progressBar.setMax(100);
        playerPlay = (ImageView) findViewById(R.id.player_play);
        playerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three states: playing pauses and stops ticks; paused after a start resumes;
                // never started calls playMusic. isPlaying turns true at once, before preparation
                // ends.
                if (myMediaPlayer != null) {
                    if (!enablePlay) {
                        Toast.makeText(ListParadiseResActivity.this, "源文件异常，无法播放", Toast.LENGTH_SHORT).show();
                    } else {
                        if (isPlaying) {
                            if (myMediaPlayer.isPlaying()) {
                                myMediaPlayer.pause();
                                playerPlay.setImageResource(R.drawable.play);
                                handler.removeCallbacks(updateProgress);
                                isPlaying = false;
                            }
                        } else {
                            if (isStart) {
                                myMediaPlayer.start();
                                playerPlay.setImageResource(R.drawable.pause);
                                handler.post(updateProgress);
                            } else {
                                playMusic();
                                isStart = true;
                            }
                            isPlaying = true;
                        }
                    }
                }
            }
        });
        playerNext = (ImageView) findViewById(R.id.player_next);
        playerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next and previous do nothing until something has started playing.
                if (isStart)
                    nextMusic();
            }
        });
        playerPrev = (ImageView) findViewById(R.id.player_prev);
        playerPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStart)
                    prevMusic();
            }
        });
        playerName = (TextView) findViewById(R.id.player_song_name);
        playerTime = (TextView) findViewById(R.id.player_timetxt);

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the list data and releases the player before leaving.
                UserDataManager.getInstance().getDynamicContainer().clearLatestShow();
                stop();
                finish();
            }
        });
        listView = (XListView) findViewById(R.id.notice_dynamic_list);
        adapter = new LatestShowAdapter(ListParadiseResActivity.this, false);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(ListParadiseResActivity.this);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the clicked row's position by one to get the adapter index.
                currentItemIndex = position - 1;
                currentItem = adapter.getItem(position - 1);
                // Video kinds bump the row's shown play count and the item's playNum, then open
                // the video player; unreadable count text is ignored and the count stays as it
                // was.
                if (resType != 1 && resType != 2) {
                    final TextView playTimeView = getPlayTimeTextView(view);
                    if (playTimeView != null) {
                        try {
                            int num = Integer.parseInt(playTimeView.getText().toString());
                            num = num + 1;
                            playTimeView.setText("" + num);
                            adapter.getItem(currentItemIndex).playNum = num;
                        } catch (Exception e) {
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(ListParadiseResActivity.this, ParadiseVideoPlayerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("curVideoName", currentItem.getShowName());
                    intent.putExtra("curVideoUrl", currentItem.mediaUrl);
                    intent.putExtra("curBusinessId", currentItem.businessId);
                    startActivity(intent);
                } else {
                    // Audio kinds play in place; onPrepared then starts playback.
                    playMusic();
                }
            }
        });
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
    }

    private void initPlayer() {
        // Once prepared, starts playback and the progress loop, and reports the play with request
        // 10015 and value 1. It bumps the count in the visible row's text, or the item's playNum
        // when the row is off screen.
        myMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                myMediaPlayer.start();
                setPlayInfo();
                handler.post(updateProgress);
                BusinessRequest.getInstance().requestLikeOrPlayCount(handler, 10015,
                        1, currentItem.businessId);
                final TextView playTimeView = getPlayTimeTextView(null);
                if (playTimeView != null) {
                    try {
                        int num = Integer.parseInt(playTimeView.getText().toString());
                        num = num + 1;
                        playTimeView.setText("" + num);
                    } catch (Exception e) {
                    }
                } else {
                    int num = adapter.getItem(currentItemIndex).playNum;
                    adapter.getItem(currentItemIndex).playNum = num + 1;
                }
            }
        });
        myMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The maximum is the duration in ms; a 200000 ms track at 50% buffered gives
                // 200000 * 50 / 100 = 100000.
                progressBar.setSecondaryProgress(progressBar.getMax() * percent / 100);
            }
        });
        myMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shows the full time as both values, e.g. 185 s gives "03:05|03:05", then moves
                // to the next item, wrapping at the end.
                int s = mp.getDuration() / 1000;
                handler.removeCallbacks(updateProgress);
                playerPlay.setImageResource(R.drawable.play);
                playerTime.setText(getTimeTxt(s, s));
                nextMusic();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserDataManager.getInstance().getDynamicContainer().clearLatestShow();
        stop();
        // Unregisters only when a receiver was registered, i.e. for video kinds.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UserDataManager.getInstance().getDynamicContainer().clearLatestShow();
        stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops any earlier registration before registering again, so only one receiver listens; a
        // failed unregister is ignored.
        if (resType != 1 && resType != 2) {
            if(receiver != null){
                try{
                    unregisterReceiver(receiver);
                }catch(Exception e){}
            }
            registReceiver();
        }
    }

    // 隐藏播放控件
    private void hidePlayer() {
        playerLayout.setVisibility(View.GONE);
    }

    private MyReceiver receiver;

    private void registReceiver() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter(VIDEO_CONTROL);
        registerReceiver(receiver, filter);
    }

    public void initData() {
        // Sorts the container, redraws the list and ends any pending refresh or load-more before
        // resizing the footer.
        UserDataManager.getInstance().getDynamicContainer().sortLatestShowData();
        adapter.notifyDataSetChanged();
        stopRefresh();
        listView.removeFooterView();
        stopLoadMore();
        int listHeight = Util.px2dip(this, listLayout.getHeight());
        int playerViewHeight = 0;
        if (playerLayout.isShown())
            playerViewHeight = Util.px2dip(this, 60.0f);
        // Turns off pull-to-load when there are fewer than 10 items and they fit on screen, at
        // about 80 dp a row plus the player allowance and 45. E.g. height 600, 5 rows, allowance
        // 40: 600-400-40-45=115>0, so loading stops.
        if (adapter.getCount() < 10
                && listHeight
                - UserDataManager.getInstance().getDynamicContainer()
                .getLatestShowCount()
                * 80
                - playerViewHeight - 45 > 0) {
            listView.removeFooterView();
            listView.setPullLoadEnable(false);
        }
        // Reloads currentItem at the kept index and shows its name for audio kinds; an empty list
        // hides the player bar instead.
        if (adapter.getCount() != 0) {
            currentItem = adapter.getItem(currentItemIndex);
            if ((resType == 1) || (resType == 2)) {
                playerName.setText(currentItem.showName);
            }
        } else {
            if ((resType == 1) || (resType == 2)) {
                playerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats seconds as "mm:ss|mm:ss", e.g. (65, 185) gives "01:05|03:05".
     */
    private String getTimeTxt(int curPosition, int totalTime) {
        String timeTxt = String.format("%02d:%02d|%02d:%02d", curPosition / 60,
                curPosition % 60, totalTime / 60, totalTime % 60);
        return timeTxt;
    }

    private void setPlayInfo() {
        isPlaying = true;
        isStart = true;
        curTotalTime = myMediaPlayer.getDuration() / 1000;
        // Progress is kept in milliseconds, so getCurrentPosition can be set on the bar directly.
        progressBar.setMax(myMediaPlayer.getDuration());
        playerTime.setText(getTimeTxt(0, curTotalTime));
        playerPlay.setImageResource(R.drawable.pause);
    }

    private void resetPlayerInfo() {
        // Stops the tick loop and shows the new item's name at zero before a track is loaded.
        handler.removeCallbacks(updateProgress);
        progressBar.setProgress(0);
        playerName.setText(currentItem.showName);
        playerTime.setText(getTimeTxt(0, 0));
        playerPlay.setImageResource(R.drawable.play);
    }

    /**
     * Player must be reset before a new data source; prepareAsync returns at once and onPrepared
     * starts play. Any exception, including a null player or item, leaves enablePlay false.
     */
    private void playMusic() {
        try {
            resetPlayerInfo();
            myMediaPlayer.reset();
            myMediaPlayer.setDataSource(currentItem.mediaUrl);
            myMediaPlayer.prepareAsync();
            enablePlay = true;
        } catch (Exception e) {
            enablePlay = false;

        }
    }

    void prevMusic() {
        // Wraps backwards: with 5 items, index 0 becomes 4.
        if (currentItemIndex == 0)
            currentItemIndex = adapter.getCount() - 1;
        else
            currentItemIndex--;
        currentItem = adapter.getItem(currentItemIndex);
        playMusic();
    }

    void nextMusic() {
        // Wraps forwards: with 5 items, index 4 becomes 0.
        if (currentItemIndex == adapter.getCount() - 1)
            currentItemIndex = 0;
        else
            currentItemIndex++;
        currentItem = adapter.getItem(currentItemIndex);
        playMusic();
    }

    /**
     * Nulling after release makes repeat calls from back, back-button and onDestroy do nothing.
     */
    private void stop() {
        if (myMediaPlayer != null) {
            myMediaPlayer.stop();
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
    }

    // 获取点击的item中符合条件的view
    private TextView getPlayTimeTextView(View view) {
        TextView play_txt = null;
        // A clicked row is searched directly; otherwise the row for currentItemIndex is found only
        // if it is on screen. E.g. index 7 is position 8; with first visible 5 and 6 children, 8
        // lies in [5,11), so child 3 is used.
        if (view != null) {
            play_txt = (TextView) view.findViewById(R.id.play_times);
        } else {
            int visibleCount = listView.getChildCount();

            int firstVisiblePosition = listView.getFirstVisiblePosition();
            // 只处理当前可见区域的item
            if (currentItemIndex + 1 >= firstVisiblePosition && currentItemIndex + 1 < firstVisiblePosition + visibleCount) {
                View curView = listView.getChildAt(currentItemIndex + 1
                        - firstVisiblePosition);
                play_txt = (TextView) curView
                        .findViewById(R.id.play_times);
            }
        }
        return play_txt;
    }

    private void stopRefresh() {
        // 设置刷新完成
        listView.stopRefresh();
    }

    private void stopLoadMore() {
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh asks for the latest items of this kind.
        BusinessRequest.getInstance().requestLatestParadiseRes(resType, handler);
    }

    @Override
    public void onLoadMore() {
        // Scrolling to the end asks for older items of this kind.
        BusinessRequest.getInstance().requestOldParadiseRes(resType, handler);
    }

    /**
     * 内部 Handler 处理类
     */
    private class EventHandler extends Handler {

        /**
         * Holds the activity weakly; messages that arrive after it is collected are skipped.
         */
        private final WeakReference<ListParadiseResActivity> mActivity;

        public EventHandler(ListParadiseResActivity activity) {
            mActivity = new WeakReference<ListParadiseResActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListParadiseResActivity activity = mActivity.get();
            if (activity != null) {
                int responseWhat = msg.what;
                int responseArg = msg.arg1;
                // Runs for every message, progress ticks included, so the loading panel is hidden
                // after any reply.
                activity.dismissObtaining();
                switch (responseWhat) {
                    // Code 259 shows the network error toast and still calls initData so the
                    // refresh and load-more indicators stop.
                    case 259:
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        initData();
                        break;
                    case 272:
                        JSONObject responseJsonObject = (JSONObject) msg.obj;
                        switch (responseArg) {
                            case 16:
                                // Reply arg 16 is parsed into the shared container, then the list
                                // is redrawn.
                                BusinessParseResponseData.getInstance().parseParadiseResJsonObject(responseJsonObject, false);
                                initData();
                                break;
                            case 20:
                                //响应播放，暂时不需要处理
                                break;
                        }
                        break;
                    case REFRESH_PROGRESS:
                        if (myMediaPlayer != null) {
                            int cur = myMediaPlayer.getCurrentPosition();
                            progressBar.setProgress(cur);
                            playerTime.setText(getTimeTxt(cur / 1000,
                                    curTotalTime));
                            // Keeps the one-second loop going; it ends when updateProgress
                            // callbacks are removed or the player is null.
                            postDelayed(updateProgress, 1000);
                        }
                        break;
                    default:
                        // Any other message code also redraws the list.
                        initData();
                        break;
                }
            }
        }
    }

    /**
     * Sends a message rather than touching views itself, so each tick is handled in handleMessage.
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
     * Moves to the next (1) or previous (2) item, wrapping at both ends, and replies with
     * VIDEO_REFRESH carrying refresh 1 and the new item's url, name and id. Other control values
     * send nothing.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int control = intent.getIntExtra("control", -1);
            // 通知视频播放界面更新
            Intent updateIntent = new Intent("VIDEO_REFRESH");
            // Delivers the reply only inside this app's package.
            updateIntent.setPackage(context.getPackageName());
            updateIntent.putExtra("refresh", 1);
            switch (control) {
                case 1:// 下一个
                    // Increments first, then wraps to 0 once the index reaches the item count.
                    currentItemIndex++;
                    if (currentItemIndex >= adapter.getCount()) {
                        currentItemIndex = 0;
                    }
                    currentItem = adapter.getItem(currentItemIndex);
                    updateIntent.putExtra("curVideoUrl", currentItem.mediaUrl);
                    updateIntent.putExtra("curVideoName", currentItem.getShowName());
                    updateIntent.putExtra("curBusinessId", currentItem.businessId);
                    sendBroadcast(updateIntent);
                    break;
                case 2: //上一个
                    if (currentItemIndex == 0) {
                        currentItemIndex = adapter.getCount() - 1;
                    } else {
                        currentItemIndex--;
                    }
                    currentItem = adapter.getItem(currentItemIndex);
                    updateIntent.putExtra("curVideoUrl", currentItem.mediaUrl);
                    updateIntent.putExtra("curVideoName", currentItem.getShowName());
                    updateIntent.putExtra("curBusinessId", currentItem.businessId);
                    sendBroadcast(updateIntent);
                    break;
            }
        }
    }
}
