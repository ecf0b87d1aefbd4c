/*
 * Builds and sends the school-management report and feed requests, then parses their JSON replies
 * into the shared report store. Each request method reads the school or account ID from
 * UserDataManager, encodes its arguments through Util, and hands the URL or body to an HttpRequest
 * together with the caller's Handler and a fixed number. A matching parse method is then given the
 * reply's JSONObject. It checks the "code" field, turns each entry of "target" into a model object
 * and appends it to the report manager obtained from UserDataManager. The feed and single-teacher
 * parsers also save the highest stored ID through UpdateConfigUtil, and getParentFeed later reads
 * the report manager's lowest or highest leave-message ID as its paging anchor.
 */
package com.norvonix.yahei.business;

import android.os.Handler;

import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.config.UpdateConfigUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.KeyValue;
import com.norvonix.yahei.model.LeaveMessageItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.ReportAnalyseItem;
import com.norvonix.yahei.model.ReportAttendence;
import com.norvonix.yahei.model.ReportClassItem;
import com.norvonix.yahei.model.ReportClasses;
import com.norvonix.yahei.model.ReportCommentDetail;
import com.norvonix.yahei.model.ReportComments;
import com.norvonix.yahei.model.ReportTeacher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance data, so the single shared instance only groups the request and parse
 * methods; all state lives in UserDataManager and its report manager.
 */
public class ManagerBusiness {
    /**
     * Created lazily by getInstance and never reset.
     */
    private static ManagerBusiness sSingleton = null;

    /**
     * Synchronized so two threads calling this at the same time cannot each see null and create
     * separate instances.
     */
    public static synchronized ManagerBusiness getInstance() {
        if (sSingleton == null) {
            sSingleton = new ManagerBusiness();
        }
        return sSingleton;
    }
    
    /**
     * Requests the teacher report for the current school, filtered by type; the reply is expected
     * to go to pareseGetTeachersReport. The school ID is read here, so a school must already be
     * set in UserDataManager.
     */
    public void getTeachersReport(Handler handler, int type) {
        Long schoolid = UserDataManager.getInstance().getSchool().getSchool_id();
        
        String []replykey = {"school_id", "type"};
        Object []replyvalue = {schoolid, type};
        
        // The first argument is the number of key/value pairs and matches the array lengths, here
        // 2. Adding a key means raising this count as well.
        String absenceparams = Util.buildGetParams(2, replykey, replyvalue);
        // The query string is appended straight to the Macro base URL. Each request method passes
        // its own number, 5001 to 5007, and both branches of getParentFeed share 5005.
        new HttpRequest(handler, Macro.getTeachersReport + absenceparams, 5001).getRequest();
    }

    /**
     * Same pattern as getTeachersReport with only school_id; pairs with pareseGetClassesReport.
     */
    public void getClassesReport(Handler handler) {
        Long schoolid = UserDataManager.getInstance().getSchool().getSchool_id();
        
        String []replykey = {"school_id"};
        Object []replyvalue = {schoolid};
        
        String absenceparams = Util.buildGetParams(1, replykey, replyvalue);
        new HttpRequest(handler, Macro.getClassesReport + absenceparams, 5002).getRequest();
    }
    
    /**
     * The month string is passed through unchanged, so its format is whatever the server expects;
     * pairs with pareseGetAttendenceReport.
     */
    public void getAttendenceReport(Handler handler, String month) {
        Long schoolid = UserDataManager.getInstance().getSchool().getSchool_id();
        
        String []replykey = {"school_id", "month"};
        Object []replyvalue = {schoolid, month};
        String absenceparams = Util.buildGetParams(2, replykey, replyvalue);
        new HttpRequest(handler, Macro.getAttentceReport + absenceparams, 5003).getRequest();
    }
    
    /**
     * Sends three pairs (school_id, type, month), so the count given to buildGetParams is 3; pairs
     * with pareseGetBusinessuseReport.
     */
    public void getBusinessuseReport(Handler handler, int type, String month) {
        Long schoolid = UserDataManager.getInstance().getSchool().getSchool_id();
        
        String []replykey = {"school_id", "type", "month"};
        Object []replyvalue = {schoolid, type, month};
        String absenceparams = Util.buildGetParams(3, replykey, replyvalue);
        new HttpRequest(handler, Macro.getBusinessReport + absenceparams, 5004).getRequest();
    }
    
