/*
 * Turns server JSON responses into the app's model objects and stores them in the caches reached
 * through UserDataManager, in local database helpers and in ShareUtil storage. Most parsers share
 * one pattern: they return early on null input, check "code" for 0, walk the "target" payload and
 * build one model per element with opt* getters, so an absent field becomes 0, false or an empty
 * string. The feed parsers add each item to the DynamicContainer, usually also persist it through
 * saveToDB, and then record the container's current maximum id under a per-feed key with
 * UpdateConfigUtil.updateMaxId. That max-id step reads the container after the add loop, so it has
 * to stay after the loop to see the new items. Reply arrays are split the same way in several
 * places: reply_type 1 counts as a like (counted, joined into a comma list of names, flagged when
 * the sender is the logged-in account) and any other type becomes a comment kept in a reply list.
 */
package com.norvonix.yahei.business;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.TeacherCommunityActivity;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.config.UpdateConfigUtil;
import com.norvonix.yahei.database.AbsenceBase;
import com.norvonix.yahei.database.AlbumnBase;
import com.norvonix.yahei.database.CookCourseBase;
import com.norvonix.yahei.database.HomeWorkBase;
import com.norvonix.yahei.database.NoticeBase;
import com.norvonix.yahei.database.SchoolNewsBase;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.AbsenceItem;
import com.norvonix.yahei.model.BabyShowItem;
import com.norvonix.yahei.model.BabyWorksItem;
import com.norvonix.yahei.model.CardItem;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.ClassUsageBean;
import com.norvonix.yahei.model.CommentStudentBean;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.GrowthItem;
import com.norvonix.yahei.model.InoutItem;
import com.norvonix.yahei.model.KeyValue;
import com.norvonix.yahei.model.OlVideoItem;
import com.norvonix.yahei.model.PersonalShowItem;
import com.norvonix.yahei.model.RealtimeMessgeBean;
import com.norvonix.yahei.model.RegisterItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.SchoolNewsItem;
import com.norvonix.yahei.model.ShareInfoItem;
import com.norvonix.yahei.model.StaffInfoItem;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentUsageBean;
import com.norvonix.yahei.model.TeacherAttendanceItem;
import com.norvonix.yahei.model.TeacherItem;
import com.norvonix.yahei.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state of its own; the only field is the shared instance, so every parser works
 * against the state in UserDataManager, ShareUtil, the database helpers and UpdateConfigUtil.
 */
public class BusinessParseResponseData
{
    /**
     * Created lazily by getInstance and never cleared, so one parser object serves the whole
     * process.
     */
    private static BusinessParseResponseData sSingleton = null;

    /**
     * Synchronized so that two threads calling this together cannot both see null and each create
     * a separate instance.
     */
    public synchronized static BusinessParseResponseData getInstance()
    {
        if (null == sSingleton)
        {
            sSingleton = new BusinessParseResponseData();
        }
        return sSingleton;
    }

    /**
     * 学校详细信息
     */
    public void parseSchoolJsonObject(JSONObject json)
    {
        // Builds a School from "target" and publishes it twice: in memory through
        // UserDataManager.setSchool, then on disk through ShareUtil under the key "school".
        // Nothing changes when the response is null or its code is not 0.
        if (json == null)
        {
            return;
        }

        // The default of 1 means a response with no "code" key is treated as a failure and
        // skipped.
        int code = json.optInt("code", 1);
        if (code == 0)
        {
            School school = new School();
            JSONObject data = json.optJSONObject("target");
            school.school_id = data.optInt("school_id");
            school.school_name = data.optString("school_name");
            school.school_desc = data.optString("school_desc");
            school.logo_url = data.optString("school_logo");

            // The array of picture URLs becomes a String[] of exactly the same length, with index
            // i of the array matching element i of the JSON.
            JSONArray picArray = data.optJSONArray("picture_urls");

            int len = picArray.length();
            String[] pictures = new String[len];
            for (int i = 0; i < len; i++)
            {
                try
                {
                    // An element that getString rejects is skipped, which leaves null at that slot
                    // rather than shortening the array.
                    pictures[i] = picArray.getString(i);
                }
                catch (JSONException e)
                {
                }
            }
            school.pictures = pictures;
            // The in-memory copy is set before persisting, so an IOException from saveObject,
            // which is swallowed below, still leaves the school available for the current session.
            UserDataManager.getInstance().setSchool(school);
            try
            {
                ShareUtil.getInstance().saveObject("school", school);
            }
            catch (IOException e)
            {
            }

        }

    }

    public void parseTeacherJsonObject(JSONObject json)
    {
        // Sums the "point" value of every element of "target" and stores the total in the current
        // user's point field. For example, elements with points 3, 5 and a missing point give 3 +
        // 5 + 0 = 8.
        if (json == null)
        {
            return;
        }
        // The user object is fetched before the code check and modified in place, then handed back
        // through setUser so the manager holds the updated total.
        User user = UserDataManager.getInstance().getUser();
        int code = json.optInt("code", 1);
        if (code == 0)
        {

            JSONArray array = json.optJSONArray("target");
            int len = array.length();
            // Each value is kept per index only on its way into the running sum; the array itself
            // is not used after the loop.
            int[] pointarr = new int[len];
            int number = 0;

            for (int i = 0; i < array.length(); i++)
            {
                JSONObject obj = array.optJSONObject(i);
                pointarr[i] = obj.optInt("point");
                number = number + pointarr[i];
            }

            user.point = number;
            UserDataManager.getInstance().setUser(user);

        }

    }

    /**
     * 陪读老师的列表
     */
    public int parseTeacherlistJsonObject(JSONObject json, List<TeacherItem> temp_arr)
    {
        // Return codes are -1 for a null response or a missing "target" array, -2 for a nonzero or
        // missing code, and 0 on success. Parsed teachers are appended to the caller's list, which
        // is not cleared first.
        if (json == null)
        {
            return -1;
        }

        int code = json.optInt("code", 1);
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return -1;
            }

            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    TeacherItem item = new TeacherItem();
                    item.class_id = temp.optLong("class_id");
                    item.teacher_name = temp.optString("account_name");

                    String pUrl = temp.optString("picture_url");
                    if (pUrl != null)
                    {
                        if (!pUrl.startsWith("http://") && !pUrl.startsWith("https://"))
                        {
                            pUrl = Macro.getPictureUrl() + pUrl;
                        }
                    }
                    item.picture_url = pUrl;
                    if (item.picture_url != null && !item.picture_url.equals(""))
                    {
                        // Every "/b/" segment is swapped for "/s/", so a URL such as ".../b/p.jpg"
                        // becomes ".../s/p.jpg"; this runs after the base is prepended, so it also
                        // applies to the base part.
                        item.picture_url = pUrl.replace("/b/", "/s/");
                    }

