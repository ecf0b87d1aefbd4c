/*
 * Turns locally stored records into entries for a shared dynamic feed and into paged lists. It
 * uses DataBaseHelper to find the highest id in a table and the per-table Base classes to load
 * rows. Each getLatestOne method takes one newest record, or the latest item the UserDataManager
 * container already holds, rewrites its title, contentAlias, state and number, and adds it to that
 * container with 0 as the second argument. The getNextPage methods start from the smallest id the
 * container already caches, falling back to the table's maximum id when that is 0. They then load
 * a batch keyed on that id, add it to the container and re-sort the matching list. All data lives
 * in the database and the container; the class itself holds only its singleton.
 */
package com.norvonix.yahei.business;

import android.os.Handler;
import android.widget.BaseAdapter;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.database.AbsenceBase;
import com.norvonix.yahei.database.AlbumnBase;
import com.norvonix.yahei.database.CookCourseBase;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.database.HomeWorkBase;
import com.norvonix.yahei.database.NoticeBase;
import com.norvonix.yahei.database.SchoolNewsBase;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.AbsenceItem;
import com.norvonix.yahei.model.CommentStudentBean;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.InoutItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.SchoolNewsItem;
import com.norvonix.yahei.model.ShareInfoItem;

import java.util.List;

public class BusinessGetDBData {
	private static BusinessGetDBData sInstance = null;
	
	/**
	 * Creates the instance on the first call; synchronized so that concurrent first calls still
	 * share a single instance.
	 */
	public synchronized static BusinessGetDBData getInstance(){
		if (null == sInstance){
			sInstance = new BusinessGetDBData();
		}
		return sInstance;
	}
	