    /**
     * Fetches one page of 10 leave messages by POST. With role 1 the page covers the whole school
     * via getParentFeed; any other role covers only the logged-in user's own messages via
     * getParentSelfFeed, keyed by parent_id.
     */
    public void getParentFeed(Handler handler, int forward, int role) {
        if (role == 1) {
            Long schoolid = UserDataManager.getInstance().getSchool().getSchool_id();
            String []replykey = {"school_id", "page_size", "tagid", "forward"};
            // Paging anchor: forward == 1 takes the largest stored leave-message ID and any other
            // value takes the smallest. For example, with stored IDs 40..49, forward=1 sends tagid
            // 49 and forward=0 sends tagid 40.
            Long tagid = 0L;
            if (forward == 1) {
                tagid = UserDataManager.getInstance().getReportManager().getMaxLeaveMessageID();
            } else {
                tagid = UserDataManager.getInstance().getReportManager().getMinLeaveMessageID();
            }
            
            // Page size is fixed at 10, and forward is sent as given so the server sees the same
            // direction used to pick tagid.
            Object []replyvalue = {schoolid, 10, tagid, forward};
            // Unlike the GET requests, these pairs go into the POST body, not the URL.
            String absenceparams = Util.buildPostParams(4, replykey, replyvalue);
            new HttpRequest(handler, Macro.getParentFeed, 5005).postRequest(absenceparams);
        } else {
            Long accountid = UserDataManager.getInstance().getUser().account_id;
            String []replykey = {"parent_id", "page_size", "tagid", "forward"};
            Long tagid = 0L;
            if (forward == 1) {
                tagid = UserDataManager.getInstance().getReportManager().getMaxLeaveMessageID();
            } else {
                tagid = UserDataManager.getInstance().getReportManager().getMinLeaveMessageID();
            }
            Object []replyvalue = {accountid, 10, tagid, forward};
            String absenceparams = Util.buildPostParams(4, replykey, replyvalue);
            new HttpRequest(handler, Macro.getParentSelfFeed, 5005).postRequest(absenceparams);
        }
    }
    
   /**
    * Requests the monthly satisfaction summary per teacher for the school; pairs with
    * pareseGetCommentsReport.
    */
   public void getCommentsReport(Handler handler, String month) {
        Long schoolid = UserDataManager.getInstance().getSchool().getSchool_id();
        
        String []replykey = {"school_id", "month"};
        Object []replyvalue = {schoolid, month};
        
        String absenceparams = Util.buildGetParams(2, replykey, replyvalue);
        new HttpRequest(handler, Macro.getCommentsReport + absenceparams, 5006).getRequest();
    }

    /**
     * Needs no school ID: the teacher ID alone scopes the request, so this works even without a
     * school set. Pairs with pareseGetSingleteacherComment.
     */
    public void getSingleteacherComment(Handler handler, Long teacher_id, String month) {
        String []replykey = {"teacher_id", "month"};
        Object []replyvalue = {teacher_id, month};
        
        String absenceparams = Util.buildGetParams(2, replykey, replyvalue);
        new HttpRequest(handler, Macro.getSingleTeacherComment + absenceparams, 5007).getRequest();
    }
    
    /**
     * Returns -1 when json is null or has no "target" array, -2 when code is not 0, and 0 after
     * the entries are stored. For example, {"code":0,"target":[a,b]} adds two teachers and returns
     * 0, {} returns -2, and {"code":0} returns -1.
     */
    public int pareseGetTeachersReport(JSONObject json) {
        int result = -1;
        if (json != null) {
            // Defaults to 1, so a reply with no "code" field counts as a failure (-2) rather than
            // a success.
            int code = json.optInt("code", 1);
            if (code == 0) {
                JSONArray array = json.optJSONArray("target");
                if (array != null) {
                    int len = array.length();
                    for (int index=0; index<len; index++) {
                        JSONObject temp = array.optJSONObject(index);
                        // optJSONObject yields null for entries that are not objects, so such
                        // entries are skipped silently and do not change the result.
                        if (temp != null) {
                            ReportTeacher item = new ReportTeacher();
                            item.name = temp.optString("name");
                            item.value = temp.optString("value");
                            item.sort = temp.optString("sort");
                            // Only appends; earlier entries in the report manager are not cleared
                            // here, so any reset before a reload has to happen before this call.
                            UserDataManager.getInstance().getReportManager().addTeacher(item);
                        }
                        
                    }
                    
                    // An empty "target" array still gives 0, with nothing added.
                    result = 0;
                }
                
            } else {
                result = -2;
            }
            
        }
        return result;
    }
    
