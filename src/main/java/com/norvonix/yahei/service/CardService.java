/*
 * A background service that every 30 seconds, while the network is connected, reads attendance
 * records from attendenceBase for the saved maxid. It posts them as JSON together with the
 * logged-in school's id, and on a success reply adopts the "target" id the server returns. The
 * Timer thread and the reply path share list, num and maxid, and both lock the service instance.
 * maxid is persisted in the "maxid" preferences, so a new service instance starts from the last
 * acknowledged value; onCreate also passes it to deleteUpload.
 */
package com.norvonix.yahei.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.database.MobileAttendenceBase;
import com.norvonix.yahei.database.model.AttendenceItem;
import com.norvonix.yahei.model.School;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardService extends Service {

    ConnectivityManager connectivityManager;

    MobileAttendenceBase attendenceBase;
    /**
     * The last batch sent, which the success reply reads to add its size to num.
     */
    ArrayList<AttendenceItem> list;
    /**
     * Running count of acknowledged records since this instance was created; it is only logged.
     */
    int num = 0;
    Timer timer;

    /**
     * Set from the reply's "target" on each successful upload, saved, and used by the next tick to
     * select records.
     */
    private int maxid;

    /**
     * Runs on the Timer thread. It replaces list on each tick that finds records, and parseUploadResJsonObject later
     * reads list to count the uploads.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            synchronized (CardService.this) {
            Log.i("num", "上传成功数" + num);
            NetworkInfo tinfo = connectivityManager.getActiveNetworkInfo();
            if (tinfo != null) {
                if (tinfo.isAvailable() && tinfo.isConnected()) {
                    Log.i("网络", "网络可用");
                    ArrayList<AttendenceItem> items = (ArrayList<AttendenceItem>)attendenceBase.getItemListById(maxid);
                    // An empty result skips the upload and leaves list holding the previous batch.
                    if(items.size() != 0){
                        list = items;
                        uploadLatestAttendence(list);
                    }
                } else {
                    Log.i("网络", "网络不可用");
                }
            } else {
                Log.i("网络", "网络不可用");
            }
            }
        }
    };

    public CardService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectivityManager = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        attendenceBase = new MobileAttendenceBase();
        // The handler must exist before the timer starts, because the first tick runs at once
        // (delay 0) and hands handler to HttpRequest.
        handler = new EventHandler();
        // Restored before scheduling so that the first tick already uses the persisted id.
        maxid = getMaxId();
        timer = new Timer();
        // The first run is immediate, then one every 30000 ms on the Timer's own thread.
        timer.schedule(timerTask, 0, 30000);
        attendenceBase.deleteUpload(maxid);
    }

    private int getMaxId() {
        // Mode 0 is MODE_PRIVATE, and a missing key gives 0, so a fresh install starts from maxid
        // 0.
        SharedPreferences sp = this.getSharedPreferences("maxid", 0);
        return sp.getInt("maxid", 0);
    }

    private void saveMaxId(int maxid) {
        SharedPreferences sp = this.getSharedPreferences("maxid", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("maxid", maxid);
        editor.commit();
    }


    /**
     * Request code given to HttpRequest; dealSuccessRespond matches it against msg.arg1 to route
     * the reply.
     */
    public static final int UPLOAD_LATEST_ATTEND = 1008;


    /**
     * Turns each item into one JSON object, then sends the whole array as a string under "records"
     * next to "school_id". It is reached from the Timer thread while that thread holds the service
     * lock.
     */
    public void uploadLatestAttendence(List<AttendenceItem> list) {
        String url = Macro.uploadLatestAttendence;
        String[] keyList;
        Object[] valueList;
        JSONArray root = new JSONArray();
        for (int i = 0; i <list.size(); i++) {
            AttendenceItem attendItem = list.get(i);
            buildAttdence(attendItem,root);
        }

        String values = root.toString();
        keyList = new String[]{"school_id", "records"};
        School school = (School) ShareUtil.getInstance().getObject("school");
        if (school == null) return; // nobody has logged in yet: the records wait for the next tick
        valueList = new Object[]{school.school_id, values};
        String postParams = Util.buildPostParams(2, keyList, valueList);
        HttpRequest request = new HttpRequest(handler, url, UPLOAD_LATEST_ATTEND);
        request.postRequest(postParams);
    }

    private EventHandler handler = null;

    /**
     * Maps item fields onto the request's JSON keys, for example db_id as device_attendenceid. If
     * a put throws, the partly filled object is still appended.
     */
    private void buildAttdence(AttendenceItem item, JSONArray jsonArray) {

        JSONObject maItem = new JSONObject();
        try {

            maItem.put("device_attendenceid",item.db_id);
            maItem.put("card_no", item.card_no);
            maItem.put("card_type", item.card_type);
            maItem.put("ownerid", item.ownerid);
            maItem.put("owner_name", item.owner_name);
            maItem.put("attendance_time", item.attendence_time);
            maItem.put("device_sn", item.device_sn);

        } catch (JSONException e) {
        }
        jsonArray.put(maItem);
    }

    /**
     * Constructed in onCreate with no Looper argument, so it binds to that thread's Looper and
     * handleMessage runs there.
     */
    private class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // successful HTTP response
                case 272:
                    dealSuccessRespond(msg);
                    break;
                default:
                    break;
            }
        }
    }

    private void dealSuccessRespond(Message msg) {
        // The reply body is expected as a JSONObject in msg.obj.
        JSONObject jsonObject = (JSONObject) msg.obj;

        switch (msg.arg1) {
            case UPLOAD_LATEST_ATTEND:
                parseUploadResJsonObject(jsonObject);
                break;
        }

    }

    public void parseUploadResJsonObject(JSONObject root) {
        if (root != null) {
            try {
                // A missing "code" defaults to 1, so only an explicit 0 counts as success.
                int code = root.optInt("code", 1);
                if (code == 0) {
                    // Holds the same lock as the timer tick, so list and maxid do not change
                    // mid-update.
                    synchronized (this) {
                    num += list.size();
                    // Example: target 1523 sets maxid to 1523, which is saved, and the next tick
                    // calls getItemListById(1523). An absent target gives 0 from optLong.
                    maxid = (int) root.optLong("target");
                    saveMaxId(maxid);
                    Log.i("maxid", "" + maxid);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops future ticks; a tick already running still finishes.
        timer.cancel();
        super.onDestroy();
    }
}
