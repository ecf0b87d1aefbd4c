/*
 * Process-wide holder for the signed-in user's data: user, rights and update configs, school,
 * current class and student, chat contacts, and student, teacher and guardian lists. It also holds
 * the privilege map, the app type, and three sub-managers for messages, dynamics and reports.
 * getInstance creates the single instance on its first call. The constructor fills every object
 * field with an empty object, so the getters return non-null until a setter stores null. Callers
 * read and change the returned objects in place, which shares them across every user of the
 * instance.
 */
package com.norvonix.yahei.manager;

import com.norvonix.yahei.config.AppRightConfig;
import com.norvonix.yahei.config.UpdateConfig;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;
import com.norvonix.yahei.model.TeacherItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.model.immodel.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserDataManager {
	/**
	 * Set on the first getInstance call; being static, it lives as long as the class stays loaded.
	 */
	private static UserDataManager instance = null;
	
	private User user;                               //用户基本信息
	private AppRightConfig appRight;                 //终端权限
	private UpdateConfig updateconfig;               //版本信息
	private School school;                         //用户对应的学校信息
	private ClassItem  classiterm;                    //用户当前班级信息
	private StudentItem  studentiterm;                //用户当前学生信息
	private List<UserInfo> imUserInfoList;        //好友列表信息
	private StudentListData studentListData;          //学生信息
	private List<TeacherItem> teacherListData;            //老师信息
	private List<TeacherItem> guardianListData;			//监护人信息（家长信息）
	private BusinessManager businessContainer;        //消息的数据管理类	
	private DynamicManager dynamicManager;          //动态数据管理类
	private ReportManager reportManager;
	private HashMap<String, String> privilegesMap;	//应用权限信息
	private int appType; // 应用的终端类型，是教师还是家长
	public int getAppType() {
		return appType;
	}
	/**
	 * The Integer is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setAppType(Integer appType) {
		this.appType = appType;
	}
	/**
	 * Private so that instances can only come from getInstance.
	 */
	private UserDataManager()
	{
		user = new User();
		appRight = new AppRightConfig();
		updateconfig = new UpdateConfig();
		school= new School();
		classiterm = new ClassItem();
		studentiterm = new StudentItem();
		imUserInfoList = new ArrayList<UserInfo>();
		studentListData = new StudentListData();
		teacherListData = new ArrayList<TeacherItem>();
		guardianListData = new ArrayList<TeacherItem>();
		businessContainer = new BusinessManager();
		dynamicManager = new DynamicManager();
		reportManager = new ReportManager();
		privilegesMap = new HashMap<String, String>();
	}
	
	
	public AppRightConfig getAppRight() {
		return appRight;
	}
	public void setAppRight(AppRightConfig appRight) {
		this.appRight = appRight;
	}
	public UpdateConfig getUpdateconfig() {
		return updateconfig;
	}
	public void setUpdateconfig(UpdateConfig updateconfig) {
		this.updateconfig = updateconfig;
	}
	
	public DynamicManager getDynamicManager() {
		return dynamicManager;
	}
	public HashMap<String, String> getPrivilegesMap() {
		return privilegesMap;
	}
	public void setPrivilegesMap(HashMap<String, String> privilegesMap) {
		this.privilegesMap = privilegesMap;
	}
	
	public ReportManager getReportManager() {
		return reportManager;
	}
	public void setReportManager(ReportManager reportManager) {
		this.reportManager = reportManager;
	}
	public School getSchool() {
		return school;
	}
	public void setSchool(School school) {
		this.school = school;
	}
	public ClassItem getClassiterm() {
		return classiterm;
	}
	public void setClassiterm(ClassItem classiterm) {
		this.classiterm = classiterm;
	}

	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	public StudentItem getStudentiterm() {
		return studentiterm;
	}
	public void setStudentiterm(StudentItem studentiterm) {
		this.studentiterm = studentiterm;
	}
	/**
	 * There is no setter, so callers fill this returned list in place; clearAllData empties it.
	 */
	public List<TeacherItem> getTeacherListData() {
		return teacherListData;
	}

	public List<TeacherItem> getGuardianListData() {
		return guardianListData;
	}

	
	public List<UserInfo> getImUserInfoList() {
		return imUserInfoList;
	}


	public void setImUserInfoList(List<UserInfo> imUserInfoList) {
		this.imUserInfoList = imUserInfoList;
	}


	public StudentListData getStudentListData() {
		return studentListData;
	}
	
	/**
	 * Delegates to studentListData's own count.
	 */
	public int  getStudentListSize() {
		return studentListData.getCount();
	}
	
	
	/**
	 * Returns businessContainer, the BusinessManager. The DynamicManager comes from
	 * getDynamicManager.
	 */
	public BusinessManager getDynamicContainer()
	{
		return businessContainer;
	}
	public static UserDataManager getInstance()
	{
		// The first call builds the instance, and every later call returns that same object.
		if (instance == null)
		{
			instance = new UserDataManager();
		}
		
		return instance;
	}
	/**
	 * Empties only the student, teacher and guardian lists and the privilege map. The user,
	 * school, class, student, chat list, configs and sub-managers keep their contents.
	 */
	public void clearAllData()
	{	
		studentListData.clearData();
		teacherListData.clear();
		guardianListData.clear();
		privilegesMap.clear();
	}
}
