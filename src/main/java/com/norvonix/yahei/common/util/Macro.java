/*
 * Holds app-wide constants and mutable globals: message codes passed between components, lifecycle
 * and alert-type codes, screen metrics, session values and the server endpoint strings. Server
 * addresses come from a properties resource that getApiUrl loads lazily into the shared pro cache,
 * and getPictureUrl and getConfigUrl read that same cache. Most endpoint fields are built by
 * appending a path to the api.url value. They are built once, during class initialization and in
 * declaration order, so editing the config later does not change them. Role and multi-target
 * checks read the current state held by UserDataManager.
 */
package com.norvonix.yahei.common.util;

import android.app.Activity;

import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 该类主要存放比较全局性的宏定义
 *
 */
public class Macro {

    /**
     * 错误代码相关
     */
    public static final int MSG_CLOSE_PROGRESS = 0x108;
    /**
     * Every hexadecimal message code in this class is a distinct value, so a receiver can dispatch
     * on them in one switch without two meanings colliding.
     */
    public static final int MSG_SHOW_PROGRESS = 0x107;

    public static final int MSG_CONN_CONNECTED = 0x106;
    public static final int MSG_CONN_DISCONNECTED = 0x105;

    public static final int MSG_LIVE_MESSAGE_NEW = 0x118;
    public static final int MSG_MESSAGE_NEW = 0x117;
    public static final int MSG_CLASS_NEW = 0x116;
    public static final int MSG_DYNAMIC_NEW = 0x115;

    /**
     * These two codes, 0x122 and 0x123, sit outside the 0x101 to 0x118 range used by the other
     * message codes.
     */
    public static final int MSG_REQUEST_CODE = 0x122;
    public static final int MSG_DELETE_CODE = 0x123;


    public static final int HTTP_FILE_SUCCESS = 0x113; //文件下载JSON处理成功
    public static final int FILE_NOT_FOUND = 0x109;
    public static final int HTTP_FILE_FAILED = 0x114; //文件下载JSON处理失败

    public static final int HTTP_JSON_SUCCESS = 0x110; //JSON请求处理成功
    public static final int HTTP_JSON_EXCEPTION = 0x111;//json 异常

    /**
     * The image and network codes take the lowest values, 0x101 to 0x104, and do not overlap the
     * JSON and file codes above.
     */
    public static final int THUMBNAIL_NOTFOUND = 0x104;
    public static final int HTTP_IMAGE_SUCCESS = 0x101;
    public static final int REFRESH_CODE = 0x102;
    public static final int NETWORK_ERROR = 0x103;

    public static final int PHOTO_OBTAIN_SUCCESS = 0x112; //从摄像机或者本地获取照片成功

    //提醒声音和震动类型
    public static final int WARN_TYPE_NONE = 0;
    /**
     * The alert types are mutually exclusive codes from 0 to 2, with 0 meaning neither sound nor
     * vibration.
     */
    public static final int WARN_TYPE_VOICE = 1;
    public static final int WARN_TYPE_VIBRATE = 2;

    /**
     * Screen metrics start at 0 by 0 with a density of 1.5. Code that reads them before anything
     * assigns real values gets these placeholders.
     */
    public static String mode = "";
    public static int width = 0;
    public static int height = 0;
    public static float density = 1.5f;

    /**
     * topAct, userAgent and token are plain mutable statics shared by every caller in the process.
     * A null or empty value means nothing has been stored yet.
     */
    public static Activity topAct = null;
    public static String userAgent = "";
    public static String token = "";

    /**
     * 全局状态变量
     */
    public static boolean isRead = true;
    /**
     * These flags live only in memory, so they return to read and type 0 whenever the process
     * starts again.
     */
    public static int msgType = 0;

    /**
     * Stays false until some caller sets it; nothing in this class detects vibrator support.
     */
    public static boolean supportVibrator = false;

