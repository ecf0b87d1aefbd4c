package com.norvonix.yahei.config;

import java.io.Serializable;

public class UpdateConfig implements Serializable{

	private static final long serialVersionUID = 7717599996644937978L;

	//校园信息Content			NOTICE
	public Long SCHOOL_NEWS;
	//校园作息表				WORKS_CALENDAR
	public Long SCHOOL_WORKS;

	//近期食谱					RECIPES
	public Long SCHOOL_COOK;

	//发布消息					MESSAGES
	public Long PUB_MSG;
	
	
	//宝宝相册Content			WORKS
	public Long BABY_ALBUMN;
	
	//成绩单					RESULTS
	public Long BABY_POINT;
	//出入校记录				ALL_LOG
	public Long BABY_INOUT;
	//宝宝健康					HEALTH
	public Long BABY_HEALTH;
	
	//综合评价或成绩单			RESULTS
	public Long MANAGER_POINT;
	//老师来信					MAILBOX
	public Long MANAGER_MAIL;
	
	//班级信息Content			NOTICE
	public Long CLASS_NOTICE;
	//课程进度table				TEACH_PLANS
	public Long CLASS_PLAN;
	//班级作业table				HOMEWORKS
	public Long CLASS_HOMEWORK;
	//班级空间					CLASS_SPACE
	public Long CLASS_SPACE;
	//场地申请					HIRELOG
	public Long CLASS_APPLY;
	
	
}
