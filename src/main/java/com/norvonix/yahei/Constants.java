/*
 * Shared constants: key strings, role and module ids, request codes for server calls, activity
 * result codes, and size and paging limits. Some int fields are not final, so they can be changed
 * at run time; AppConfig copies two of them when it loads. Several codes share values, so one
 * number may map to more than one name.
 */
package com.norvonix.yahei;

public class Constants {
	public static final String SYSTEM_NET_STATE = "netState";
	
	public static final String SYSTEM_USER_KEY = "userinfo";
	public static final String SYSTEM_MAX_ID = "maxid";
	public static final String SYSTEM_DEFAULT_TAIGET = "defaultid"; 
	public static final String SYSTEM_DYNAMIC_LIST = "dynamiclist";
	public static final String SYSTEM_STUDENT_KEY = "student";
	public static final String SYSTEM_CLASS_KEY= "class";
	public static final String SYSTEM_SCHOOL_KEY = "school";
	public static final String SYSTEM_APPRIGHT_KEY = "right";
	
	/**
	 * Not final; AppConfig.max_pic and max_pic_cook copy PIC_MAX_SIZE (18) and PIC_MAX_SIZE_COOK
	 * (9) once, when AppConfig loads, so later changes here don't reach AppConfig.
	 */
	public static int PIC_MAX_SIZE = 18;
	public static int PIC_MAX_SIZE_COOK = 9;
	public static int PIC_MAX_SIZE_NEWS = 20;
	public static int REPLY_MAX_SIZE = 10;
	public static final String SYSTEM_UPDATE_KEY = "remind";
	
	public static final int APP_MANAGER = 1;
	public static final int APP_TEACHER = 2;
	public static final int APP_PARENTS = 3;
	public static final int APP_COMMON = 4;
	public static final int APP_REAR = 5;
	
	public static final int GET_STUDENTS_BYCLASSID = 3002;

	
	public static final int GET_INIT_BIND = 7002;
	public static final int GET_OLVIDEOLIST = 7004;
	
	/**
	 * ALBUMN_SCHOOL is 1 and the CLASS_* ids run from 3 to 11, leaving 2 and 4 unused; the
	 * SERVER_ALBUMN_* ids below are a separate set whose 7 equals CLASS_SPACE.
	 */
	public static final int ALBUMN_SCHOOL = 1;
	public static final int CLASS_SPACE= 7;
	public static final int CLASS_NOTICE = 3;
	public static final int CLASS_COURSE = 5;
	public static final int CLASS_COOK = 6;
	public static final int CLASS_ALBUMN = 8;
	public static final int CLASS_HOMEWORK = 9;
	public static final int CLASS_ABSENCE = 10;
	public static final int CLASS_POINT = 11;
	
	public static final int SERVER_ALBUMN_SCHOOL = 6;
	public static final int SERVER_ALBUMN_HOME = 7;

	/**
	 * Request codes from 1000 to 1027, with 1003 and 1007 unused in this class.
	 */
	public static final int LOGIN = 1000;
	public static final int INFO_SCHOOL = 1001;		//园所信息
	public static final int INFO_CLASSINFO = 1002;	//选择班级信息
	public static final int INFO_SINGLE_STUDENT = 1004;		//选择学生信息
	
	/**
	 * SIGN_INIT 0 sits below the sign states 1 to 3; SIGN_ABSENCE and SIGN_LEFT both hold 3, so
	 * they compare equal and cannot both be case labels in one switch.
	 */
	public static final int SIGN_IN = 1;
	public static final int SIGN_OUT = 2;
	public static final int SIGN_ABSENCE = 3;
	public static final int SIGN_LEFT = 3;
	public static final int SIGN_INIT = 0;
	
	public static final int SINGLE_STUDENT_INOUT = 1006;		//出缺勤
	public static final int GET_STUDENT_INOUT = 1005;
	
	public static final int GET_TEACHER_ALLCLASS = 1008;
	public static final int GET_PARENTS_ALLSTUDENT = 1009;
	
	public static final int ADD_PARENT = 1010;
	public static final int MODIFY_HEAD = 1011;
	
	public static final int SIGN_INOUT= 1012;		//班级周签到
	public static final int SINGLE_STUDENTI_POINT = 1013;
	