	public void getLatestOneNotice(BaseAdapter tongzhiGridViewAdapter){
		// A null filter column and value means the maximum id is taken over the whole notice
		// table.
		Long maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_notice", null, null);
		int inticount = DataBaseHelper.getInstance(BbcApplication.context).getInitStateCount("table_notice");
		NoticeBase noticeBase = new NoticeBase();
		DynamicItem maxnotice = noticeBase.find(maxid);
		if (maxnotice != null){
			// When the init-state count is non-zero, the entry gets state 0 and carries that count
			// as its number; otherwise both keep the values that find returned.
			if (inticount != 0){
				maxnotice.state = 0;
				maxnotice.number = inticount;
			}
			maxnotice.title = "通知："+maxnotice.title;
			// content must be non-null, since length() is called on it. Example: 25 characters
			// become the first 20 plus five dots, 19 characters are kept as they are, and exactly
			// 20 characters are kept whole with the dots added.
			if (maxnotice.content.length() < 20){
				maxnotice.contentAlias = maxnotice.content;
			}else{
				maxnotice.contentAlias = maxnotice.content.substring(0, 20)+".....";
			}
			
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxnotice, 0);
		}
	}
	
	public void getLatestOneAlbumn(BaseAdapter albumnadapter){
		Long albumnmaxid = (long) 0;
		// albumnmaxid stays 0 for any role other than 2 or 3, so find is then called with id 0;
		// both role branches filter on business_type "3".
		if (Macro.getCurrentAppRole() == 3)
		{
			albumnmaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_albumn", "business_type", "3");
		}else if(Macro.getCurrentAppRole() == 2)
		{
			albumnmaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_albumn", "business_type", "3");

		}
	
		int inticount = DataBaseHelper.getInstance(BbcApplication.context).getInitStateCount("table_albumn");
		AlbumnBase albumnBase = new AlbumnBase();
		DynamicItem maxalbumn = albumnBase.find(albumnmaxid);
		
		if (maxalbumn != null){
			// Unlike the notice path, the album entry is added only when the init-state count is
			// non-zero, and its number is fixed at 1 rather than set to the count.
			if (inticount != 0){
				maxalbumn.state = 0;
				maxalbumn.number = 1;
				maxalbumn.title = "相册："+maxalbumn.title;
				maxalbumn.contentAlias = maxalbumn.publisher_name+"于"+maxalbumn.publish_time+"发布了相册";
				
				UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxalbumn, 0);
			}
		}	
	}
	
	public void getLatestOneSpace(BaseAdapter spaceadapter){
		// Space entries are the album-table rows with business_type "2". The init-state count on
		// the next line covers the whole table, with no business_type filter.
		Long spacemaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_albumn", "business_type", "2");
		int inticount = DataBaseHelper.getInstance(BbcApplication.context).getInitStateCount("table_albumn");
		AlbumnBase spaceBase = new AlbumnBase();
		DynamicItem maxspace = spaceBase.find(spacemaxid);
		
		if (maxspace != null){
			// The space entry is added whether or not the count is zero; only state and number
			// depend on it.
			if (inticount != 0){
				maxspace.state = 0;
				maxspace.number = 1;
			}
			maxspace.contentAlias = maxspace.publisher_name+"于"+maxspace.publish_time+"发布了班级空间";
			maxspace.title = "空间："+maxspace.title;
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxspace, 0);
			
		}
	}
	
	public void getLatestOneCook(BaseAdapter cookadapter){
		// Filters on column "type" with value 6, and passes 6 to find as well; the course method
		// below filters on column "business_type" with 5 instead.
		String wherekey = "type";
		String wherevalue = String.valueOf(6);
		Long cookmaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_cook_course", wherekey, wherevalue);
		CookCourseBase cookcourseBase = new CookCourseBase();
		DynamicItem maxcook = cookcourseBase.find(cookmaxid, 6);
		if (maxcook != null){
			// No init-state count is read here, so a found recipe always gets state 0 and number
			// 1.
			maxcook.state = 0;
			maxcook.number = 1;
			maxcook.title = "食谱："+maxcook.publisher_name+"于"+maxcook.publish_time+"更新了食谱";
			// contentAlias joins the formatted begin_time and end_time, so the container receives
			// already formatted text rather than raw times.
			maxcook.contentAlias = Util.formatBirthday(maxcook.begin_time)+"于"+Util.formatBirthday(maxcook.end_time)+"食谱";
				
			if (maxcook != null)
				UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxcook, 0);
		}
		
	}
	
	public void getLatestOneCourse(BaseAdapter courseadapter){
		String wherekey = "business_type";
		String wherevalue = String.valueOf(5);
		// Reads the same table as the recipe method, but with the "business_type" column and the
		// value 5.
		Long coursemaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_cook_course", wherekey, wherevalue);
		CookCourseBase cookcourseBase = new CookCourseBase();
		DynamicItem maxcourse = cookcourseBase.find(coursemaxid, 5);
		if (maxcourse != null){
			maxcourse.state = 0;
			maxcourse.number = 1;
			maxcourse.title = ""+maxcourse.publisher_name+"于"+maxcourse.publish_time+"更新了教学计划";
			maxcourse.contentAlias = Util.formatBirthday(maxcourse.begin_time)+"--"+Util.formatBirthday(maxcourse.end_time)+"教学计划";
				
			if (maxcourse != null)
				UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxcourse, 0);
		}
		
	}
	
	public void  getLatestOneAbsence(BaseAdapter noticeadapter){
		Long maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_absence", null, null);
		int inticount = DataBaseHelper.getInstance(BbcApplication.context).getInitStateCount("table_absence");
		AbsenceBase absenceBase = new AbsenceBase();
		// findForDynamic returns an AbsenceItem rather than a DynamicItem, so a new DynamicItem is
		// built field by field below.
		AbsenceItem maxnotice = absenceBase.findForDynamic(maxid);
		if (maxnotice != null){
			DynamicItem item = new DynamicItem();
			item.title = "请假";
			if (inticount != 0){
				
				item.state = 0;
				item.number = inticount;
			}
			item.message_id = maxnotice.message_id;
	        item.content = maxnotice.reason;
	        // Replaces the title set above with the student name followed by a fixed suffix.
	        item.title = maxnotice.studentName+"请假";
	        item.publish_time = maxnotice.begin_time;
	        item.type = 10;
	        item.contentAlias = maxnotice.reason;
	        // Overwrites the number taken from the init-state count, so the absence entry always
	        // ends with number 1. State is set to 0 only when that count was non-zero.
	        item.number = 1;
	        item.publisher_name = maxnotice.guardianname;
	        
			if (maxnotice != null){
				UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 0);
			}
		}
	}
	
	public void  getLatestOneHomeWork(BaseAdapter noticeadapter){
		Long maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_homework", null, null);
		int inticount = DataBaseHelper.getInstance(BbcApplication.context).getInitStateCount("table_homework");
		HomeWorkBase homeworkBase = new HomeWorkBase();
		DynamicItem maxnotice = homeworkBase.find(maxid);
		if (maxnotice != null){
			if (inticount != 0){
				maxnotice.state = 0;
				maxnotice.number = inticount;
			}
			maxnotice.title = "宝宝任务："+maxnotice.title;
			maxnotice.contentAlias = maxnotice.publisher_name+"于"+maxnotice.publish_time+"发布了宝宝任务";
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxnotice, 0);
		}
		
	}
	
	public void getLatestOnePoint(BaseAdapter pointadapter){
		// Reads the latest point from the container rather than from the database. newdynamic is
		// built every time, but it is added only when a point exists.
		CommentStudentBean maxnotice = UserDataManager.getInstance().getDynamicContainer().getLatestPoint();
		
		DynamicItem newdynamic = new DynamicItem();
		if (maxnotice != null){
			newdynamic.state = 0;
			newdynamic.number = 1;
			newdynamic.title = "有最新的宝宝点评："+maxnotice.getTitle();
			newdynamic.contentAlias = maxnotice.getAccountName()+"于"+Util.formatBirthday(maxnotice.getCreateDate())+"对宝宝进行了点评";
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(newdynamic, 0);
		}
	}
	
	public void getLatestOneStudentSign(BaseAdapter pointadapter){
		InoutItem maxinout = UserDataManager.getInstance().getDynamicContainer().getLatestSignin();
		
		DynamicItem newdynamic = new DynamicItem();
		if (maxinout != null){
			newdynamic.state = 0;
			// A type of 1 selects the first title; every other type value selects the second one.
			if (maxinout.type == 1){
				 newdynamic.title = "宝宝于"+maxinout.sign_time+"入园。";
			}else{
				newdynamic.title = "宝宝于"+maxinout.sign_time+"出园。";
			}
			// publish_time takes the raw sign_time, the same value shown in the title.
			newdynamic.publish_time = maxinout.sign_time;
			newdynamic.number = 1;
			newdynamic.type = 1006;
			 newdynamic.contentAlias = "宝宝最新一周的接送记录更新了";
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(newdynamic, 0);
		}
	}
	
	
	// 获得系统已下载的请假列表
	public void getAllAbsence(){
		// getSchool and getClassiterm must already be set on UserDataManager, because their ids
		// are read directly from them.
		Long schoolid = UserDataManager.getInstance().getSchool().school_id;
		Long classid = UserDataManager.getInstance().getClassiterm().class_id;
		Long maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_absence", null, null);
		
		AbsenceBase absenceBase = new AbsenceBase();
		List<AbsenceItem> notices = absenceBase.getLocalData(schoolid, classid, maxid);
		for(AbsenceItem item : notices){
			UserDataManager.getInstance().getDynamicContainer().addAbsenceData(item);
		}
		// Sorts once after all items are added, not after each add.
		UserDataManager.getInstance().getDynamicContainer().sortAbsenceData();
	}
	
	// 获得下一页的通知
	public List<DynamicItem> getNextPageNotice(){
		Long minbusinessid = UserDataManager.getInstance().getDynamicContainer().getMinCacheTongzhi();
		// The Long is unboxed for this comparison, so a null return would throw. 0 means nothing
		// is cached yet. Example: with cached notices down to id 40 the key is 40; with none it
		// becomes the table maximum, say 120.
		if (minbusinessid == 0){
			minbusinessid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_notice", null, null);
		}
		
		NoticeBase noticebase = new NoticeBase();
		List<DynamicItem> notices = noticebase.getLocalLimitData(minbusinessid);
		for(DynamicItem item : notices){
			// The page items go in with 3 as the second argument, the same as getAllNotice uses.
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 3);
		}
		
		UserDataManager.getInstance().getDynamicContainer().sortNoticeData();
		// Returns the same items that were just added, so a caller can tell from an empty list
		// that no further page was found.
		return notices;
	}
	
	// 获得下一页的宝宝任务
		public List<DynamicItem> getNextPageHomework(){
			Long minbusinessid = UserDataManager.getInstance().getDynamicContainer().getMinCacheHomework();
			if (minbusinessid == 0){
				minbusinessid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_homework", null, null);
			}
			
			HomeWorkBase  workbase = new HomeWorkBase();
			List<DynamicItem> works = workbase.getLocalLimitData(minbusinessid);
			for(DynamicItem item : works){
				// Homework pages use 9 as the second argument.
				UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 9);
			}
			
			UserDataManager.getInstance().getDynamicContainer().sortHomeWorkData();
			return works;
		}
		
		// 获得下一页的最新动态
				public List<SchoolNewsItem> getNextPageNews(){
					Long minbusinessid = UserDataManager.getInstance().getDynamicContainer().getMinCacheSchoolNews();
					if (minbusinessid == 0){
						minbusinessid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_schoolnews", null, null);
					}
					
					SchoolNewsBase  workbase = new SchoolNewsBase();
					List<SchoolNewsItem> works = workbase.getLocalLimitData(minbusinessid);
					for(SchoolNewsItem item : works){
						// School news has its own add method, so no second argument is passed
						// here.
						UserDataManager.getInstance().getDynamicContainer().addSchoolNews(item);
					}
					
					UserDataManager.getInstance().getDynamicContainer().sortSchoolNewsData();
					return works;
				}
				
				public List<AbsenceItem> getNextPageAbsence() {
					Long minbusinessid = UserDataManager.getInstance().getDynamicContainer().getMinCacheAbsence();
					if (minbusinessid == 0){
						minbusinessid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_absence", null, null);
					}
					
					AbsenceBase   absenceBase = new AbsenceBase();
					List<AbsenceItem> absences = absenceBase.getLocalLimitData(minbusinessid);
					for (AbsenceItem item : absences) {
						UserDataManager.getInstance().getDynamicContainer().addAbsenceData(item);
					}
					
					UserDataManager.getInstance().getDynamicContainer().sortAbsenceData();
					return absences;
				}
				
	// 获得下一页的相册信息
	public List<DynamicItem> getNextPageAlbumn(Long businessid, int businessType, Handler mHandler){
		// Type 2 reads the cached minimum for spaces; any other type reads the one for albums.
		Long minalbumnid = businessType == 2 ? UserDataManager.getInstance().getDynamicContainer().getMinSpace() : UserDataManager.getInstance().getDynamicContainer().getMinAlbumn();
		if (minalbumnid == 0 ){
			// The fallback maximum is restricted to rows matching both ref_id and business_type,
			// unlike the single-column lookups above.
			String[] wherekey={"ref_id","business_type"};
			String	[] 	whereValue ={String.valueOf(businessid),String.valueOf(businessType)};

			minalbumnid = DataBaseHelper.getInstance(BbcApplication.context).getMaxidByParameters("id", "table_albumn", wherekey,whereValue);
		}
		
		AlbumnBase albumnBase = new AlbumnBase();
		List<DynamicItem> albumns = albumnBase.getLocalLimitData(minalbumnid, businessid, businessType);
		for (DynamicItem item : albumns){
			List<ReplyData> replys = item.getmReplys();
			// Finds the highest reply_id among the item's replies, or 0 when it has none. Example:
			// replies 5, 12 and 9 give 12. getReply_id must be non-null for compareTo.
			Long maxreplyid = (long) 0;
			if (replys != null && !replys.isEmpty()){
				for(ReplyData data : replys){
					if (data.getReply_id().compareTo(maxreplyid) > 0)
						maxreplyid = data.getReply_id();
				}
			}
			if (businessType == 2){
				// contains relies on DynamicItem's equals. An item already in the list neither
				// triggers a reply request nor is added again.
				if(!UserDataManager.getInstance().getDynamicContainer().getSpaceList().contains(item))
				{
					// Passes the handler, the value 10006, the item's message_id and the highest
					// reply id found above to getSingleReply.
					BusinessRequest.getInstance().getSingleReply(mHandler,10006,item.message_id,maxreplyid);
					UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 7);
				}
			}else if (businessType == 3){
				if (!UserDataManager.getInstance().getDynamicContainer().getAlbumns().contains(item)){
					BusinessRequest.getInstance().getSingleReply(mHandler,10006,item.message_id,maxreplyid);
					
					UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 8);
				}
			}
		}
		
		// Both lists are re-sorted whatever businessType was.
		UserDataManager.getInstance().getDynamicContainer().sortSpaceData();
		UserDataManager.getInstance().getDynamicContainer().sortAlbumnData();
		return albumns;
	}
	
	public void getAllNotice(){
		Long schoolid = UserDataManager.getInstance().getSchool().school_id;
		Long classid = UserDataManager.getInstance().getClassiterm().class_id;
		// Loads the same local data with the school and class ids as limits, then adds it with the
		// same 3 and the same sort as the notice paging.
		Long maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_notice", null, null);
		
		NoticeBase noticebase = new NoticeBase();
		List<DynamicItem> notices = noticebase.getLocalData(schoolid, classid, maxid);
		for(DynamicItem item : notices){
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 3);
		}
		UserDataManager.getInstance().getDynamicContainer().sortNoticeData();
	}
	
	public void getLatestShareMessage(){
		ShareInfoItem shareItem = UserDataManager.getInstance().getDynamicContainer().getLatestShareInfoItem();
		DynamicItem item = null;
		if (shareItem != null){
			item = new DynamicItem();
			item.message_id = shareItem.messageid;
			item.publish_time = shareItem.publishTime;
			item.publisher_name = "系统";
			// Any type other than 2 or 3 leaves title at the value DynamicItem gives it when
			// created.
			if (shareItem.type == 3){
				item.title = "育儿天地更新了";
			}else if (shareItem.type == 2){
				item.title = "教师天地更新了";
			}
			item.content = shareItem.title;
			item.contentAlias = shareItem.title;
			item.state = 0;
			item.number = 1;
			// Unlike the other getLatestOne entries, the share entry gets its type set, its
			// publisher fixed and its content copied from the share title.
			item.type = 1020;
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 0);
		}
	}
}