    /**
     * Parses the school-wide attendance snapshot plus a per-class list into one ReportClasses and
     * replaces the manager's value with it. Returns nothing, so callers cannot tell success from
     * failure.
     */
    public void pareseGetClassesReport(JSONObject json) {
        if (json != null) {
            // No default is given, so a missing "code" reads as 0 and the reply is parsed as a
            // success, unlike the other parsers.
            int code = json.optInt("code");
            if (code == 0) {
                JSONObject temp = json.optJSONObject("target");
                if (temp != null) {
                    ReportClasses item = new ReportClasses();
                    item.student_number = temp.optInt("student_number");
                    
                    item.attend_school = temp.optInt("attend_school");
                    item.leave_school = temp.optInt("leave_school");
                    
                    
                    item.current_inschool = temp.optInt("current_inschool");
                    // The JSON key "absence_count" fills the absence_school field, both here and
                    // per class below.
                    item.absence_school = temp.optInt("absence_count");
                    JSONArray reportClassArray = temp.optJSONArray("class_rooms");
                    ArrayList <ReportClassItem> reportClassItems = new ArrayList<ReportClassItem>();
                    // The ReportClasses is stored only when class_rooms has at least one entry; a
                    // school-level summary with an empty or missing class list is dropped and the
                    // manager keeps its previous value.
                    if (reportClassArray != null && reportClassArray.length() > 0) {
                        for (int j=0; j<reportClassArray.length(); j++) {
                            // getJSONObject throws for an entry that is not an object; the catch
                            // skips only that entry, and the rest of the list is still read.
                            try {
                                JSONObject obj = reportClassArray.getJSONObject(j);
                                ReportClassItem reply = new ReportClassItem();
                                reply.class_id = obj.optLong("class_id");
                                reply.class_type = obj.optString("class_type");
                                reply.class_name = obj.optString("class_name");
                                reply.teacher_name = obj.optString("teacher_name");
                                reply.teacher_url = obj.optString("teacher_url");
                                reply.student_number = obj.optInt("student_number");
                                reply.attend_school = obj.optInt("attend_school");
                                reply.leave_school = obj.optInt("leave_school");
                                reply.absence_school = obj.optInt("absence_count");
                                reply.current_inschool = obj.optInt("current_inschool");
                                reply.sort = obj.optInt("sort");
                                reportClassItems.add(reply);
                            } catch (JSONException e) {
                                
                            }
                            
                        }
                        
                        // Classes keep the server's order; their "sort" value is stored but not
                        // used to reorder them here.
                        item.setClassitems(reportClassItems);
                        UserDataManager.getInstance().getReportManager().setReportClasses(item);
                    }
                    
                }
            }
        }
    
    
    }
    
    
    /**
     * Same result codes as pareseGetTeachersReport (-1 no data, -2 code not 0, 0 stored); each
     * entry becomes one ReportAttendence, with attendance_rate kept as a string.
     */
    public int pareseGetAttendenceReport(JSONObject json) {
        int result = -1;
        if (json != null) {
            int code = json.optInt("code", 1);
            if (code == 0) {
                JSONArray array = json.optJSONArray("target");
                if (array != null) {
                    int len = array.length();
                    for (int index=0; index<len; index++) {
                        JSONObject temp = array.optJSONObject(index);
                        if (temp != null) {
                            ReportAttendence item = new ReportAttendence();
                            item.class_type = temp.optString("class_type");
                            item.class_name = temp.optString("class_name");
                            item.attendance_rate = temp.optString("attendance_rate");
                            UserDataManager.getInstance().getReportManager().addAttendence(item);
                        }
                        
                    }
                    
                    result = 0;
                }
                
            } else {
                result = -2;
            }
            
        }
        return result;
    }
    