	public static final int TEACHER_CONNECT_TEACHER = 1014;
	public static final int TEACHER_CONNECT_PARENTS = 1015;
	public static final int PARENTS_CONNECT_TEACHER = 1016;
	public static final int GET_LATEST_MESSAGE = 1017;
	
	public static final int SEND_MESSAGE = 1018;
	public static final int DETAIL_COOK = 1019;
	public static final int GET_LATEST_SHARE = 1020;
	public static final int REPLY_MESSAGE = 1021;
	public static final int GET_SINGLE_REPLY = 1022;
	public static final int GET_VALIDATE_CODE = 1023;
	public static final int VALIDATE_CODE = 1024;
	public static final int MODIFY_PWD_BYCODE = 1025;
	public static final int GET_PRIVATE_POINT = 1026;
	public static final int DETAIL_COURSE = 1027;
	
	public static final int REPLY_GOOD = 1;
	public static final int REPLY_COMMENT =2;
	
	/**
	 * Android's Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, whereas here RESULT_OK is 0 and
	 * RESULT_REFRESH is -1, so mixing the two sets swaps their meaning.
	 */
	public static final int RESULT_REFRESH = -1;
	public static final int RESULT_OK = 0;
	/**
	 * Runs from 10001 to 10015 in sequence, the same numbers as CommandConstants' business codes.
	 */
	public static final int RESULT_OPERATION_TEXT = 10001;
	public static final int RESULT_OPERATION_IMAGE =10002;
	public static final int RESULT_OPERATION_VIDEO = 10003;
	public static final int RESULT_OPERATION_IMAGE_TAKE = 10004;
	public static final int RESULT_OPERATION_VIDEO_TAKE = 10005;
	public static final int RESULT_OPERATION_HEAD = 10006;
	public static final int RESULT_ADD_ACCOUNT = 10007;
	public static final int RESULT_ADD_ANNOUNCE = 10008;
	public static final int RESULT_ADD_HOMEWORK = 10009;
	public static final int RESULT_ADD_ALBUMN = 10010;
	public static final int RESULT_ADD_POINT = 10011;
	public static final int RESULT_ADD_BABYWORKS = 10012;
	public static final int RESULT_MODIFY_CARD_PORTRAIT = 10013;
	public static final int RESULT_SELECT_VIDEO = 10014;
	public static final int RESULT_TRIM_VIDEO = 10015;
	
	public static final String PREF_HEAD = "head";
	
	public static final int SELECT_BABY_SHOW = 0;
	public static final int SELECT_BABY_MESSAGE = 1;
	
	/**
	 * Not final; JSON_CODE_SUCCESS is the reply code that BaseFragmentActivity treats as success,
	 * and TYPE_OPERATE_ALL 0 sits with PIC 1 and HEAD 2.
	 */
	public static int TYPE_OPERATE_PIC = 1;
	public static int TYPE_OPERATE_HEAD = 2;
	public static int JSON_CODE_SUCCESS = 0;
	public static int TYPE_OPERATE_ALL = 0;
	
	public static final String KEY_IMAGE_LIST = "images";
	public static final String KEY_SELECT_IMAGE_LIST = "select_images";
	public static final String KEY_IMAGE_INDEX = "index";
	public static final String KEY_OPERATE_TYPE = "operate_type";
	public static final String KEY_SELECT_BABY = "select_baby";
	public static final String KEY_STUDENT_ID ="student_id";
	public static final String KEY_GROUP_ID = "group_id";
	
	public static final int ALL_DYNAMIC = 0;
	public static final int PAGE_SIZE = 10;
	
	public static final int GET_CURRENT_TIME = 110;
	
	//留言视屏录制时间
	public static int VIDEORECORD_TIME_PARENTS = 90;
	/**
	 * Not final, like the parent value above it; managers get 180, twice the 90 of the other two
	 * roles.
	 */
	public static int VIDEORECORD_TIME_TEACHER = 90;
	public static int VIDEORECORD_TIME_MANAGER = 180;
	