                    item.im_id = temp.optString("im_id");
                    // teacher_id has to be filled before the self-exclusion check below, which
                    // compares it with the logged-in account id.
                    item.teacher_id = temp.optLong("account_id");
                    item.picture_id = temp.optLong("picture_id");
                    item.telephone = temp.optString("account_no");
                    item.position = temp.optString("position");
                    // 不包含当前登录的账号自己
                    if (item.teacher_id.compareTo(Long.valueOf(UserDataManager.getInstance().getUser()
                            .getAccount_id())) != 0)
                    {
                        // Only reached when the compare result is nonzero, that is, when the
                        // entry's account differs from the current user's account.
                        temp_arr.add(item);
                    }

                }

            }

        }
        else
        {
            return -2;
        }

        return 0;
    }

    /**
     * 家长的列表
     */
    public int parseGuardianlistJsonObject(JSONObject json, List<TeacherItem> temp_arr)
    {
        // Uses the same return codes as the teacher list (-1 null or no target, -2 failed code, 0
        // success) and appends to the caller's list. Each student entry can carry several parents,
        // and each parent becomes its own TeacherItem, so a student with two parents yields two
        // items.
        if (json == null)
        {
            return -1;
        }

        int code = json.optInt("code", 1);
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return -1;
            }

            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    String studentName = temp.optString("student_name");
                    JSONArray parents = temp.optJSONArray("parents");
                    // Parents are expanded per student; unlike the teacher list, no entry here is
                    // compared with the logged-in account, so every parent is appended.
                    for(int j = 0; j < parents.length(); j++) {
                        JSONObject parent = parents.optJSONObject(j);
                        TeacherItem item = new TeacherItem();
                        item.class_id = parent.optLong("class_id");
                        // The display name is the student name followed directly by the relation,
                        // with no separator: student_name "S" and relation "R" give "SR".
                        item.teacher_name = studentName + parent.optString("relation");

                        String pUrl = parent.optString("picture_url");
                        if (pUrl != null)
                        {
                            if (!pUrl.startsWith("http://") && !pUrl.startsWith("https://"))
                            {
                                pUrl = Macro.getPictureUrl() + pUrl;
                            }
                        }
                        item.picture_url = pUrl;
                        if (item.picture_url != null && !item.picture_url.equals(""))
                        {
                            item.picture_url = pUrl.replace("/b/", "/s/");
                        }

                        item.im_id = parent.optString("im_id");
                        item.teacher_id = parent.optLong("account_id");
                        item.picture_id = parent.optLong("picture_id");
                        item.telephone = parent.optString("account_no");

                        // The parent's own account name goes into the position field, the reverse
                        // of the left-guardian list below.
                        item.position = parent.optString("account_name");
                        temp_arr.add(item);
                    }
                }
            }

        }
        else
        {
            return -2;
        }

        return 0;
    }

    /**
     * 已离园家长的列表
     */
    public int parseLeftGuardianlistJsonObject(JSONObject json, List<TeacherItem> temp_arr)
    {
        // Same return codes and per-parent expansion as parseGuardianlistJsonObject, but the
        // fields are swapped: teacher_name holds the parent's account name and position holds
        // student name plus relation. class_id and im_id are not filled for these entries.
        if (json == null)
        {
            return -1;
        }

        int code = json.optInt("code", 1);
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return -1;
            }

            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    String studentName = temp.optString("student_name");
                    JSONArray parents = temp.optJSONArray("parents");
                    for(int j = 0; j < parents.length(); j++) {
                        JSONObject parent = parents.optJSONObject(j);
                        TeacherItem item = new TeacherItem();
                        item.teacher_name = parent.optString("account_name");

                        String pUrl = parent.optString("picture_url");
                        if (pUrl != null)
                        {
                            if (!pUrl.startsWith("http://") && !pUrl.startsWith("https://"))
                            {
                                pUrl = Macro.getPictureUrl() + pUrl;
                            }
                        }
                        item.picture_url = pUrl;
                        if (item.picture_url != null && !item.picture_url.equals(""))
                        {
                            item.picture_url = pUrl.replace("/b/", "/s/");
                        }

                        item.teacher_id = parent.optLong("account_id");
                        item.picture_id = parent.optLong("picture_id");
                        item.telephone = parent.optString("account_no");
                        // Student name and relation are joined with no separator, as in the
                        // guardian list, but stored as the position.
                        item.position = studentName + parent.optString("relation");


                        temp_arr.add(item);
                    }
                }
            }

        }
        else
        {
            return -2;
        }

        return 0;
    }

    public void parseSingleStudentJsonObject(JSONObject json)
    {
        // Builds a StudentItem from "target" and makes it the current student in UserDataManager.
        // When the app role is 3 it also persists the choice: the saved "userinfo" gets this
        // student as its default target and the student is saved under "student".
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code", 1);
        if (0 == code)
        {
            StudentItem student = new StudentItem();
            JSONObject data = json.optJSONObject("target");
            student.student_id = data.optLong("student_id");
            student.student_name = data.optString("student_name");
            student.sex = data.optInt("sex");
            student.birthday = data.optString("birthday");
            student.picture_id = data.optLong("picture_id");
            student.picture_url = data.optString("picture_url");
            student.class_id = data.optLong("class_id");
            student.class_name = data.optString("class_name");
            student.school_id = data.optLong("school_id");
            student.school_name = data.optString("school_name");
            student.first_parent_id = data.optLong("first_account_id");
            student.first_parent_name = data.optString("first_account_name");
            student.first_account_no = data.optString("first_account_no");


            student.state = data.optInt("state");
            student.point_number = data.optInt("point_number");
            student.albumn_number = data.optInt("albumn_number");
            student.absence_number = data.optInt("absence_number");

            // The in-memory update happens before the storage step, so a failure while reading or
            // writing ShareUtil, swallowed below, leaves the current session using the new student
            // anyway.
            UserDataManager.getInstance().setStudentiterm(student);

            try
            {
                // Only role 3 persists a student; other roles keep the student in memory only.
                if (Macro.getCurrentAppRole() == 3)
                {
                    User user = (User) ShareUtil.getInstance()
                            .getObject("userinfo");
                    // The stored user is read back, updated and written again, so the default
                    // target survives restarts together with the saved student.
                    user.default_target_id = student.student_id;
                    ShareUtil.getInstance().saveObject("userinfo", user);
                    ShareUtil.getInstance().saveObject("student", student);
                }

            }
            catch (Exception e)
            {

            }

        }

    }

    public StudentItem parseSingleStudentInfoJsonObject(JSONObject json)
    {
        // Parses the same student fields as parseSingleStudentJsonObject but only returns the
        // object and leaves all shared state alone. The result is null for a null response or for
        // a failed or missing code.
        StudentItem student = null;
        if (json == null)
        {
            return student;
        }

        int code = json.optInt("code", 1);
        if (0 == code)
        {
            student = new StudentItem();
            JSONObject data = json.optJSONObject("target");
            student.student_id = data.optLong("student_id");
            student.student_name = data.optString("student_name");
            student.sex = data.optInt("sex");
            student.birthday = data.optString("birthday");
            student.picture_id = data.optLong("picture_id");
            student.picture_url = data.optString("picture_url");
            student.class_id = data.optLong("class_id");
            student.class_name = data.optString("class_name");
            student.school_id = data.optLong("school_id");
            student.school_name = data.optString("school_name");
            student.first_parent_id = data.optLong("first_account_id");
            student.first_parent_name = data.optString("first_account_name");
            student.first_account_no = data.optString("first_account_no");


            student.state = data.optInt("state");
            student.point_number = data.optInt("point_number");
            student.albumn_number = data.optInt("albumn_number");
            student.absence_number = data.optInt("absence_number");


        }
        return student;
    }

    public List<StudentItem> parseMultiStudentJsonObject(JSONObject json)
    {
        // Returns a list that is empty, never null, for a null response, a failed code or a
        // missing "target"; otherwise it holds one StudentItem per object element, in array order.
        List<StudentItem> temp = new ArrayList<StudentItem>();
        if (json == null)
        {
            return temp;
        }

        // Here optInt without a default returns 0 when "code" is missing, so a response without a
        // code is parsed as a success.
        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return temp;
            }

            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject data = array.optJSONObject(i);
                // Elements that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (data != null)
                {
                    StudentItem student = new StudentItem();
                    student.student_id = data.optLong("student_id");
                    student.student_name = data.optString("student_name");
                    student.sex = data.optInt("sex");
                    student.birthday = data.optString("birthday");
                    student.picture_id = data.optLong("picture_id");
                    student.picture_url = data.optString("picture_url");
                    student.class_id = data.optLong("class_id");
                    student.class_name = data.optString("class_name");
                    student.school_id = data.optLong("school_id");
                    student.school_name = data.optString("school_name");
                    student.first_parent_id = data.optLong("first_account_id");
                    student.first_parent_name = data
                            .optString("first_account_name");
                    student.first_account_no = data.optString("first_account_no");


                    student.state = data.optInt("state");
                    student.point_number = data.optInt("point_number");
                    student.albumn_number = data.optInt("albumn_number");
                    student.absence_number = data.optInt("absence_number");
                    temp.add(student);

                }

            }

        }
        return temp;

    }

    /**
     * 班级详细信息
     */
    public void parseClassInfosJsonObject(JSONObject json)
    {
        // Builds the current ClassItem from "target", stores it in UserDataManager and saves it
        // under "class". For app role 2 it also sets the saved user's default target to this
        // class, the class-side counterpart of the role 3 student step.
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code", 1);
        if (0 == code)
        {
            JSONObject target = json.optJSONObject("target");
            ClassItem item = new ClassItem();
            item.class_id = target.optLong("class_id");
            item.class_name = target.optString("class_name");
            item.class_type = target.optInt("class_type");
            item.class_state = target.optInt("class_state");
            // school_id is read as a string here, while the student parsers read it as a long.
            item.school_id = target.optString("school_id");

            UserDataManager.getInstance().setClassiterm(item);

            try
            {
                // The class is saved for every role; only the userinfo update below depends on
                // role 2, and any failure in either step is swallowed.
                ShareUtil.getInstance().saveObject("class", item);
                if (Macro.getCurrentAppRole() == 2)
                {
                    User user = (User) ShareUtil.getInstance()
                            .getObject("userinfo");
                    user.default_target_id = item.class_id;
                    ShareUtil.getInstance().saveObject("userinfo", user);
                }

            }
            catch (Exception e)
            {

            }

        }

    }

    /**
     * 负责家长端学生学校班级详细信息
     */
    public List<ClassItem> parseMulityClassInfosJsonObject(JSONObject json)
    {
        // Returns one ClassItem per object element, including the per-class counts; the list is
        // empty, not null, on a null response, a failed code or a missing "target". A missing code
        // counts as success because optInt defaults to 0.
        List<ClassItem> temp = new ArrayList<ClassItem>();
        if (json == null)
        {
            return temp;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return temp;
            }
            int len = array.length();

            for (int i = 0; i < len; i++)
            {
                JSONObject temop = array.optJSONObject(i);
                if (temop != null)
                {

                    ClassItem singleclass = new ClassItem();
                    singleclass.class_id = temop.optLong("class_id");
                    singleclass.class_name = temop.optString("class_name");
                    singleclass.class_type = temop.optInt("class_type");
                    singleclass.class_state = temop.optInt("class_state");
                    singleclass.school_id = temop.optString("school_id");
                    singleclass.student_number = temop.optInt("student_number");
                    singleclass.teacher_number = temop.optInt("teacher_number");
                    singleclass.absence_count = temop.optInt("absence_count");
                    singleclass.attend_school = temop.optInt("attend_school");
                    temp.add(singleclass);
                }

            }

        }
        return temp;

    }

    public void parseTeacherAttendancesObject(JSONObject json)
    {

        // Replaces the container's teacher attendance data with the entries in "target". The clear
        // runs only after a successful code and a present array, so a failed response keeps the
        // previous data, while a successful one with an empty array leaves it empty.
        if (json == null)
        {
            return;
        }
        int code = json.optInt("code", 1);
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }
            // Clearing before the loop makes the call a full replacement rather than an append.
            UserDataManager.getInstance().getDynamicContainer().clearTeacherAttendanceData();
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    TeacherAttendanceItem item = new TeacherAttendanceItem();
                    item.teacherId = temp.optLong("teacher_id");
                    item.teacherName = temp.optString("teacher_name");
                    item.picUrl = temp.optString("pic_url");
                    item.workTime = temp.optString("work_time");
                    item.workState = temp.optInt("work_state");
                    item.offWorkTime = temp.optString("off_work_time");
                    item.offWorkState = temp.optInt("off_work_state");
                    UserDataManager.getInstance().getDynamicContainer().addTeacherAttendanceData(
                            item);
                }
            }
        }

    }

    /**
     * 通知
     */
    public void parseNoticeJsonObject(JSONObject json, boolean refresh)
    {
        // Turns notices into DynamicItems of type 3, saves each one through saveToDB (NoticeBase)
        // and adds it to the container, then records the container's highest cached notice id
        // under "CLASS_NOTICE".
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    DynamicItem item = new DynamicItem();
                    // Notices get a fixed placeholder drawable as their picture id.
                    item.picid = R.drawable.default_tangle;
                    item.title = temp.optString("title");

                    item.business_type = temp.optInt("type");
                    item.content = temp.optString("content");
                    item.publisher_id = temp.optLong("account_id");
                    item.publisher_name = temp.optString("account_name");
                    item.head_url = temp.optString("account_url");
                    item.publish_time = temp.optString("publish_time");
                    JSONArray classarrayurls = temp
                            .optJSONArray("picture_urls");
                    // Picture URLs are concatenated with a comma after each one, so ["a","b"]
                    // becomes "a,b," and an empty array becomes "".
                    String classpicURLS = new String();
                    for (int j = 0; j < classarrayurls.length(); j++)
                    {
                        try
                        {
                            // An element that getString rejects is left out of the joined string.
                            String surl = classarrayurls.getString(j) + ",";
                            classpicURLS = classpicURLS + surl;
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    item.picurls = classpicURLS;

                    // business_id becomes the message id, which is the value the max-id
                    // bookkeeping below is based on.
                    item.message_id = temp.optLong("business_id");

                    // Type 3 is what selects NoticeBase in saveToDB and the notice slot in
                    // addDynamicItem, so both calls must receive the same number.
                    item.type = 3;
                    item.number = 1;
                    saveToDB(item, 3);
                    UserDataManager.getInstance().getDynamicContainer()
                            .addDynamicItem(item, 3);

                }

            }

            // Runs after the loop so the stored maximum takes in every notice added by this
            // response.
            UpdateConfigUtil.updateMaxId("CLASS_NOTICE", UserDataManager.getInstance()
                    .getDynamicContainer().getMaxCacheTongzhi());

        }

    }
    public void parseSchoolNewsJsonObject(JSONObject json, boolean refresh)
    {
        // Adds each school news entry to the container and then to SchoolNewsBase, then records
        // the container's highest news id under "SCHOOL_NEWS". Only object elements of "target"
        // are read.
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    SchoolNewsItem item = new SchoolNewsItem();
                    item.setTitle(temp.optString("name"));
                    item.setTime(temp.optString("publish_time"));
                    item.setCoverUrl(temp.optString("cover_url"));
                    item.setLinkUrl(temp.optString("link_url"));
                    item.setBusinessId(temp.optLong("business_id"));
                    // Here the container gets the item before the database does, the reverse of
                    // the feeds that go through saveToDB.
                    UserDataManager.getInstance().getDynamicContainer().addSchoolNews(item);
                    saveNewsToDB(item);
                }
            }

            UpdateConfigUtil.updateMaxId("SCHOOL_NEWS", UserDataManager.getInstance()
                    .getDynamicContainer().getMaxSchoolNews());
        }
    }

    /**
     * 相册
     */
    public void parseAlbumnJsonObject(JSONObject json, boolean refresh)
    {
        // Turns album entries into DynamicItems of type 8: picture URLs are joined into content
        // and video URLs into videoUrls, each with a trailing comma per entry. Replies are then
        // split into likes and comments before the item joins the container, and "BABY_ALBUMN"
        // records the highest cached album id.
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    DynamicItem item = new DynamicItem();
                    item.title = temp.optString("title");
                    item.publisher_id = temp.optLong("account_id");
                    item.type = 8;
                    item.message_id = temp.optLong("business_id");
                    item.publish_time = temp.optString("publish_time");
                    JSONArray classarrayurls = temp
                            .optJSONArray("picture_urls");
                    String classpicURLS = new String();
                    for (int j = 0; j < classarrayurls.length(); j++)
                    {
                        try
                        {
                            String surl = classarrayurls.getString(j) + ",";
                            classpicURLS = classpicURLS + surl;
                        }
                        catch (JSONException e)
                        {
                        }
                    }

                    // For albums the joined picture list goes into content, not picurls as in
                    // notices and homework.
                    item.content = classpicURLS;

                    JSONArray videoarrayurls = temp.optJSONArray("video_urls");
                    String videoURLS = new String();
                    for (int j = 0; j < videoarrayurls.length(); j++)
                    {
                        try
                        {
                            String surl = videoarrayurls.getString(j) + ",";
                            videoURLS = videoURLS + surl;
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    item.videoUrls = videoURLS;

                    item.referenceid = temp.optLong("reference_id");
                    item.business_type = temp.optInt("type");
                    item.publisher_name = temp.optString("account_name");
                    item.number = 1;
                    item.head_url = temp.optString("account_url");

                    // saveToDB runs before the replies are read, so at that moment the like and
                    // reply fields of the item are still at their defaults.
                    saveToDB(item, 8);

                    JSONArray replayjarray = temp.optJSONArray("replies");
                    ArrayList<ReplyData> mReply = new ArrayList<ReplyData>();
                    // With no "replies" array, or an empty one, the counters and liker names keep
                    // their defaults and the item gets an empty reply list below.
                    if (replayjarray != null)
                    {
                        if (replayjarray.length() > 0)
                        {
                            int numberlike = 0;
                            int numberreply = 0;
                            String goodusername = "";
                            for (int j = 0; j < replayjarray.length(); j++)
                            {
                                try
                                {
                                    JSONObject obj = replayjarray.getJSONObject(j);
                                    ReplyData reply = new ReplyData();
                                    reply.setReceiver_id(obj
                                            .optLong("receiver_id"));
                                    reply.setReceiver_name(obj
                                            .optString("receiver_name"));
                                    reply.setReceiver_picture_url(obj
                                            .optString("receiver_picture_url"));
                                    reply.setSender_id(obj.optLong("sender_id"));
                                    reply.setSender_name(obj
                                            .optString("sender_name"));
                                    reply.setSender_picture_url(obj
                                            .optString("sender_picture_url"));
                                    reply.setReply_type(obj.optInt("reply_type"));
                                    reply.setContent(obj.optString("content"));
                                    reply.setReply_time(obj
                                            .optString("reply_time"));
                                    reply.setReply_id(obj.optLong("reply_id"));
                                    // Business id and type for each reply come from the album
                                    // entry, not from the reply; note that the type is read from
                                    // the key "business_type" while the item's own type above
                                    // comes from "type".
                                    reply.setBusiness_id(temp
                                            .optLong("business_id"));
                                    reply.setBusiness_type(temp
                                            .optInt("business_type"));

                                    // 类型 1 为点赞，其余为评论
                                    if (1 == reply.getReply_type())
                                    {
                                        // Example: reply types [1, 2, 1] from senders X, Y, Z give
                                        // num_of_like 2, name_of_like "X,Z", num_of_reply 1, and
                                        // only Y's reply in the list.
                                        numberlike++;

                                        // islike becomes true when any like in the array was sent
                                        // by the logged-in account; it is never reset to false
                                        // here.
                                        if (reply.getSender_id().compareTo(
                                                Long.valueOf(UserDataManager.getInstance().getUser()
                                                        .account_id)) == 0)
                                        {
                                            item.islike = true;
                                        }

                                        // The first name is stored without a leading comma; later
                                        // names are appended after a comma.
                                        if (goodusername.equals(""))
                                        {
                                            goodusername = reply.getSender_name();
                                        }
                                        else
                                        {
                                            goodusername = goodusername + ","
                                                    + reply.getSender_name();
                                        }
                                    }
                                    else
                                    {
                                        // Only comments are kept as ReplyData objects; likes
                                        // survive only as the count, the flag and the name list.
                                        numberreply++;
                                        mReply.add(reply);
                                    }
                                }
                                catch (JSONException e)
                                {
                                }

                            }
                            item.name_of_like = goodusername;
                            item.num_of_like = numberlike;
                            item.num_of_reply = numberreply;
                        }

                    }

                    // Set even when there were no replies, so each parsed album item carries a
                    // list rather than null.
                    item.setmReplys(mReply);

                    UserDataManager.getInstance().getDynamicContainer()
                            .addDynamicItem(item, 8);

                }

            }

            UpdateConfigUtil.updateMaxId("BABY_ALBUMN", UserDataManager.getInstance()
                    .getDynamicContainer().getMaxAlbumn());

        }

    }

    /**
     * 班级相册（空间）
     */
    public void parseSpaceJsonObject(JSONObject json, boolean refresh)
    {
        // Parses class space entries the same way as albums but as type 7, saving through
        // AlbumnBase and adding under type 7. Unlike the album parser, the "CLASS_SPACE" maximum
        // is written inside the loop after each item, so a response with no object elements writes
        // nothing.
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }

            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    DynamicItem item = new DynamicItem();
                    item.message_id = temp.optLong("business_id");
                    item.title = temp.optString("title");
                    item.business_type = temp.optInt("type");
                    item.referenceid = temp.optLong("reference_id");
                    item.publisher_id = temp.optLong("account_id");
                    item.publisher_name = temp.optString("account_name");
                    item.head_url = temp.optString("account_url");
                    // Type 7 routes this item to AlbumnBase in saveToDB and to the space slot of
                    // the container.
                    item.type = 7;
                    item.publish_time = temp.optString("publish_time");
                    JSONArray arrayurls = temp.optJSONArray("picture_urls");
                    String picURLS = new String();
                    for (int j = 0; j < arrayurls.length(); j++)
                    {
                        try
                        {
                            String surl = arrayurls.getString(j) + ",";
                            picURLS = picURLS + surl;
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    item.content = picURLS;

                    JSONArray videoarrayurls = temp.optJSONArray("video_urls");
                    String videoURLS = new String();
                    for (int j = 0; j < videoarrayurls.length(); j++)
                    {
                        try
                        {
                            String surl = videoarrayurls.getString(j) + ",";
                            videoURLS = videoURLS + surl;
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    item.videoUrls = videoURLS;

                    item.number = 1;

                    saveToDB(item, 7);
                    JSONArray replayjarray = temp.optJSONArray("replies");
                    ArrayList<ReplyData> mReply = new ArrayList<ReplyData>();
                    if (replayjarray != null)
                    {
                        if (replayjarray.length() > 0)
                        {
                            int numberlike = 0;
                            int numberreply = 0;
                            String goodusername = "";
                            for (int j = 0; j < replayjarray.length(); j++)
                            {
                                try
                                {
                                    JSONObject obj = replayjarray.getJSONObject(j);
                                    ReplyData reply = new ReplyData();
                                    reply.setReceiver_id(obj
                                            .optLong("receiver_id"));
                                    reply.setReceiver_name(obj
                                            .optString("receiver_name"));
                                    reply.setReceiver_picture_url(obj
                                            .optString("receiver_picture_url"));
                                    reply.setSender_id(obj.optLong("sender_id"));
                                    reply.setSender_name(obj
                                            .optString("sender_name"));
                                    reply.setSender_picture_url(obj
                                            .optString("sender_picture_url"));
                                    reply.setReply_type(obj.optInt("reply_type"));
                                    reply.setContent(obj.optString("content"));
                                    reply.setReply_time(obj
                                            .optString("reply_time"));
                                    reply.setReply_id(obj.optLong("reply_id"));
                                    reply.setBusiness_id(temp
                                            .optLong("business_id"));
                                    reply.setBusiness_type(temp
                                            .optInt("business_type"));

                                    // Same like/comment split as the album parser: type 1 counts
                                    // as a like, anything else is stored as a comment.
                                    if (1 == reply.getReply_type())
                                    {
                                        numberlike++;
                                        if (reply.getSender_id().compareTo(
                                                Long.valueOf(UserDataManager.getInstance().getUser()
                                                        .account_id)) == 0)
                                        {
                                            item.islike = true;
                                        }

                                        if (goodusername.equals(""))
                                        {
                                            goodusername = reply.getSender_name();
                                        }
                                        else
                                        {
                                            goodusername = goodusername + ","
                                                    + reply.getSender_name();
                                        }
                                    }
                                    else
                                    {
                                        numberreply++;
                                        mReply.add(reply);
                                    }
                                }
                                catch (JSONException e)
                                {
                                }

                            }
                            item.name_of_like = goodusername;
                            item.num_of_like = numberlike;
                            item.num_of_reply = numberreply;
                        }

                    }

                    item.setmReplys(mReply);
                    UserDataManager.getInstance().getDynamicContainer()
                            .addDynamicItem(item, 7);

                    // Called once per item, each time reading the container's current space
                    // maximum after that item was added.
                    UpdateConfigUtil.updateMaxId("CLASS_SPACE", UserDataManager.getInstance()
                            .getDynamicContainer().getMaxSpace());

                }

            }

        }

    }

    /**
     * 食谱
     */
    public void parseCookJsonObject(JSONObject json, boolean refresh)
    {
        // Cook entries become DynamicItems whose type and business_type are both fixed to 6,
        // whatever the payload holds. Each is saved through CookCourseBase and added to the
        // container, then "SCHOOL_COOK" records the highest cached id.
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }

            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    DynamicItem item = new DynamicItem();
                    item.message_id = temp.optLong("business_id");
                    item.content = temp.optString("content");
                    item.title = temp.optString("title");
                    item.publish_time = temp.optString("publish_time");
                    item.publisher_id = temp.optLong("account_id");

                    item.publisher_name = temp.optString("account_name");
                    item.head_url = temp.optString("account_url");
                    item.business_type = 6;
                    item.type = 6;
                    // begin_date and end_date are kept as the raw strings from the payload.
                    item.begin_time = temp.optString("begin_date");
                    item.end_time = temp.optString("end_date");
                    item.number = 1;
                    saveToDB(item, 6);

                    UserDataManager.getInstance().getDynamicContainer()
                            .addDynamicItem(item, 6);
                }
            }

            UpdateConfigUtil.updateMaxId("SCHOOL_COOK", UserDataManager.getInstance()
                    .getDynamicContainer().getMaxCookData());

        }

    }

    public void parseCookReplayJsonObject(JSONObject json, boolean refresh)
    {
        // Fills the container's shared cook reply list. The list is fetched before any check, but
        // it is only cleared on a successful code, so a null or failed response keeps the old
        // replies.
        List<ReplyData> replys = UserDataManager.getInstance().getDynamicContainer()
                .getCookReplysList();

        if (json == null)
        {
            return;
        }

        int code = json.optInt("code", 1);

        if (0 == code)
        {

            JSONArray array = json.optJSONArray("target");
            // The clear happens before the array check, so a successful response without "target"
            // empties the list and adds nothing.
            replys.clear();
            if (array == null)
            {
                return;
            }
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);

                if (temp != null)
                {
                    ReplyData reply = new ReplyData();

                    // Cook replies use the creator_* keys for the sender and res_urls for attached
                    // pictures, unlike the sender_* keys of the other reply parsers.
                    reply.setSender_id(temp.optLong("creator_id"));
                    reply.setSender_name(temp.optString("creator_name"));
                    reply.setSender_picture_url(temp.optString("creator_avatar"));
                    reply.setContent(temp.optString("content"));
                    reply.setReply_time(temp.optString("reply_time"));
                    reply.setReply_pic_urls(temp.optString("res_urls"));
                    reply.setReply_id(temp.optLong("reply_id"));

                    replys.add(reply);

                }
            }

        }
    }

    /**
     * 课程
     */
    public void parseCourseJsonObject(JSONObject json, boolean refresh)
    {
        // Course plans become DynamicItems with type and business_type fixed to 5, saved through
        // the same CookCourseBase as cook entries, then "CLASS_PLAN" records the highest cached
        // course id.
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    DynamicItem item = new DynamicItem();
                    item.message_id = temp.optLong("business_id");
                    item.title = temp.optString("title");
                    item.content = temp.optString("content");
                    item.publish_time = temp.optString("publish_time");
                    item.publisher_name = temp.optString("account_name");
                    item.head_url = temp.optString("account_url");
                    item.publisher_id = temp.optLong("account_id");
                    // Type 5 and type 6 both reach CookCourseBase in saveToDB, so course and cook
                    // items share one database helper.
                    item.type = 5;
                    item.business_type = 5;
                    item.begin_time = temp.optString("begin_date");
                    item.end_time = temp.optString("end_date");
                    item.number = 1;
                    saveToDB(item, 5);
                    UserDataManager.getInstance().getDynamicContainer()
                            .addDynamicItem(item, 5);
                }
            }

            UpdateConfigUtil.updateMaxId("CLASS_PLAN", UserDataManager.getInstance()
                    .getDynamicContainer().getMaxCourseData());

        }
    }

    /**
     * 请假
     */
    public void parseAbsenceJsonObject(JSONObject json, boolean refresh)
    {
        // Absence requests become AbsenceItems in the container's absence data; this method does
        // not write them to a database. After the loop the data is sorted once and "CLASS_ABSENCE"
        // records the highest cached absence id.
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    AbsenceItem absenceitem = new AbsenceItem();
                    absenceitem.message_id = temp.optLong("business_id");
                    // The teacher id is read from "teacherid" without an underscore, while other
                    // keys in the same object use underscores.
                    absenceitem.teacherid = temp.optLong("teacherid");
                    absenceitem.teachername = temp.optString("teacher_name");
                    absenceitem.classid = temp.optLong("class_id");
                    absenceitem.studentid = temp.optLong("student_id");

                    absenceitem.studentName = temp.optString("student_name");
                    absenceitem.headUrl = temp.optString("student_url");

                    absenceitem.parentid = temp.optString("parentid");
                    absenceitem.publish_time = temp.optString("publish_time");
                    absenceitem.begin_time = temp.optString("begin_date");
                    absenceitem.end_time = temp.optString("end_date");
                    absenceitem.reason = temp.optString("reason");
                    absenceitem.type = temp.optInt("type");
                    absenceitem.state = temp.optInt("state");
                    absenceitem.guardianname = temp.optString("guardianname");

                    UserDataManager.getInstance().getDynamicContainer()
                            .addAbsenceData(absenceitem);

                }
            }
            // Sorting runs once after all additions rather than per insert, so the order is the
            // container's sort order, not the server's.
            UserDataManager.getInstance().getDynamicContainer().getAbsenceData().sort();
            UpdateConfigUtil.updateMaxId("CLASS_ABSENCE", UserDataManager.getInstance()
                    .getDynamicContainer().getMaxCacheAbsence());
        }
    }

    /**
     * 分享
     */
    public void parseShareJsonObject(JSONObject json, int previous_view)
    {
        // Picks the target list from previous_view: 3 selects the container's general share list
        // and TeacherCommunityActivity.TAB_BABY selects the parent share list. The literal 3 is
        // tested first, so it wins if both match. Items are appended without clearing and the list
        // is then sorted with ShareInfoItem's natural order.
        List<ShareInfoItem> temp_arr = null;
        if (previous_view == 3)
        {
            temp_arr = UserDataManager.getInstance().getDynamicContainer().getShareInfoAllData();
        }
        else if (previous_view == TeacherCommunityActivity.TAB_BABY)
        {
            temp_arr = UserDataManager.getInstance().getDynamicContainer()
                    .getparentShareInfoAllData();
        }

        if (json == null)
        {
            return;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }

            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    ShareInfoItem share = new ShareInfoItem();
                    share.messageid = temp.optLong("business_id");
                    share.title = temp.optString("title");
                    share.picUrl = temp.optString("pic_url");
                    share.type = temp.optInt("type");
                    share.content = temp.optString("content");
                    share.publishTime = temp.optString("publish_time");
                    share.contentUrl = temp.optString("content_url");

                    temp_arr.add(share);
                }

            }
            // Sorting after the loop means the chosen list ends in comparator order, including
            // items from earlier calls.
            Collections.sort(temp_arr);
        }
    }

    /**
     * 作业
     */
    public void parseHomeWorkJsonObject(JSONObject json, boolean refresh)
    {
        // Homework entries become DynamicItems of type 9 with the class id as reference, picture
        // URLs joined into picurls, saved through HomeWorkBase and added to the container, then
        // "CLASS_HOMEWORK" records the highest cached homework id.
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    DynamicItem item = new DynamicItem();
                    item.message_id = temp.optLong("business_id");
                    item.title = temp.optString("title");
                    item.content = temp.optString("content");
                    item.publisher_id = temp.optLong("account_id");
                    item.publisher_name = temp.optString("account_name");
                    item.head_url = temp.optString("account_url");
                    // A fixed homework drawable is used as the picture id for every entry.
                    item.picid = R.drawable.class_homework;
                    JSONArray classarrayurls = temp
                            .optJSONArray("picture_urls");
                    String classpicURLS = new String();
                    for (int j = 0; j < classarrayurls.length(); j++)
                    {
                        try
                        {
                            String surl = classarrayurls.getString(j) + ",";
                            classpicURLS = classpicURLS + surl;
                        }
                        catch (JSONException e)
                        {
                        }
                    }

                    item.picurls = classpicURLS;
                    item.type = 9;
                    item.business_type = 9;
                    // referenceid holds the class id here, while albums and spaces take it from
                    // "reference_id".
                    item.referenceid = temp.optLong("class_id");
                    item.publish_time = temp.optString("publish_time");
                    item.number = 1;

                    saveToDB(item, 9);
                    UserDataManager.getInstance().getDynamicContainer()
                            .addDynamicItem(item, 9);
                }
            }

            UpdateConfigUtil.updateMaxId("CLASS_HOMEWORK", UserDataManager.getInstance()
                    .getDynamicContainer().getMaxCacheHomework());
        }
    }

    /**
     * 点评
     */
    public void parsePointJsonObject(JSONObject json, boolean fresh)
    {
        // Turns student comments into CommentStudentBeans with their name/value subitems and the
        // usual like/comment split of replies, adds each to the container with addPoint, then
        // records "BABY_POINT". These items are not written to a database here.
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    CommentStudentBean item = new CommentStudentBean();
                    item.title = temp.optString("title");
                    item.accountName = temp.optString("account_name");
                    item.commentid = temp.optLong("business_id");
                    item.createDate = temp.optString("publish_time");
                    item.content = temp.optString("content");
                    item.accountUrl = temp.optString("account_url");
                    item.student_name = temp.optString("student_name");
                    item.pic_url = temp.optString("pic_url");
                    JSONArray subitems = temp.optJSONArray("subitems");

                    ArrayList<KeyValue> mSubitem = new ArrayList<KeyValue>();
                    if (subitems != null)
                    {
                        if (subitems.length() > 0)
                        {

                            // Subitems keep their array order; an element that getJSONObject
                            // rejects is skipped without stopping the loop.
                            for (int j = 0; j < subitems.length(); j++)
                            {
                                try
                                {
                                    JSONObject obj = subitems.getJSONObject(j);
                                    KeyValue subitem = new KeyValue();
                                    // Each subitem maps "name" to key and "value" to value, both
                                    // kept as strings.
                                    subitem.key = obj.optString("name");
                                    subitem.value = obj.optString("value");
                                    mSubitem.add(subitem);
                                }
                                catch (JSONException e)
                                {
                                }

                            }
                        }
                    }

                    item.setSubitems(mSubitem);

                    JSONArray replayjarray = temp.optJSONArray("replies");
                    ArrayList<ReplyData> mReply = new ArrayList<ReplyData>();
                    if (replayjarray != null)
                    {
                        if (replayjarray.length() > 0)
                        {
                            int numberlike = 0;
                            int numberreply = 0;
                            String goodusername = "";
                            for (int j = 0; j < replayjarray.length(); j++)
                            {
                                try
                                {
                                    JSONObject obj = replayjarray.getJSONObject(j);
                                    ReplyData reply = new ReplyData();
                                    reply.setReceiver_id(obj
                                            .optLong("receiver_id"));
                                    reply.setReceiver_name(obj
                                            .optString("receiver_name"));
                                    reply.setReceiver_picture_url(obj
                                            .optString("receiver_picture_url"));
                                    reply.setSender_id(obj.optLong("sender_id"));
                                    reply.setSender_name(obj
                                            .optString("sender_name"));
                                    reply.setSender_picture_url(obj
                                            .optString("sender_picture_url"));
                                    reply.setReply_type(obj.optInt("reply_type"));
                                    reply.setContent(obj.optString("content"));
                                    reply.setReply_time(obj
                                            .optString("reply_time"));
                                    reply.setReply_id(obj.optLong("reply_id"));
                                    reply.setBusiness_id(temp
                                            .optLong("business_id"));
                                    reply.setBusiness_type(temp
                                            .optInt("business_type"));

                                    // Same rule as the feeds: reply_type 1 is a like and is not
                                    // added to the reply list.
                                    if (1 == reply.getReply_type())
                                    {
                                        numberlike++;
                                        if (reply.getSender_id().compareTo(
                                                Long.valueOf(UserDataManager.getInstance().getUser()
                                                        .account_id)) == 0)
                                        {
                                            item.islike = true;
                                        }

                                        if (goodusername.equals(""))
                                        {
                                            goodusername = reply.getSender_name();
                                        }
                                        else
                                        {
                                            goodusername = goodusername + ","
                                                    + reply.getSender_name();
                                        }
                                    }
                                    else
                                    {
                                        numberreply++;
                                        mReply.add(reply);
                                    }

                                }
                                catch (JSONException e)
                                {
                                }
                            }
                            item.name_of_like = goodusername;
                            item.num_of_like = numberlike;
                            item.num_of_reply = numberreply;
                        }
                    }
                    item.setReplies(mReply);

                    UserDataManager.getInstance().getDynamicContainer().addPoint(item);
                }
            }

            UpdateConfigUtil.updateMaxId("BABY_POINT", UserDataManager.getInstance()
                    .getDynamicContainer().getMaxPoint());
        }
    }

    public void pareseLatestMessage(JSONObject json)
    {
        // The account id is read before the null check, so this method needs a logged-in user even
        // when it receives no data.
        Long userid = UserDataManager.getInstance().getUser().account_id;
        if (null == json)
        {
            return;
        }

        int code = json.optInt("code", 1);
        if (code == 0)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }

            // Each message is stored with state 0 and the current user as receiver, converted by
            // transMessageToDynamic and added to the dynamic manager's map.
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject data = array.optJSONObject(i);

                RealtimeMessgeBean item = new RealtimeMessgeBean();
                item.business_id = data.optLong("business_id");
                item.content = data.optString("content");
                item.send_time = data.optString("send_time");
                item.sender_id = data.optLong("sender_id");
                item.sender_name = data.optString("sender_name");
                item.sender_url = data.optString("sender_url");
                item.state = 0;
                item.receiver_id = userid;
                UserDataManager.getInstance().getDynamicManager()
                        .addDynamicMap(transMessageToDynamic(item));
                // The stored "PUB_MSG" id only moves upward: with a stored 40 and messages 38, 45
                // and 42, it becomes 45 and stays there.
                if (item.business_id.compareTo(UpdateConfigUtil.getMaxId("PUB_MSG")) > 0)
                {
                    UpdateConfigUtil.updateMaxId("PUB_MSG", item.business_id);
                }
            }
        }

    }

    private DynamicItem transMessageToDynamic(RealtimeMessgeBean symess)
    {
        // Maps a real-time message to a DynamicItem of type 1017 with a default head picture, the
        // sender as both title and reference, and a shortened preview in contentAlias.
        DynamicItem dynamic = new DynamicItem();
        dynamic.message_id = symess.business_id;
        dynamic.picid = R.drawable.default_head;
        dynamic.publish_time = symess.send_time;
        dynamic.referenceid = symess.sender_id;
        dynamic.publisher_name = symess.sender_name;
        dynamic.title = symess.sender_name;
        dynamic.content = symess.content;
        // Content shorter than 15 characters is used whole; 15 or more keeps the first 15 and adds
        // "..", so a 20-character text becomes 17 characters and an exactly 15-character text
        // gains ".." after all 15.
        if (symess.content.length() < 15)
        {
            dynamic.contentAlias = symess.content;
        }
        else
        {
            dynamic.contentAlias = symess.content.substring(0, 15) + "..";
        }
        dynamic.head_url = symess.sender_url;
        dynamic.state = 0;
        dynamic.number = 1;

        // The sender id is narrowed to int for business_type; ids beyond the int range wrap under
        // Java's long-to-int conversion.
        dynamic.business_type = symess.sender_id.intValue();
        dynamic.type = 1017;
        return dynamic;
    }

    /**
     * 老师端单个学生出入园查询
     */
    public void pareseSingleStudentSininout(JSONObject root, boolean refresh)
    {
        // Appends one single student's in/out records to the container's list, hands the same list
        // back with setStuInOutItemList, sorts it and records "BABY_INOUT". Earlier records in the
        // list are kept, since nothing here clears it.
        if (root == null)
        {
            return;
        }

        int code = root.optInt("code");
        if (0 == code)
        {
            JSONArray array = root.optJSONArray("target");
            if (array == null)
            {
                return;
            }

            int len = array.length();
            List<InoutItem> stuInOutList = UserDataManager.getInstance().getDynamicContainer()
                    .getSingleStuInOutList();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    InoutItem item = new InoutItem();
                    item.message_id = temp.optLong("business_id");
                    item.teacher_name = temp.optString("teacher_name");
                    item.student_name = temp.optString("student_name");
                    item.sign_time = temp.optString("sign_time");
                    // The parent name is read from the key "Parent_name" with a capital P, so a
                    // lowercase key would not match.
                    item.parent_name = temp.optString("Parent_name");
                    item.type = temp.optInt("type");
                    item.attendPic = temp.optString("picture_url");
                    item.description = temp.optString("description");
                    stuInOutList.add(item);
                }
            }
            // The list set back is the same instance fetched above, so the container's sort works
            // on the combined old and new records.
            UserDataManager.getInstance().getDynamicContainer().setStuInOutItemList(stuInOutList);
            UserDataManager.getInstance().getDynamicContainer().sortInout();
            UpdateConfigUtil.updateMaxId("BABY_INOUT", UserDataManager.getInstance()
                    .getDynamicContainer().getMaxCacheInout());
        }
    }

    // 按类型保存到对应的数据库
    public void saveToDB(DynamicItem item, int type)
    {
        // Routes a DynamicItem to its database helper by type: 3 to NoticeBase, 5 and 6 to
        // CookCourseBase, 7 and 8 to AlbumnBase, 9 to HomeWorkBase. Any other type is ignored, and
        // a new helper object is created for each call.
        switch (type)
        {
        case 3:
        {
            NoticeBase dataBase = new NoticeBase();
            dataBase.save(item);
        }
            break;

        case 5:
        {
            CookCourseBase dataBase = new CookCourseBase();

            dataBase.save(item);
        }
            break;
        case 6:
        {
            CookCourseBase dataBase = new CookCourseBase();

            dataBase.save(item);
        }
            break;
        case 9:
        {
            HomeWorkBase dataBase = new HomeWorkBase();
            dataBase.save(item);
        }
            break;

        case 8:
        {
            AlbumnBase dataBase = new AlbumnBase();
            dataBase.save(item);
        }
            break;

        case 7:
        {
            AlbumnBase dataBase = new AlbumnBase();

            dataBase.save(item);
        }
            break;

        default:
            break;
        }
    }

    public void saveAbsenceToDB(AbsenceItem item, int type)
    {
        // Writes one absence through AbsenceBase.saveDynamic on a fresh helper.
        AbsenceBase dataBase = new AbsenceBase();
        dataBase.saveDynamic(item);
    }

    public void saveNewsToDB(SchoolNewsItem item) {
        // Writes one news item through a fresh SchoolNewsBase.
        SchoolNewsBase dataBase = new SchoolNewsBase();
        dataBase.save(item);
    }


    /**
     * 解析学生列表
     */
    public List<StudentItem> parseInoutStudentJsonObject(JSONObject json) {
        // Returns the students of "target" with normalized picture URLs; the list is empty, not
        // null, for a null response, a failed or missing code, or a missing array.
        List<StudentItem> temp = new ArrayList<StudentItem>();
        if (json == null) {
            return temp;
        }
        int code = json.optInt("code", 1);
        if (0 == code) {
            JSONArray array = json.optJSONArray("target");

            if (array == null) {
                return temp;
            }
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject temop = array.optJSONObject(i);
                if (temop != null) {
                    StudentItem item = new StudentItem();
                    item.student_id = temop.optLong("student_id");
                    item.student_name = temop.optString("student_name");
                    item.sex = temop.optInt("sex");
                    item.birthday = temop.optString("birthday");
                    String pUrl = temop.optString("picture_url");
                    if(pUrl!=null){
                        // Relative picture paths get the Macro base URL; absolute http and https
                        // URLs stay unchanged before the "/b/" to "/s/" swap below.
                        if (!pUrl.startsWith("http://") && !pUrl.startsWith("https://")) {
    						pUrl = Macro.getPictureUrl() + pUrl;
    					}
                    }
                    item.picture_url = pUrl;
                    if (pUrl != null && !pUrl.equals("")) {
                        item.picture_url = pUrl.replace("/b/", "/s/");
                    }
                    item.picture_id = temop.optLong("picture_id");
                    item.class_id = temop.optLong("class_id");
                    item.school_id = temop.optLong("school_id");
                    // The parent id comes from "first_parent_id" here, while the other student
                    // parsers read "first_account_id".
                    item.first_parent_id = temop.optLong("first_parent_id");
                    item.first_account_no = temop.optString("first_account_no");
                    item.first_parent_name = temop.optString("first_account_name");

                    item.state = temop.optInt("state");
                    // optBoolean gives false when "is_vip" is absent.
                    item.is_vip = temop.optBoolean("is_vip");
                    item.health_time = temop.optString("health_time");
                    item.health_number = temop.optInt("health_number");
                    item.point_number = temop.optInt("point_number");
                    item.albumn_number = temop.optInt("albumn_number");
                    item.albumn_time = temop.optString("albumn_time");
                    item.point_time = temop.optString("point_time");
                    // 遇到重复的学生即停止解析
                    if(temp.contains(item)){
                        return temp;
                    }
                    temp.add(item);

                }

            }

        }
        return temp;

    }
    public List<StaffInfoItem> parseStaffInfoJsonObject(JSONObject json) {
        // Returns one StaffInfoItem per object element of "target", with an empty list for a null
        // response, a failed or missing code, or no array.
        List<StaffInfoItem> temp = new ArrayList<StaffInfoItem>();
        if (json == null) {
            return temp;
        }
        int code = json.optInt("code", 1);
        if (0 == code) {
            JSONArray array = json.optJSONArray("target");

            if (array == null) {
                return temp;
            }
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject temop = array.optJSONObject(i);
                if (temop != null) {
                    StaffInfoItem item = new StaffInfoItem();
                    item.name = temop.optString("name");
                    item.portraitUrl = temop.optString("portrait_url");
                    item.linkUrl = temop.optString("link_url");
                    // Portrait URLs get the "/b/" to "/s/" swap but no base prefix; a missing
                    // portrait_url is "" from optString and stays "".
                    item.portraitUrl = item.portraitUrl.replace("/b/", "/s/");
                    temp.add(item);

                }

            }

        }
        return temp;
    }

    public List<ReplyData> parseSingleReplyJsonObject(JSONObject json)
    {
        // Returns every reply in "target" and also merges replies of business type 10006 into the
        // cached album item with the same business id. A null response takes the empty branch and
        // returns the empty list; replies whose album is not cached are only returned.
        List<ReplyData> replys = new ArrayList<ReplyData>();
        if (json == null)
        {
        }
        else
        {
            int code = json.optInt("code", 1);
            if (0 == code)
            {
                JSONArray array = json.optJSONArray("target");
                if (array == null)
                {
                    return replys;
                }
                int len = array.length();
                for (int i = 0; i < len; i++)
                {
                    JSONObject temp = array.optJSONObject(i);
                    if (temp != null)
                    {

                        ReplyData reply = new ReplyData();
                        reply.setReceiver_id(temp.optLong("receiver_id"));
                        reply.setReceiver_name(temp.optString("receiver_name"));
                        reply.setReceiver_picture_url(temp
                                .optString("receiver_picture_url"));
                        reply.setSender_id(temp.optLong("sender_id"));
                        reply.setSender_name(temp.optString("sender_name"));
                        reply.setSender_picture_url(temp.optString("sender_picture_url"));
                        reply.setReply_type(temp.optInt("reply_type"));
                        reply.setContent(temp.optString("content"));
                        reply.setReply_time(temp.optString("reply_time"));
                        reply.setReply_id(temp.optLong("reply_id"));
                        reply.setBusiness_id(temp.optLong("business_id"));
                        reply.setBusiness_type(temp.optInt("business_type"));

                        replys.add(reply);

                        // The business type comes from the reply object's own field here, unlike
                        // the feed parsers, which take it from the parent entry.
                        switch (reply.getBusiness_type())
                        {
                        case 10006:
                        {
                            DynamicItem data = UserDataManager.getInstance()
                                    .getDynamicContainer()
                                    .getAlbumnDynamicByMsgid(reply.getBusiness_id());
                            if (data != null)
                            {
                                // The reply list is created when missing so the comment branch
                                // below can add to it.
                                if (data.getmReplys() == null)
                                {
                                    ArrayList<ReplyData> replaydata = new ArrayList<ReplyData>();
                                    data.setmReplys(replaydata);
                                }

                                if (reply.getReply_type() == 1)
                                {
                                    // A like raises the cached count by one per reply parsed, so
                                    // feeding the same reply twice counts it twice.
                                    data.num_of_like++;
                                    if (reply.getSender_id().compareTo(
                                            Long.valueOf(UserDataManager.getInstance().getUser()
                                                    .account_id)) == 0)
                                    {
                                        data.islike = true;
                                    }
                                    // Liker names are appended, comma-separated, to whatever the
                                    // cached item already holds; only a null or empty value starts
                                    // a new list.
                                    if (data.name_of_like == null || data.name_of_like.equals(""))
                                    {
                                        data.name_of_like = reply.getSender_name();
                                    }
                                    else
                                    {
                                        data.name_of_like = data.name_of_like + ","
                                                + reply.getSender_name();
                                    }
                                }
                                else
                                {
                                    // Comments raise num_of_reply and are appended to the cached
                                    // item's reply list in the order received.
                                    data.num_of_reply++;
                                    data.getmReplys().add(reply);
                                }
                            }
                        }

                            break;
                        default:
                            break;

                        }
                    }

                }

            }

        }
        return replys;
    }

    public List<ReplyData> parseSingleReplyJsonObject(JSONObject json, boolean isspace)
    {
        // Same as the single-argument version, except that isspace chooses where business type
        // 10006 replies are merged: the cached class space item when true, the cached album item
        // when false.
        List<ReplyData> replys = new ArrayList<ReplyData>();
        if (json == null)
        {
        }
        else
        {
            int code = json.optInt("code", 1);
            if (0 == code)
            {
                JSONArray array = json.optJSONArray("target");
                if (array == null)
                {
                    return replys;
                }
                int len = array.length();
                for (int i = 0; i < len; i++)
                {
                    JSONObject temp = array.optJSONObject(i);
                    if (temp != null)
                    {

                        ReplyData reply = new ReplyData();
                        reply.setReceiver_id(temp.optLong("receiver_id"));
                        reply.setReceiver_name(temp.optString("receiver_name"));
                        reply.setReceiver_picture_url(temp
                                .optString("receiver_picture_url"));
                        reply.setSender_id(temp.optLong("sender_id"));
                        reply.setSender_name(temp.optString("sender_name"));
                        reply.setSender_picture_url(temp.optString("sender_picture_url"));
                        reply.setReply_type(temp.optInt("reply_type"));
                        reply.setContent(temp.optString("content"));
                        reply.setReply_time(temp.optString("reply_time"));
                        reply.setReply_id(temp.optLong("reply_id"));
                        reply.setBusiness_id(temp.optLong("business_id"));
                        reply.setBusiness_type(temp.optInt("business_type"));

                        replys.add(reply);

                        switch (reply.getBusiness_type())
                        {
                        case 10006:
                        {
                            DynamicItem data;

                            // The two caches are looked up by the same business id, so the flag
                            // alone decides which item takes the like or comment.
                            if (isspace)
                            {

                                data = UserDataManager.getInstance().getDynamicContainer()
                                        .getSpaceDynamicByMsgid(reply.getBusiness_id());

                            }
                            else
                            {
                                data = UserDataManager.getInstance().getDynamicContainer()
                                        .getAlbumnDynamicByMsgid(reply.getBusiness_id());
                            }

                            if (data != null)
                            {
                                if (data.getmReplys() == null)
                                {
                                    ArrayList<ReplyData> replaydata = new ArrayList<ReplyData>();
                                    data.setmReplys(replaydata);
                                }

                                if (reply.getReply_type() == 1)
                                {
                                    data.num_of_like++;
                                    if (reply.getSender_id().compareTo(
                                            Long.valueOf(UserDataManager.getInstance().getUser()
                                                    .account_id)) == 0)
                                    {
                                        data.islike = true;
                                    }
                                    // A null or empty name list starts with the sender's name;
                                    // otherwise the name is appended after a comma.
                                    if (data.name_of_like == null || data.name_of_like.equals(""))
                                    {
                                        data.name_of_like = reply.getSender_name();
                                    }
                                    else
                                    {
                                        data.name_of_like = data.name_of_like + ","
                                                + reply.getSender_name();

                                    }
                                }
                                else
                                {
                                    data.num_of_reply++;
                                    data.getmReplys().add(reply);
                                }
                            }
                        }

                            break;
                        default:
                            break;

                        }
                    }

                }

            }

        }
        return replys;
    }

    /**
     * 成长历程
     */
    public void parseGrowupJsonObject(JSONObject json, boolean refresh)
    {
        // Parses growth records with album rules (type 8, pictures joined into content, saved
        // through AlbumnBase, added under type 8), so they share the album slot of the container.
        // Likes are counted and flag islike but no liker names are built, and no max id is
        // recorded.
        if (json == null)
        {
            return;
        }

        int code = json.optInt("code");
        if (0 == code)
        {
            JSONArray array = json.optJSONArray("target");
            if (array == null)
            {
                return;
            }
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null)
                {
                    DynamicItem item = new DynamicItem();
                    item.title = temp.optString("title");
                    item.publisher_id = temp.optLong("account_id");
                    item.type = 8;
                    item.message_id = temp.optLong("business_id");
                    item.publish_time = temp.optString("publish_time");
                    JSONArray classarrayurls = temp
                            .optJSONArray("picture_urls");
                    String classpicURLS = new String();
                    for (int j = 0; j < classarrayurls.length(); j++)
                    {
                        try
                        {
                            String surl = classarrayurls.getString(j) + ",";
                            classpicURLS = classpicURLS + surl;
                        }
                        catch (JSONException e)
                        {
                        }
                    }

                    item.content = classpicURLS;

                    item.referenceid = temp.optLong("reference_id");
                    item.business_type = temp.optInt("type");
                    item.publisher_name = temp.optString("account_name");
                    item.number = 1;
                    item.head_url = temp.optString("account_url");

                    // Type 8 sends these growth items to AlbumnBase, the same helper as albums.
                    saveToDB(item, 8);

                    JSONArray replayjarray = temp.optJSONArray("replies");
                    ArrayList<ReplyData> mReply = new ArrayList<ReplyData>();
                    if (replayjarray != null)
                    {
                        if (replayjarray.length() > 0)
                        {
                            int numberlike = 0;
                            int numberreply = 0;

                            for (int j = 0; j < replayjarray.length(); j++)
                            {
                                try
                                {
                                    JSONObject obj = replayjarray.getJSONObject(j);
                                    ReplyData reply = new ReplyData();
                                    reply.setReceiver_id(obj
                                            .optLong("receiver_id"));
                                    reply.setReceiver_name(obj
                                            .optString("receiver_name"));
                                    reply.setReceiver_picture_url(obj
                                            .optString("receiver_picture_url"));
                                    reply.setSender_id(obj.optLong("sender_id"));
                                    reply.setSender_name(obj
                                            .optString("sender_name"));
                                    reply.setSender_picture_url(obj
                                            .optString("sender_picture_url"));
                                    reply.setReply_type(obj.optInt("reply_type"));
                                    reply.setContent(obj.optString("content"));
                                    reply.setReply_time(obj
                                            .optString("reply_time"));
                                    reply.setReply_id(obj.optLong("reply_id"));
                                    reply.setBusiness_id(temp
                                            .optLong("business_id"));
                                    reply.setBusiness_type(temp
                                            .optInt("business_type"));

                                    // Only the count and the islike flag come from likes here;
                                    // name_of_like keeps its default.
                                    if (1 == reply.getReply_type())
                                    {
                                        numberlike++;
                                        if (reply.getSender_id().compareTo(
                                                Long.valueOf(UserDataManager.getInstance().getUser()
                                                        .account_id)) == 0)
                                        {
                                            item.islike = true;
                                        }
                                    }
                                    else
                                    {
                                        numberreply++;
                                        mReply.add(reply);
                                    }
                                }
                                catch (JSONException e)
                                {
                                }

                            }
                            item.num_of_like = numberlike;
                            item.num_of_reply = numberreply;
                        }
                    }
                    item.setmReplys(mReply);
                    UserDataManager.getInstance().getDynamicContainer()
                            .addDynamicItem(item, 8);
                }
            }
        }
    }

    public void parseTeacherCommunityData(JSONArray array, int flag)
    {
        // Takes the entry array directly, with no code check: flag 6 selects the container's
        // school shares, flag 7 its home shares. Items are parsed with the album rules but kept
        // only in memory, with no database or max-id step.
        List<DynamicItem> temp_arr = null;
        if (flag == 6)
        {
            temp_arr = UserDataManager.getInstance().getDynamicContainer().getSchoolShares();
        }
        else if (flag == 7)
        {
            temp_arr = UserDataManager.getInstance().getDynamicContainer().getHomeShares();
        }

        if (array == null)
        {
            return;
        }
        int len = array.length();
        for (int i = 0; i < len; i++)
        {
            JSONObject temp = array.optJSONObject(i);
            if (temp != null)
            {
                DynamicItem item = new DynamicItem();
                item.title = temp.optString("title");
                item.publisher_id = temp.optLong("account_id");
                // Type 8 is set although these items only enter the share lists and never go
                // through saveToDB.
                item.type = 8;
                item.message_id = temp.optLong("business_id");
                item.publish_time = temp.optString("publish_time");
                JSONArray classarrayurls = temp.optJSONArray("picture_urls");
                String classpicURLS = new String();
                for (int j = 0; j < classarrayurls.length(); j++)
                {
                    try
                    {
                        String surl = classarrayurls.getString(j) + ",";
                        classpicURLS = classpicURLS + surl;
                    }
                    catch (JSONException e)
                    {
                    }
                }

                item.content = classpicURLS;
                JSONArray videoarrayurls = temp.optJSONArray("video_urls");

                String videoURLS = new String();
                for (int j = 0; j < videoarrayurls.length(); j++)
                {
                    try
                    {
                        String surl = videoarrayurls.getString(j) + ",";
                        videoURLS = videoURLS + surl;
                    }
                    catch (JSONException e)
                    {
                    }
                }
                item.videoUrls = videoURLS;
                item.referenceid = temp.optLong("reference_id");
                item.business_type = temp.optInt("type");
                item.publisher_name = temp.optString("account_name");
                item.number = 1;
                item.head_url = temp.optString("account_url");

                JSONArray replayjarray = temp.optJSONArray("replies");
                ArrayList<ReplyData> mReply = new ArrayList<ReplyData>();
                if (replayjarray != null)
                {
                    if (replayjarray.length() > 0)
                    {
                        int numberlike = 0;
                        int numberreply = 0;
                        String goodusername = "";
                        for (int j = 0; j < replayjarray.length(); j++)
                        {
                            try
                            {
                                JSONObject obj = replayjarray.getJSONObject(j);
                                ReplyData reply = new ReplyData();
                                reply.setReceiver_id(obj.optLong("receiver_id"));
                                reply.setReceiver_name(obj
                                        .optString("receiver_name"));
                                reply.setReceiver_picture_url(obj
                                        .optString("receiver_picture_url"));
                                reply.setSender_id(obj.optLong("sender_id"));
                                reply.setSender_name(obj.optString("sender_name"));
                                reply.setSender_picture_url(obj
                                        .optString("sender_picture_url"));
                                reply.setReply_type(obj.optInt("reply_type"));
                                reply.setContent(obj.optString("content"));
                                reply.setReply_time(obj.optString("reply_time"));
                                reply.setReply_id(obj.optLong("reply_id"));
                                reply.setBusiness_id(temp.optLong("business_id"));
                                reply.setBusiness_type(temp.optInt("business_type"));

                                if (1 == reply.getReply_type())
                                {
                                    numberlike++;

                                    if (reply.getSender_id().compareTo(
                                            Long.valueOf(UserDataManager.getInstance().getUser()
                                                    .account_id)) == 0)
                                    {
                                        item.islike = true;
                                    }

                                    if (goodusername.equals(""))
                                    {
                                        goodusername = reply.getSender_name();
                                    }
                                    else
                                    {
                                        goodusername = goodusername + "," + reply.getSender_name();
                                    }
                                }
                                else
                                {
                                    numberreply++;
                                    mReply.add(reply);
                                }

                            }
                            catch (JSONException e)
                            {
                            }
                        }

                        item.name_of_like = goodusername;
                        item.num_of_like = numberlike;
                        item.num_of_reply = numberreply;
                    }

                }

                item.setmReplys(mReply);
                temp_arr.add(item);
                // The chosen list is re-sorted after every append, so it stays in comparator order
                // throughout the loop.
                Collections.sort(temp_arr);

            }
        }
    }

    public void parseOlVideoList(JSONObject root)
    {
        // Replaces the container's online video list with the entries of "target". getJSONArray
        // throws when the key is missing or not an array, which leaves jarr null, so the previous
        // list survives a missing target.
        if (root == null)
        {
            return;
        }
        int code = root.optInt("code", 1);
        if (0 == code)
        {
            JSONArray jarr = null;
            try
            {
                jarr = root.getJSONArray("target");
            }
            catch (JSONException e)
            {
            }
            if (jarr != null)
            {
                // Clearing only once an array is present turns a good response into a full
                // replacement.
                UserDataManager.getInstance().getDynamicContainer().clearOlVideo();
                for (int i = 0; i < jarr.length(); i++)
                {
                    OlVideoItem ovi = null;
                    try
                    {
                        ovi = new OlVideoItem();
                        JSONObject jo = jarr.getJSONObject(i);
                        String videoId = jo.optString("videoid");
                        String videoName = jo.optString("videoname");
                        String videoLoc = jo.optString("videolocation");
                        String config = jo.optString("config");
                        String account = jo.optString("account_no");
                        String pwd = jo.optString("account_pwd");
                        // The two hk_* values default to "" when absent, and channel_no defaults
                        // to 1 rather than 0.
                        String hkToken = jo.optString("hk_accesstoken", "");
                        String hkSerialNum = jo.optString("hk_deviceserial", "");
                        int channel_no = jo.optInt("channel_no", 1);
                        ovi.setHkToken(hkToken);
                        ovi.setHkSerialNum(hkSerialNum);
                        ovi.setVideoId(videoId);
                        ovi.setVideoName(videoName);
                        ovi.setVideoLoc(videoLoc);
                        ovi.setConfig(config);
                        // account_no and account_pwd are copied into the item's log_account and
                        // log_pwd fields as plain strings.
                        ovi.setLog_account(account);
                        ovi.setLog_pwd(pwd);
                        ovi.setChannelNo(channel_no);
                        // An element that getJSONObject rejects is skipped, so only valid entries
                        // reach the container.
                        UserDataManager.getInstance().getDynamicContainer().addOlVideoItem(ovi);
                    }
                    catch (JSONException e)
                    {
                    }
                }
            }
        }
    }
    
    /**
     * 长高和称重的数据
     */
    public List<GrowthItem> parseHealthList(JSONObject root)
    {
        // Returns the growth measurements of "target" and stores the same list in the container,
        // then records "BABY_HEALTH". Only a null response skips the storing; a failed code stores
        // an empty list over the previous items.
        List<GrowthItem> items = new ArrayList<GrowthItem>();
        if (root == null)
        {
            return items;
        }
        int code = root.optInt("code", 1);
        if (0 == code)
        {
            JSONArray jarr = null;
            try
            {
                jarr = root.getJSONArray("target");
            }
            catch (JSONException e)
            {
            }
            if (jarr != null)
            {
                for (int i = 0; i < jarr.length(); i++)
                {
                    GrowthItem growth = null;
                    try
                    {
                        growth = new GrowthItem();
                        JSONObject jo = jarr.getJSONObject(i);
                        growth.growth_id = jo.optLong("growth_id");
                        // optDouble returns NaN when stature or weight is absent or not numeric,
                        // so callers see NaN rather than 0.
                        growth.stature = jo.optDouble("stature");
                        growth.weight = jo.optDouble("weight");
                        growth.operator_name = jo.optString("operator_name");
                        growth.operator_type = jo.optString("operator_type");
                        growth.growth_time = jo.optString("growth_time");

                        items.add(growth);
                    }
                    catch (JSONException e)
                    {
                    }
                }
            }
        }
        // Reached for any non-null response, so the container's growth items always match the list
        // returned to the caller.
        UserDataManager.getInstance().getDynamicContainer().setGrowItems(items);

        UpdateConfigUtil.updateMaxId("BABY_HEALTH", UserDataManager.getInstance()
                .getDynamicContainer().getMaxGrows());
        return items;
    }
    
    public ClassUsageBean parseUsageList(JSONObject root)
    {
        // Builds a ClassUsageBean with the used percentage, the counts and one StudentUsageBean
        // per entry of "student_array". A null response returns an empty bean without storing it;
        // every other response stores the bean in the container.
        ClassUsageBean usage = new ClassUsageBean();
        List<StudentUsageBean> stuBeans = new ArrayList<StudentUsageBean>();
        if (root == null)
        {
            return usage;
        }
        int code = root.optInt("code", 1);
        if (0 == code)
        {
            JSONObject data = root.optJSONObject("target");
            if (data != null)
            {
                usage.setUsed_pct(data.optString("used_pct"));
                usage.setUsed_number(data.optInt("used_number"));
                usage.setNon_used_number(data.optInt("non_used_number"));
                JSONArray studentarrays = data.optJSONArray("student_array");
                for (int j = 0; j < studentarrays.length(); j++)
                {
                    StudentUsageBean stuUsageBean = null;
                    try
                    {
                        stuUsageBean = new StudentUsageBean();
                        JSONObject jo = studentarrays.getJSONObject(j);
                        stuUsageBean.setStudentid(jo.optLong("student_id"));
                        stuUsageBean
                                .setStudent_name(jo.optString("student_name"));
                        stuUsageBean.setPicture_url(jo.optString("picture_url"));
                        stuUsageBean.setState(jo.optInt("state"));
                        stuBeans.add(stuUsageBean);
                    }
                    catch (JSONException e)
                    {
                    }
                }
                usage.setStudentsUsages(stuBeans);
            }
            else
            {
                // A successful code with no "target" gives "0%", zero counts and an empty student
                // list instead of unset fields.
                usage.setUsed_pct("0%");
                usage.setUsed_number(0);
                usage.setNon_used_number(0);
                usage.setStudentsUsages(stuBeans);
            }
        }
        // A failed code still reaches here, so the bean stored is one with no fields set.
        UserDataManager.getInstance().getDynamicContainer().setClassUsage(usage);
        return usage;
    }
    
    /**
     * 获取学生的申请信息
     */
    public List<RegisterItem> parseApplyList(JSONObject root)
    {
        // Returns the student applications in "target". One try block wraps the whole loop, so a
        // failure at element k keeps elements 0 to k-1 and drops the rest, and a missing "target"
        // gives an empty list.
        List<RegisterItem> applys = new ArrayList<RegisterItem>();
        if(root == null)
        {
            return applys;
        }
        int code = root.optInt("code", 1);
        if (0 == code)
        {
            try
            {
                JSONArray jarr = root.getJSONArray("target");
                if(jarr != null)
                {
                    for(int i=0;i<jarr.length();i++)
                    {
                        RegisterItem register = new RegisterItem();
                        JSONObject jo = jarr.getJSONObject(i);
                        register.studentName = jo.optString("student_name");
                        register.relation = jo.optString("relation");
                        register.parent_name = jo.optString("parent_name");
                        register.regid = jo.optLong("regid");
                        register.createDate = jo.optString("create_date");
                        register.state = jo.optInt("state");
                        applys.add(register);
                    }
                }
                
            }
            catch (JSONException e)
            {
                
            }
            // Runs only for a successful code, even when parsing stopped early, so the container
            // holds whatever was parsed before "CLASS_APPLY" is recorded.
            UserDataManager.getInstance().getDynamicContainer().setStudentApplys(applys);
            UpdateConfigUtil.updateMaxId("CLASS_APPLY", UserDataManager.getInstance()
                    .getDynamicContainer().getMaxApply());
        }
        return applys;
    }

    
    public void parseCardsList(JSONObject root)
    {
        // Appends one CardItem per valid entry of "target" to the container without clearing
        // existing cards; the card id comes from business_id.
        if(root == null)
        {
            return;
        }
        int code = root.optInt("code", 1);
        if(code == 0)
        {
            JSONArray jarr = null;
            try
            {
                // A missing or non-array target throws here and leaves jarr null, so nothing is
                // added.
                jarr = root.getJSONArray("target");
            }
            catch (JSONException e)
            {
                
            }
            if(jarr != null)
            {
                for(int i=0;i<jarr.length();i++)
                {
                    CardItem card = null;
                    try
                    {
                        card = new CardItem();
                        JSONObject jo = jarr.getJSONObject(i);
                        card.card_number = jo.optString("card_number");
                        card.card_name = jo.optString("card_name");
                        card.card_state = jo.optInt("card_state");
                        card.card_id = jo.optLong("business_id");
                        card.portrait_id = jo.optLong("portrait_id");
                        card.picture_url = jo.optString("picture_url");
                        UserDataManager.getInstance().getDynamicContainer().addCardItem(card);
                    }
                    catch (JSONException e)
                    {
                        
                    }
                }
            }
        }
    }
    
    /**
     * 宝宝作品  数据
     * @param json
     */
    public void parseBabyWorksJsonObject(JSONObject json, boolean refresh) {  
    	// Adds one BabyWorksItem per object element to the container, then records the highest
    	// cached works id under "SCHOOL_WORKS". Items are not written to a database here.
    	if (json == null) {
    		return;
    	}

    	int code = json.optInt("code");
    	if (0 == code) {
    		JSONArray array = json.optJSONArray("target");
    		if (array == null) {
    			return;
    		}
    		int len = array.length();
    		for (int i = 0; i < len; i++) {
    			JSONObject temp = array.optJSONObject(i);
    			if (temp != null) {
    				BabyWorksItem item = new BabyWorksItem();
    				item.stuName = temp.optString("name");
    				item.publishTime = temp.optString("publish_time");
    				item.coverUrl = temp.optString("cover_url");
    				item.linkUrl = temp.optString("link_url");
    				item.className = temp.optString("class_name");
    				item.businessId = temp.optLong("business_id");
    				UserDataManager.getInstance().getDynamicContainer().addBabyWorks(item);
    			}
    			
    		}
    		
    		UpdateConfigUtil.updateMaxId("SCHOOL_WORKS", UserDataManager.getInstance()
    				.getDynamicContainer().getMaxCacheBabyWorks());
    	}
    	
    }
    public void parseLatestShowJsonObject(JSONObject json, boolean refresh) {  
    	// Adds each latest show as a BabyShowItem of type 10016 to the container's latest show
    	// list, without a database or max-id step.
    	if (json == null) {
    		return;
    	}
    	
    	int code = json.optInt("code");
    	if (0 == code) {
    		JSONArray array = json.optJSONArray("target");
    		if (array == null) {
    			return;
    		}
    		int len = array.length();
    		for (int i = 0; i < len; i++) {
    			JSONObject temp = array.optJSONObject(i);
    			if (temp != null) {
    				BabyShowItem item = new BabyShowItem();
    				item.studentId = temp.optLong("student_id");
    				item.mediaUrl = temp.optString("media_url");
    				item.picUrl = temp.optString("picture_url");
    				item.showName = temp.optString("show_name");
    				item.playNum = temp.optInt("play_count");
    				item.praiseNum = temp.optInt("praise_count");
    				item.businessId = temp.optLong("business_id");
    				item.bgUrl = temp.optString("bg_img_url");
    				item.time = temp.optString("publish_time");
    				item.publisherName = temp.optString("publish_name");
    				item.type = 10016;
    				UserDataManager.getInstance().getDynamicContainer().addLatestShow(item);
    			}
    			
    		}
    	}
    	
    }
    public void parseRealLatestShowJsonObject(JSONObject json, boolean refresh) {  
    	// Reads the same fields as parseLatestShowJsonObject but adds to the container through
    	// addSingleLatestShow instead of addLatestShow.
    	if (json == null) {
    		return;
    	}
    	
    	int code = json.optInt("code");
    	if (0 == code) {
    		JSONArray array = json.optJSONArray("target");
    		if (array == null) {
    			return;
    		}
    		int len = array.length();
    		for (int i = 0; i < len; i++) {
    			JSONObject temp = array.optJSONObject(i);
    			if (temp != null) {
    				BabyShowItem item = new BabyShowItem();
    				item.mediaUrl = temp.optString("media_url");
    				item.picUrl = temp.optString("picture_url");
    				item.showName = temp.optString("show_name");
    				item.playNum = temp.optInt("play_count");
    				item.praiseNum = temp.optInt("praise_count");
    				item.studentId = temp.optLong("student_id");
    				item.businessId = temp.optLong("business_id");
    				item.bgUrl = temp.optString("bg_img_url");
    				item.time = temp.optString("publish_time");
    				item.publisherName = temp.optString("publish_name");
    				item.type = 10016;
    				UserDataManager.getInstance().getDynamicContainer().addSingleLatestShow(item);
    			}
    			
    		}
    	}
    	
    }
    public void parseParadiseResJsonObject(JSONObject json, boolean refresh) {  
    	// Adds paradise resources to the same latest show list as parseLatestShowJsonObject,
    	// marked with type 10015 so they can be told apart from type 10016 shows. The show name
    	// comes from "media_name" and the publisher from "reference", and no student id,
    	// background or time is set.
    	if (json == null) {
    		return;
    	}
    	
    	int code = json.optInt("code");
    	if (0 == code) {
    		JSONArray array = json.optJSONArray("target");
    		if (array == null) {
    			return;
    		}
    		int len = array.length();
    		for (int i = 0; i < len; i++) {
    			JSONObject temp = array.optJSONObject(i);
    			if (temp != null) {
    				BabyShowItem item = new BabyShowItem();
    				item.mediaUrl = temp.optString("media_url");
    				item.picUrl = temp.optString("picture_url");
    				item.showName = temp.optString("media_name");
    				item.playNum = temp.optInt("play_count");
    				item.praiseNum = temp.optInt("praise_count");
    				item.businessId = temp.optLong("business_id");
    				item.publisherName = temp.optString("reference");
    				item.type = 10015;
    				UserDataManager.getInstance().getDynamicContainer().addLatestShow(item);
    			}
    			
    		}
    	}
    	
    }
    public List<PersonalShowItem> parsePersonalShowJsonObject(JSONObject json) {  
    	// Flattens day groups into one list: each element of "target" carries a publish_time and a
    	// "shows" array, and each show becomes a PersonalShowItem. The list is empty, not null,
    	// for a null response, a failed code or no target.
    	List<PersonalShowItem> lst = new ArrayList<PersonalShowItem>();
    	if (json == null) {
    		return lst;
    	}
    	
    	int code = json.optInt("code");
    	if (0 == code) {
    		JSONArray array = json.optJSONArray("target");
    		if (array == null) {
    			return lst;
    		}
    		int len = array.length();
    		for (int i = 0; i < len; i++) {
    			JSONObject temp = array.optJSONObject(i);
    			if (temp != null) {
    				// replaceAll removes any whitespace followed by "00:00:00", so "YYYY-MM-DD
    				// 00:00:00" becomes "YYYY-MM-DD"; other times of day are kept in the string.
    				String date = temp.optString("publish_time").replaceAll("\\s00:00:00", "");
    				JSONArray itemArr = temp.optJSONArray("shows");
    				if(itemArr != null) {
    					for(int j=0;j<itemArr.length();j++) {
    						PersonalShowItem item = new PersonalShowItem();
    						JSONObject show = itemArr.optJSONObject(j);
    						// 每天的第一条作品带上日期，日期拆成年月和日两部分
    						if (j == 0) {
    							item.isFirst = true;
    							// The split uses the last dash: "YYYY-MM-DD" gives publishDate
    							// "YYYY-MM" and publishDay "DD", and only the first show of each
    							// day carries these fields.
    							int index = date.lastIndexOf("-");
    							item.publishDate = date.substring(0, index);
    							item.publishDay = date.substring(index + 1);
    						}
    						// A missing business_id becomes -1 here, unlike the 0 that the other
    						// parsers get from optLong.
    						item.businessId = show.optLong("business_id", -1L);
    						item.showName = show.optString("show_name");
    						item.playNum = show.optInt("play_count");
    						item.praiseNum = show.optInt("praise_count");
    						item.mediaUrl = show.optString("media_url");
    						item.bgUrl = show.optString("bg_img_url");
    						lst.add(item);
    					}
    				}
    			}
    			
    		}
    	}
    	return lst;
    }
}