    /**
     * Same result codes as the other list parsers. Each entry becomes a ReportAnalyseItem, and its
     * "detail" array becomes name/value pairs.
     */
    public int pareseGetBusinessuseReport(JSONObject json) {
        int result = -1;
        if (json != null) {
            int code = json.optInt("code", 1);
            if (code == 0) {
                JSONArray array = json.optJSONArray("target");
                if (array != null) {
                    int len = array.length();
                    for (int index=0; index<len; index++) {
                        JSONObject temp = array.optJSONObject(index);
                        if (temp != null) {
                            ReportAnalyseItem item = new ReportAnalyseItem();
                            item.number = temp.optInt("number");
                            item.business_id = temp.optLong("business_id");
                            item.business_name = temp.optString("business_name");
                            item.total = temp.optInt("total");
                            
                            JSONArray detailArray = temp.optJSONArray("detail");
                            // Adds into the list the item already holds rather than a new one, so
                            // the ReportAnalyseItem must create details itself, or this add fails.
                            ArrayList <KeyValue> detailItems = item.details;
                            if (detailArray != null && detailArray.length() > 0) {
                                for (int j=0; j<detailArray.length(); j++) {
                                    // A detail entry that is not an object is skipped; the item is
                                    // still stored with whatever details were read.
                                    try {
                                        JSONObject obj = detailArray.getJSONObject(j);
                                        KeyValue detail = new KeyValue();
                                        detail.setKey(obj.optString("name"));
                                        detail.setValue(obj.optString("value"));
                                        detailItems.add(detail);
                                    } catch (JSONException e) {
                                        
                                    }
                                    
                                }
                                
                            }
                            

                            // Stored even when "detail" is missing or empty, leaving details as
                            // the item created it.
                            UserDataManager.getInstance().getReportManager().addAnalyse(item);
                        }
                        
                    }
                    
                    result = 0;
                }
                
            } else {
                result = -2;
            }
            
        }
        return result;
    }
    
    
    /**
     * Parses one page of leave messages, each with its filtered replies, appends them to the
     * report manager, then saves the new highest ID. Returns nothing, so an error code or a
     * missing target just leaves the store unchanged.
     */
    public void pareseGetParentFeed(JSONObject json) {
        if (json != null) {
            // As in pareseGetClassesReport, a missing "code" reads as 0 and counts as success.
            int code = json.optInt("code");
            if (code == 0) {
                JSONArray array = json.optJSONArray("target");
                if (array != null) {
                    int len = array.length();
                    for (int i=0; i<len; i++) {
                        JSONObject temp = array.optJSONObject(i);
                        if (temp != null) {
                            LeaveMessageItem item = new LeaveMessageItem();
                            item.content = temp.optString("content");
                            item.account_name = temp.optString("account_name");
                            item.picture_url = temp.optString("picture_url");
                            item.student_name = temp.optString("student_name");
                            item.publish_time = temp.optString("publish_time");
                            item.business_id = temp.optLong("business_id");
                            JSONArray replyArray = temp.optJSONArray("replies");
                            ArrayList <ReplyData> replysItems = new ArrayList<ReplyData>();
                            if (replyArray != null && replyArray.length() > 0) {
                                for (int j=0; j<replyArray.length(); j++) {
                                    try {
                                        JSONObject obj = replyArray.getJSONObject(j);
                                        ReplyData reply = new ReplyData();
                                        reply.setReceiver_id(obj.optLong("receiver_id"));
                                        reply.setReceiver_name(obj.optString("receiver_name"));
                                        reply.setReceiver_picture_url(obj.optString("receiver_picture_url"));
                                        reply.setSender_id(obj.optLong("sender_id"));
                                        reply.setSender_name(obj.optString("sender_name"));
                                        reply.setSender_picture_url(obj.optString("sender_picture_url"));
                                        reply.setReply_type(obj.optInt("reply_type"));
                                        reply.setContent(obj.optString("content"));
                                        reply.setReply_time(obj.optString("reply_time"));
                                        reply.setReply_id(obj.optLong("reply_id"));
                                        // Business ID and type come from the enclosing message,
                                        // not from the reply object, so every reply is tied to its
                                        // parent message.
                                        reply.setBusiness_id(temp.optLong("business_id"));
                                        reply.setBusiness_type(temp.optInt("business_type"));
                                        
                                        // only replies of type 2 are kept and counted
                                        if (reply.getReply_type() == 2) {
                                            replysItems.add(reply);
                                            item.num_of_reply ++;
                                        }
                                        
                                    } catch (JSONException e) {
                                        
                                    }
                                    
                                }
                                
                            }
                            
                            // Set even when no replies survive the filter, so the item always
                            // holds a list, possibly empty, never null from this path.
                            item.setmReplys(replysItems);
                            UserDataManager.getInstance().getReportManager().addLeaveMessage(item);
                        }
                    }
                    
                    // Runs whenever "target" is an array, even an empty one, and saves the report
                    // manager's current maximum. That is the same value getParentFeed sends as
                    // tagid for forward == 1.
                    UpdateConfigUtil.updateMaxId("MANAGER_MAIL", UserDataManager.getInstance().getReportManager().getMaxLeaveMessageID());
                }
            }
        }
        
        
    }
    