	/**
	 * 5008 is shared by GET_DETAIL_COOK and GET_JD_APPLAY_INFO, and 5009 by GET_JD_UPDATE_INFO,
	 * POST_DETAIL_COOK and GET_IP, so these names cannot be told apart by value.
	 */
	public static final int GET_TEACHERS_REPORT = 5001;
	public static final int GET_CLASSES_REPORT = 5002;
	public static final int GET_ATTENDENCE_REPORT = 5003;
	public static final int GET_BUSINESS_REQUEST = 5004;
	public static final int GET_PARENT_FEED = 5005;
	public static final int GET_COMMENT_REPORT = 5006;
	public static final int GET_SINGLETEACHER_COMMENT = 5007;
	public static final int GET_DETAIL_COOK = 5008;
	public static final int GET_JD_APPLAY_INFO = 5008;
	public static final int GET_JD_UPDATE_INFO = 5009;
	public static final int POST_DETAIL_COOK = 5009;
	public static final int POST_DELETE_COOK = 5010;
	public static final int GET_IP =5009;
	public static final int GET_STUDENT_BYCLASS = 5011;


	public static final int GET_SCHOOL_PRIVILEGES = 70030;
	public static final int GET_STUDENT_PRIVILEGES = 70031;
	
	/**
	 * Continues the business range after CommandConstants' last code 10020, with ADD_BABYHEALTH
	 * taking 10021 below.
	 */
	public static final int GET_REMIND_BUSINESS = 10022;
	public static final int GET_STUDENT_CARDS = 10023;
	public static final int GET_PAY = 10024;
	public static final int PAY_ALIPAY = 10025;
	public static final int SUBMIT_TEACH_PLAN = 10026;
	public static final int GET_TEACHER_ATTENDANCE = 10027;
	
	public static final int DELETE_BABYHEALTH = 100201;
	public static final int GET_BABYHEALTH_LIST = 100200;
	public static final int ADD_BABYHEALTH = 10021;
	
	public static final int REQUEST_PERMISSION = 101;

	public static final int PERSONAL_SHOW = 18;
	public static final int DEL_BABYSHOW = 23;
	public static final String PRIVILEGE_ONLINEVIDEO = "online_video";
	// 动态类型
	public static final int BABY_WORKS = 14;
	/**
	 * Together with PERSONAL_SHOW 18 and DEL_BABYSHOW 23 above and the blocks that follow, these
	 * type ids cover 12 to 26 apart from 20, each value once; the PARADISE_* kinds 1 to 5 form
	 * their own small set.
	 */
	public static final int LATEST_SHOW = 15;
	public static final int TOP_SHOW = 17;
	public static final int SCHOOL_NEWS = 12;
	public static final int PARADISE_RES = 16;
	public static final int PARADISE_SONG = 1;
	public static final int PARADISE_STORY = 2;
	public static final int PARADISE_CARTOON = 3;
	public static final int PARADISE_ENG = 4;
	public static final int PARADISE_POEM = 5;
	public static final int COUNT_PARADISE = 20;
	public static final int STAFF_INFO = 13 ;
	public static final int SCHOOL_PARENTS_SHARE = 22;
	public static final int SCHOOL_INFO = 25;

	public static final int SESSION_VALIDATE = 24;
	public static final int TEACHER_POINT = 26;
	public static final int UPLOAD_BABYSHOW = 19;
	public static final int UPLOAD_BABYWORKS = 21;
	/**
	 * The request codes 0 and 1 pair with the strings "false" and "true": old maps to false and
	 * latest to true.
	 */
	public static final int REQUEST_FORWARD_OLD = 0;
	public static final int REQUEST_FORWARD_LATEST = 1;
	public static final String FORWARD_OLD = "false";
	public static final String FORWARD_LATEST = "true";
	//群数据
	public static final String KEY_TEACHER_COMMUNITY_DETAIL_TYPE = "key_teacher_community_detail_type";
	/**
	 * The KEY_TEACHER_COMMUNITY_* values are their own names in lower case.
	 */
	public static final String KEY_TEACHER_COMMUNITY_DETAIL_ID = "key_teacher_community_detail_id";
	public static final String KEY_TEACHER_COMMUNITY_DETAIL_IN_TC = "key_teacher_community_detail_in_tc";
	public static final String KEY_TEACHER_COMMUNITY_DETAIL_SHOW_INPUTTEXT = "key_teacher_community_detail_show_inputtext";
	public static final String KEY_PATH = "path";
	public static final String KEY_POSITION = "position";
}