    /**
     * The leading zero makes these octal literals. All are below 8, so they equal 1 to 7 in
     * decimal, but a value written as 08 or 09 would not compile.
     */
    public static final int ONCREATE				=  01;
    public static final int ONSTART					=  02;
    public static final int ONRESTART				=  03;
    public static final int ONRESUME				=  04;
    public static final int ONPAUSE					=  05;
    public static final int ONSTOP					=  06;
    public static final int ONDESTROY				=  07;

    //appkey
    public static final String APPKEY = "YOUR_APP_KEY";
    public static final String SECRET = "YOUR_APP_SECRET";

    //应用域名
public static final String DEFAULT_WEBURL = "http://www.kindergarten-portal.example";

    //配置文件路径及其内容
    private static String configFilePath = "/assets/config.properties";
    /**
     * Shared cache for the three config getters; whichever of them runs first fills it. It has no
     * initializer, so static initialization does not reset it to null after the URL fields below
     * have loaded it.
     */
    private static Properties pro;

    /**
     * Loads the properties only when pro is still null, then returns the api.url entry. The URL
     * fields call this once each during class initialization, so in practice the file is read on
     * the first call only.
     */
    public static String getApiUrl() {
        if (pro == null) {
            pro = new Properties();
            try {
                // The leading slash in configFilePath makes the lookup start at the classpath root
                // rather than this class's package.
                InputStream in = Macro.class.getResourceAsStream(configFilePath);
                try {
                    pro.load(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            } catch (IOException e) {
                // A failed read is only printed. pro is already non-null, so no later call retries
                // the load, and every key lookup returns null or whatever was read before the
                // failure.
                e.printStackTrace();
            }
        }
        // Returns null when the file has no api.url entry.
        return pro.getProperty("api.url");
    }

    /**
     * Shares the lazy load with getApiUrl: whichever runs first fills pro, and the other reuses
     * it. Returns the picture.url entry, or null if it is absent.
     */
    public static String getPictureUrl() {
        if (pro == null) {
            pro = new Properties();
            try {
                pro.load(Macro.class.getResourceAsStream(configFilePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return pro.getProperty("picture.url");
    }

    /** Reads an address kept in the config file under the key. */
    public static String getConfigUrl(String key) {
        // Called only to make sure pro is loaded; its return value is discarded.
        getApiUrl();
        // The key is looked up exactly as given, with no api.url prefix. An unknown key returns
        // null.
        return pro.getProperty(key);
    }

    //当前应用的角色类型
    public static int getCurrentAppRole() {
        // The role comes from UserDataManager each time; nothing is cached here.
        return UserDataManager.getInstance().getAppType();
    }
    /**
     * Returns true only when a user is present and has more than one target id. No user, or a
     * single id, gives false.
     */
    public static boolean isMultiTargetID() {
        User u = UserDataManager.getInstance().getUser();
        boolean multied = false;
        if (null != u) {
            long[] t = u.target_id;
            // A length of exactly 1 counts as a single target, so the flag stays false.
            if (t.length > 1) {
                multied = true;
            }
        }
        return multied;
    }
    //默认时间格式
    public static final String DEFAULT_FORMAT = "HH:mm";
    /**
     * The first URL field triggers the config load through getApiUrl. Static fields initialize in
     * textual order, so configFilePath must stay declared above this point. The path is appended
     * as written: with an api.url of <base>/ this becomes <base>/phone/v1/login.do. If api.url is
     * missing, string concatenation turns the null into the text "null" at the start.
     */
    public static String loginUrl = getApiUrl() + "phone/v1/login.do";
    public static String chPasswordUrl = getApiUrl() + "phone/change_password.do";
    public static String modifySelfAccountUrl = getApiUrl() + "phone/change_picture.do";
    public static String schoolInfoUrl = getApiUrl() + "phone/get_schoolinfo.do";
    public static String classInfoUrl = getApiUrl() + "phone/get_singleclassinfo.do";
    public static String singleStudentsUrl = getApiUrl() + "phone/get_studentinfo.do";
    public static String getTeacherByClassUrl = getApiUrl() + "phone/get_teachers_byclassId.do";
    public static String getStudentParentsUrl = getApiUrl() + "phone/get_parents_by_studentid.do";
    public static String versionUrl = getApiUrl() + "phone/get_yahei_latestversion.do";
    public static String feedBackUrl = getApiUrl() + "/phone/feedback_suggest.do";

    public static String forgetPwd = getApiUrl() + "phone/forget_password.do";
    public static String uploadUrl = getApiUrl() + "phone/upload.do";
    public static String multiuploadUrl = getApiUrl() + "phone/multiupload.do";
    public static String publishPhotoUrl = getApiUrl() + "phone/publish_photo.do";
    public static String getPicInfoUrl = getApiUrl() + "phone/get_picture_info.do";
    public static String getHelpUrl = getApiUrl() + "phone/get_help.do";
    public static String getValidateCode = getApiUrl() + "phone/getvalidate_code.do";
    public static String getNewValidateCode = getApiUrl() + "phone/getnewvalidate_code.do";
    public static String validatePwdcode = getApiUrl() + "phone/validate_pwdcode.do";
    public static String validateNewPwdcode = getApiUrl() + "phone/validate_newpwdcode.do";
    public static String modifypwdBycode = getApiUrl() + "phone/modifypwd_bycode.do";
    public static String getPrivileges = getApiUrl() + "phone/get_user_right.do";
    //公告
    public static String publishannounceURL = getApiUrl() + "phone/publish_announce.do";
    public static String publicshPicAnnounceURL = getApiUrl() + "/phone/noticemultiupload.do";
    public static String announceURL = getApiUrl() + "phone/get_announce.do";

    public static String courseUrl = getApiUrl() + "phone/get_course.do";
    public static String commentStudentUrl = getApiUrl() + "phone/comment_student.do";
    public static String getCommentUrl = getApiUrl() + "phone/get_comment_student.do";

    public static String publicHomeWorkUrl = getApiUrl() + "phone/publish_homework.do";
    public static String publicPicHomework = getApiUrl() + "phone/homeworkmultiupload.do";

    public static String classalhomeworkUrl = getApiUrl() + "phone/get_homework.do";
    public static String fetchHelpUrl = getApiUrl() + "phone/get_yahei_help.do";
    public static String fetchAboutUrl = getApiUrl() + "phone/get_yahei_about.do";
    /**
     * Ends in a slash rather than a .do name, so it names a directory-style prefix rather than a
     * single endpoint.
     */
    public static String fetchTeachShare = getApiUrl() + "m/teachings/";
    public static String fetchRegisterUrl = getApiUrl() + "mobile/prevenroll.html";
    public static String fetchSchoolViewUrl = getApiUrl() + "phone/school/info/";
    public static String cookUrl = getApiUrl() + "phone/get_cook.do";

    public static String classalbumnUrl = getApiUrl() + "phone/get_albumns.do";
    public static String sendMessageUrl = getApiUrl() + "phone/send_message.do";
    public static String getLatestMessageUrl = getApiUrl() + "phone/receive_message.do";
    public static String getLatestShareinfoUrl = getApiUrl() + "phone/get_yahei_share.do";
    public static String replyMessageUrl = getApiUrl() + "phone/reply_message.do";
    public static String getSingleReply = getApiUrl() + "phone/get_single_reply.do";
    public static String deleteBusiness = getApiUrl() + "phone/delete_business.do";
    public static String getClassComment = getApiUrl() + "phone/get_class_comment.do";
    public static String postDetailCookReply = getApiUrl() + "phone/cooks/reply";
    public static String getDetailCook = getApiUrl() + "phone/cooks/reply";
    public static String postDeleteCookReply = getApiUrl() + "phone/cooks/reply/delete";
    public static String getGrowupRecord = getApiUrl() + "phone/get_growup_record.do";

    /**
     * The teacher/, parent/ and master/ prefixes in the groups that follow divide endpoints by
     * role segment of the server path; getCurrentAppRole reports which role the app is running as.
     */
    public static String multyClassInfoUrl = getApiUrl() + "teacher/phone/get_multiclass.do";
    public static String classStudentsUrl = getApiUrl() + "teacher/phone/get_students_byclassid.do";
    public static String uploadInoutUrl = getApiUrl() + "teacher/phone/signinout.do";
    public static String getClassInOutUrl = getApiUrl() + "teacher/phone/getsignlist.do";
    public static String classParentsUrl = getApiUrl() + "teacher/phone/get_parents_byclassid.do";
    public static String getAbsenceUrl = getApiUrl() + "teacher/phone/get_absense.do";
    public static String confirmAbsenceUrl = getApiUrl() + "teacher/phone/confirm_absense.do";
    public static String schoolTeachersUrl = getApiUrl() + "teacher/phone/getteachers.do";
    public static String schoolLeftUrl = getApiUrl() + "teacher/phone/get_school_leave.do";
    public static String parentLeftUrl = getApiUrl() + "teacher/phone/get_leftparents_byschoolid.do";
    public static String uploadTeachUrl = getApiUrl() + "teacher/phone/create_course.do";

    public static String getTeacherPoints = getApiUrl() + "phone/teachers/points";

    /**
     * The parent/phone endpoints start here. teaequestAbsence sits among them but uses the
     * phone/teachers path instead.
     */
    public static String getAllTeacherByStudentid = getApiUrl() + "parent/phone/get_teachers_by_stuid.do";
    public static String addParents = getApiUrl() + "parent/phone/add_yahei_parent.do";
    public static String modifyParents = getApiUrl() + "parent/phone/modify_parent.do";
    public static String deleteParents = getApiUrl() + "parent/phone/delete_parent.do";
    public static String requestAbsence = getApiUrl() + "parent/phone/request_absense.do";
    public static String teaequestAbsence = getApiUrl() + "phone/teachers/students_absence";
    public static String commentTeacher = getApiUrl() + "/parent/phone/comment_teacher.do";
    public static String focusStudentsUrl = getApiUrl() + "parent/phone/get_focusstudents.do";
    public static String getSingleStudentInout = getApiUrl() + "parent/phone/get_student_inout.do";
    public static String feedLeaveMessage = getApiUrl() + "parent/phone/leave_message.do";
    public static String getParentSelfFeed = getApiUrl() + "parent/phone/getleave_message.do";
    public static String getSingleAbsence = getApiUrl() + "parent/phone/get_singleabsense.do";

    /**
     * The master/phone endpoints run from here to getTeacherAttendances.
     */
    public static String getTeachersReport = getApiUrl() + "master/phone/get_teachers_report.do";
    public static String getClassesReport = getApiUrl() + "master/phone/get_classes_report.do";
    public static String getAttentceReport = getApiUrl() + "master/phone/get_attendence_report.do";
    public static String getParentFeed = getApiUrl() + "master/phone/get_parent_feed.do";
    public static String getCommentsReport = getApiUrl() + "master/phone/get_comments_report.do";
    public static String getSingleTeacherComment = getApiUrl() + "master/phone/get_singleteacher_comment.do";
    public static String getClassStatDetail = getApiUrl() + "master/phone/get_singleclass_state.do";
    public static String getDetailTeacher = getApiUrl() + "master/phone/get_single_teacher.do";
    public static String getSchoolstate = getApiUrl() + "master/phone/get_school_state.do";
    public static String getBusinessReport = getApiUrl() + "master/phone/get_analyse_sort.do"; //获取业务统计
    public static String getTeacherAttendances = getApiUrl() + "master/phone/get_teacher_absence.do";
    public static String getInitBind = getApiUrl() + "interface/push/push_bind_init.do";

    public static String confirmNotice = getApiUrl() + "parent/phone/confirm_classevent.do";
    public static String fetchUnconfirmNames = getApiUrl() + "teacher/phone/get_unconfirm_event.do";
    public static String getOlVideoList = getApiUrl() + "interface/get_online_list.do";
    public static String getSchoolNews = getApiUrl() + "phone/get_schoolnewslist.do";
    public static String getStaffInfo = getApiUrl() + "phone/get_staffinfolist.do";
    public static String getBabyWorks = getApiUrl() + "phone/get_babyworkslist.do";
    /**
     * From here to uploadBabyWorks the paths carry no .do suffix, so they are sent exactly as
     * written after api.url.
     */
    public static String getLatestShow = getApiUrl() + "phone/get_latest_show_list";
    public static String getParadiseRes = getApiUrl() + "phone/get_paradise_media";
    public static String countParadiseLikeOrPlay = getApiUrl() + "phone/commit_praise_play_count";
    public static String getTopShow = getApiUrl() + "phone/get_top_show_list";
    public static String getPersonalShow = getApiUrl() + "phone/get_personal_show_list";
    public static String uploadBabyShow = getApiUrl() + "phone/upload_paradise_show";
    public static String delBabyShow = getApiUrl() + "phone/del_show";
    public static String sessionValidate = getApiUrl() + "phone/token/validate";
    public static String uploadBabyWorks = getApiUrl() + "phone/publish_babyworks";


    public static String get_growthList = getApiUrl() + "phone/get_growth.do";
    public static String get_parent_right = getApiUrl() + "phone/v2/get_parent_right.do";
    public static String get_business_state = getApiUrl() + "phone/get_business_state.do";
    public static String get_student_card = getApiUrl() + "phone/get_stu_cardlist.do";
    public static String bind_card = getApiUrl() + "phone/bind_cardno.do";
    public static String modify_card = getApiUrl() + "phone/mod_card.do";
    public static String upload_growth = getApiUrl() + "phone/upload_growth.do";
    public static String get_adcontent = getApiUrl() + "phone/get_yahei_adcontent.do";
    public static String get_class_usage = getApiUrl() + "phone/get_class_usage.do";
    public static String invit_parent = getApiUrl() + "phone/invit_parent.do";
    public static String get_joinlist = getApiUrl() + "phone/get_joinlist.do";
    public static String check_join = getApiUrl() + "weixin/reg_state_change.do";
    public static String set_cardstate = getApiUrl() + "phone/set_cardstate.do";
    public static String modify_stuinfo = getApiUrl() + "phone/modify_stuinfo.do";


    /**
     * No trailing slash or file name: the field is api.url followed directly by the text pay.
     */
    public static String payUrl = getApiUrl() + "pay";

    public static String get_jd_apply_infos = getApiUrl() + "phone/jd/apply_infos";
    public static String get_jd_update_infos = getApiUrl() + "phone/jd/apply_infos";
    /**
     * Unlike their neighbours, these two fields take the whole value from the ip.url and
     * jd.query.url config keys through getConfigUrl, with no api.url prefix. Each is null if its
     * key is absent.
     */
    public static String get_local_id_infos = getConfigUrl("ip.url");
    public static String get_jd_query_infos = getConfigUrl("jd.query.url");

    //分享连接
    public static String shareUrl = getApiUrl() + "share/albumn/";
    public static String shareShowUrl = getApiUrl() + "share/show/";

    //硬件工程师所用到的API
    public static String allstudentsUrl = getApiUrl() + "hardware/get_stucards_byschoolid.do";
    /**
     * The hardware/ endpoints share the api.url base with everything else; only the path prefix
     * differs.
     */
    public static String uploadLatestAttendence = getApiUrl() + "hardware/upload_attendence.do";


    //百度
    public static String baidu_get_desc = getApiUrl() + "finance/info.html";


    //移动
    public static String gettlbasicinfo = getApiUrl() + "phone/tl/basic_info";
    /**
     * Uses the phone/tl/ path, not the phone/jd/ path of get_jd_apply_infos, so the two similarly
     * named fields point to different endpoints.
     */
    public static String jd_apply_infos = getApiUrl() + "phone/tl/apply_infos";
    //兴用卡
    public static String xiongyongka = "http://www.partner-mall.example/lpc";
    /**
     * Unlike the fixed literal address just above it, this is built from api.url like the other
     * phone/tl endpoints.
     */
    public static String gettlorderinfo = getApiUrl() + "phone/tl/get_order_info";


}