    /**
     * Same result codes as the other list parsers; each entry becomes a ReportComments whose
     * satisfaction counts are kept as the strings the server sends.
     */
    public int pareseGetCommentsReport(JSONObject json) {
        int result = -1;
        if (json != null) {
            int code = json.optInt("code", 1);
            if (code == 0) {
                JSONArray array = json.optJSONArray("target");
                if (array != null) {
                    int len = array.length();
                    for (int index=0; index<len; index++) {
                        JSONObject temp = array.optJSONObject(index);
                        if (temp != null) {
                            ReportComments item = new ReportComments();
                            item.account_id = temp.optLong("account_id");
                            item.account_name = temp.optString("account_name");
                            item.picture_url = temp.optString("picture_url");
                            item.satisfaction = temp.optString("satisfaction");
                            item.full_satisfy = temp.optString("full_satisfy");
                            item.basic_satisfy = temp.optString("basic_satisfy");
                            item.no_satisfy = temp.optString("no_satisfy");
                            UserDataManager.getInstance().getReportManager().addCommentMessage(item);
                        }
                        
                    }
                    result = 0;
                }
                
            } else {
                result = -2;
            }
            
        }
        return result;
    }
    
    
    /**
     * Returns -1 when json or target is missing, -2 when code is not 0, and 0 after appending the
     * teacher's comment entries and saving the maximum under MANAGER_POINT.
     */
    public int pareseGetSingleteacherComment(JSONObject json) {
        int result = -1;
        if (json != null) {
            int code = json.optInt("code", 1);
            if (code == 0) {
                JSONArray array = json.optJSONArray("target");
                if (array != null) {
                    int len = array.length();
                    for (int index=0; index<len; index++) {
                        JSONObject temp = array.optJSONObject(index);
                        if (temp != null) {
                            ReportCommentDetail item = new ReportCommentDetail();
                            item.teacher_name = temp.optString("teacher_name");
                            item.teacher_url = temp.optString("teacher_url");
                            item.type = temp.optString("type");
                            item.content = temp.optString("content");
                            item.account_name = temp.optString("account_name");
                            item.picture_url = temp.optString("picture_url");
                            item.student_name = temp.optString("student_name");
                            item.publish_time = temp.optString("publish_time");
                            // Read as a string here, while the feed parser reads business_id as a
                            // long.
                            item.business_id = temp.optString("business_id");
                            
                            UserDataManager.getInstance().getReportManager().addCommentDetail(item);
                        }
                        
                    }
                    
                    // Runs after the loop, even for an empty array, so the saved value is whatever
                    // getMaxReportComments returns after this batch was added.
                    UpdateConfigUtil.updateMaxId("MANAGER_POINT", UserDataManager.getInstance().getReportManager().getMaxReportComments());
                    result = 0;
                }
                
            } else {
                result = -2;
            }
            
        }
        return result;
    }
}
