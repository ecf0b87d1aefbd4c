/*
 * In-memory cache for the app's list data: notices, cook and course entries, albums, space posts,
 * homework, school news, absences, attendance, shares, videos, cards, applications, growth records
 * and chat messages. Callers push items in through add and set methods, read them back by position
 * or count for display, and ask for the smallest and largest ids currently cached. Many lists live
 * inside ListData wrapper objects that own sorting, paging and id bounds, while the rest are plain
 * ArrayLists handled here directly. An integer type code routes addDynamicItem, clearDynamicData
 * and delDynamicItem to the matching list. Getters hand out the live lists, so changes made
 * through them are seen by every caller, and no method here is synchronized.
 */
package com.norvonix.yahei.manager;

import com.norvonix.yahei.model.AbsenceItem;
import com.norvonix.yahei.model.AbsenceListData;
import com.norvonix.yahei.model.AlbumnListData;
import com.norvonix.yahei.model.BabyShowItem;
import com.norvonix.yahei.model.BabyWorksItem;
import com.norvonix.yahei.model.BabyWorksListData;
import com.norvonix.yahei.model.CardItem;
import com.norvonix.yahei.model.ChatMsgEntity;
import com.norvonix.yahei.model.ClassUsageBean;
import com.norvonix.yahei.model.CommentStudentBean;
import com.norvonix.yahei.model.CookDetailData;
import com.norvonix.yahei.model.CookListData;
import com.norvonix.yahei.model.CourseDetailData;
import com.norvonix.yahei.model.CourseListData;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.GrowthItem;
import com.norvonix.yahei.model.HomeWorkListData;
import com.norvonix.yahei.model.InoutItem;
import com.norvonix.yahei.model.NoticeListData;
import com.norvonix.yahei.model.OlVideoItem;
import com.norvonix.yahei.model.RealtimeMessgeBean;
import com.norvonix.yahei.model.RegisterItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.SchoolNewsItem;
import com.norvonix.yahei.model.SchoolNewsListData;
import com.norvonix.yahei.model.ShareInfoItem;
import com.norvonix.yahei.model.StudentUsageBean;
import com.norvonix.yahei.model.TeacherAttendanceItem;
import com.videogo.openapi.bean.EZCameraInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Has no constructor logic: every collection starts empty at field initialization, so reads made
 * before any add return zero counts, and the min and max helpers return 0.
 */
public class BusinessManager {

    private NoticeListData noticeData = new NoticeListData();
    private CookListData cookData = new CookListData();
    private CourseListData courseData = new CourseListData();
    private AlbumnListData albumnData = new AlbumnListData();
    /**
     * Uses the same wrapper type as albumnData; type code 7 selects this one and code 8 selects
     * albumnData, and getMinSpace and getMaxSpace reuse the album id-bound helpers.
     */
    private AlbumnListData spaceData = new AlbumnListData();
    private AbsenceListData absenceData = new AbsenceListData();
    private HomeWorkListData homeWorkData = new HomeWorkListData();
    private SchoolNewsListData schoolNewsData = new SchoolNewsListData();

    private BabyWorksListData worksData = new BabyWorksListData();

    private List<BabyShowItem> latestShowData = new ArrayList<>();
    /**
     * Kept apart from latestShowData, with its own duplicated add, delete, sort and id-bound
     * methods, so the two show lists never mix.
     */
    private List<BabyShowItem> singlelatestShowData = new ArrayList<>();

    private List<CommentStudentBean> pointsdata = new ArrayList<>();
    private List<InoutItem> inOutItemList = new ArrayList<>();

    private List<ShareInfoItem> teachshareItems = new ArrayList<>();
    private List<ShareInfoItem> parentshareItems = new ArrayList<>();
    private List<TeacherAttendanceItem> teacherAttendanceItems = new ArrayList<>();

    private List<CookDetailData> cookDetails = new ArrayList<>();
    private List<CourseDetailData> courseDetails = new ArrayList<>();

    /**
     * Public, so callers read and change it directly; clearBusinessManager empties it along with
     * the other lists.
     */
    public List<ChatMsgEntity> mDataArrays = new ArrayList<>(); // 聊天数据队列
    private List<OlVideoItem> localVideoList = new ArrayList<>();

    /**
     * Can be swapped for a caller's list by setEZVideoList, after which both share one list
     * object.
     */
    private List<EZCameraInfo> EZVideoList = new ArrayList<>();
    /**
     * The first community wrapper backs the SchoolShare methods, and the second backs the
     * HomeShare methods.
     */
    private AlbumnListData mTeacherCommunityData_1 = new AlbumnListData();
    private AlbumnListData mTeacherCommunityData_2 = new AlbumnListData();
    private List<CardItem> cardItems = new ArrayList<>();
    private List<RegisterItem> applys = new ArrayList<>();

    /**
     * Starts as an empty bean so getStudentUsage has an object to ask before setClassUsage is ever
     * called.
     */
    private ClassUsageBean usage = new ClassUsageBean();

    private List<GrowthItem> growitems = new ArrayList<>();
    /**
     * Only grows through addMessage; nothing in this class clears it, and clearBusinessManager
     * leaves it as is.
     */
    private List<RealtimeMessgeBean> realTimemessage = new ArrayList<>();

    private List<ReplyData> cookReplysList = new ArrayList<>();

    /**
     * Resets most cached data, but leaves cardItems, applys, growitems, realTimemessage,
     * cookReplysList and usage untouched. If setStuInOutItemList or setEZVideoList installed a
     * caller's list, that same list object is emptied here too, because only the reference is
     * held.
     */
    public void clearBusinessManager() {
        noticeData.clearData();
        cookData.clearData();
        courseData.clearData();
        albumnData.clearData();
        spaceData.clearData();
        absenceData.clearData();
        homeWorkData.clearData();
        schoolNewsData.clearData();

        worksData.clearData();

        latestShowData.clear();
        singlelatestShowData.clear();
        pointsdata.clear();
        inOutItemList.clear();

        teachshareItems.clear();
        parentshareItems.clear();
        teacherAttendanceItems.clear();
        localVideoList.clear();
        EZVideoList.clear();

        cookDetails.clear();
        courseDetails.clear();

        mDataArrays.clear();


        mTeacherCommunityData_1.clearData();
        mTeacherCommunityData_2.clearData();
    }

    public void addMessage(RealtimeMessgeBean mess){
        realTimemessage.add(mess);
    }

    public List<RealtimeMessgeBean> getMessages(){
        return realTimemessage;
    }

    public List<ReplyData> getCookReplysList() {
        return cookReplysList;
    }

    /**
     * Stores the given reference rather than copying it, so later edits by the caller show up in
     * this cache.
     */
    public void setCookReplysList(List<ReplyData> cookReplysList) {
        this.cookReplysList = cookReplysList;
    }

    public void addCookDetail(CookDetailData item) {
        cookDetails.add(item);
    }

    public void addCourseDetail(CourseDetailData item) {
        courseDetails.add(item);
    }

    public void addTeacherAttendanceData(TeacherAttendanceItem item) {
        teacherAttendanceItems.add(item);
    }

    public void clearTeacherAttendanceData() {
        teacherAttendanceItems.clear();
    }

    public void addAbsenceData(AbsenceItem item) {
        absenceData.addDynamicItem(item);
    }

    /**
     * Returns the first element without sorting, so which item comes back depends only on the
     * order addShareInfoAllData was called; an empty list gives null.
     */
    public ShareInfoItem getLatestShareInfoItem() {
        return !teachshareItems.isEmpty() ? teachshareItems.get(0) : null;
    }

    /**
     * Same rule as getLatestShareInfoItem, applied to the parent share list.
     */
    public ShareInfoItem getLatestParentshareItems() {
        return !parentshareItems.isEmpty() ? parentshareItems.get(0) : null;
    }

    public void sortAbsenceData() {
        absenceData.sort();
    }

    public int getSingleStudentInoutCount(){
        return inOutItemList.size();
    }

    /**
     * A position outside 0 to getSingleStudentInoutCount() minus 1 throws
     * IndexOutOfBoundsException.
     */
    public InoutItem getSingleStuInoutItem(int position){
        return inOutItemList.get(position);
    }

    public List<InoutItem> getSingleStuInOutList(){
        return inOutItemList;
    }

    /**
     * Replaces the held list with the caller's own, so sortInout and clearDynamicData(1005) then
     * act on that caller's list.
     */
    public void setStuInOutItemList(List<InoutItem> inOutItemList){
        this.inOutItemList = inOutItemList;
    }

    public List<TeacherAttendanceItem> getTeacherAttendanceItems() {
        return teacherAttendanceItems;
    }

    /**
     * Seeds the running minimum with the first item's id rather than 0, so positive ids can win.
     * For example, ids 40, 12 and 31 give 12, and an empty list gives 0.
     */
    public Long getMinCacheInout() {
        Long minid = 0L;
        if ( !inOutItemList.isEmpty()) {
            minid = inOutItemList.get(0).message_id;
        }
        for (InoutItem item : inOutItemList) {
            if (minid > item.message_id) {
                minid = item.message_id;
            }
        }
        return minid;
    }

    /**
     * Mirror of getMinCacheInout: ids 40, 12 and 31 give 40, and an empty list gives 0.
     */
    public Long getMaxCacheInout() {
        Long maxid = 0L;
        if ( !inOutItemList.isEmpty()) {
            maxid = inOutItemList.get(0).message_id;
        }
        for (InoutItem item : inOutItemList) {
            if (maxid < item.message_id) {
                maxid = item.message_id;
            }
        }
        return maxid;
    }


    /**
     * Orders by InoutItem's own compareTo; getLatestSignin reads the last element, so its result
     * depends on this order.
     */
    public void sortInout(){
        Collections.sort(inOutItemList);
    }
    /**
     * Routes the item by type code: 3 notice, 5 course, 6 cook, 7 space, 8 album, 9 homework. Each
     * add re-sorts that wrapper, so position-based reads see sorted order right away. Any other
     * code, including 10 and 11 that clearDynamicData accepts, is ignored without error; absences
     * go through addAbsenceData instead.
     */
    public void addDynamicItem(DynamicItem item, int type) {
        switch (type) {
            case 3:
                noticeData.addDynamicItem(item);
                noticeData.sort();
                break;
            case 5:
                courseData.addDynamicItem(item);
                courseData.sort();
                break;
            case 6:
                cookData.addDynamicItem(item);
                cookData.sort();
                break;
            case 7:
                spaceData.addDynamicItem(item);
                spaceData.sort();
                break;
            case 8:  //相册
                albumnData.addDynamicItem(item);
                albumnData.sort();
                break;
            case 9:
                homeWorkData.addDynamicItem(item);
                homeWorkData.sort();
                break;
            default:
                break;
        }
    }

    public void addSchoolNews(SchoolNewsItem item) {
        schoolNewsData.addItem(item);
    }

    public long getMaxSchoolNews(){
        return schoolNewsData.getMaxId();
    }

    /**
     * Sorting after every insert keeps pointsdata in CommentStudentBean's compareTo order, so
     * getLatestPoint and getpointData(position) read sorted data, at the cost of a full sort per
     * add.
     */
    public void addPoint(CommentStudentBean item) {
        pointsdata.add(item);
        Collections.sort(pointsdata);
    }

    /**
     * Accepts a wider set of codes than addDynamicItem: besides 3 to 9 it also takes 10 for
     * absences, 11 for points, 1005 for the in/out list, 1019 for cook details and 1027 for course
     * details. Unknown codes do nothing.
     */
    public void clearDynamicData(int type) {
        switch (type) {
            case 3:
                noticeData.clearData();
                break;
            case 5:
                courseData.clearData();
                break;
            case 6:
                cookData.clearData();
                break;
            case 7:
                spaceData.clearData();
                break;
            case 8:
                albumnData.clearData();
                break;
            case 9:
                homeWorkData.clearData();
                break;
            case 10:
                absenceData.clearData();
                break;
            case 11:
                pointsdata.clear();
                break;
            case 1005:
                inOutItemList.clear();
                break;
            case 1019:
                cookDetails.clear();
                break;
            case 1027:
                courseDetails.clear();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same codes as addDynamicItem; removal by message id is left to each wrapper, and
     * other codes are ignored.
     */
    public void delDynamicItem(long msgId, int type) {
        switch (type) {
            case 3:
                noticeData.delDynamicItem(msgId);
                break;
            case 5:
                courseData.delDynamicItem(msgId);
                break;
            case 6:
                cookData.delDynamicItem(msgId);
                break;
            case 7:
                spaceData.delDynamicItem(msgId);
                break;
            case 8:
                albumnData.delDynamicItem(msgId);
                break;
            case 9:
                homeWorkData.delDynamicItem(msgId);
                break;
            default:
                break;
        }
    }

    public void sortNoticeData(){
        noticeData.sort();
    }
    public int getTongzhiDataCount(){
        return noticeData.getCount();
    }

    public DynamicItem getTongzhiData(int position) {
        return noticeData.getItem(position);
    }

    /**
     * Reads the wrapper's page fields directly, so the value is whatever paging state the wrapper
     * last recorded, not a count made here.
     */
    public int getTongzhiDataCurrentPage(){
        return noticeData.page.currentPage;
    }

    public int getTongzhiDataTotalCount(){
       return noticeData.page.total;
    }

    /**
     * Returns the wrapper's updateItem result unchanged to the caller.
     */
    public Object updateNoticeItem(int position, DynamicItem item) {
        return noticeData.updateItem(position, item);
    }

    public Long getMinCacheTongzhi(){
        return noticeData.getMinId();
    }

    public Long getMaxCacheTongzhi(){
        return noticeData.getMaxId();
    }

    public void sortCookData(){
        cookData.sort();
    }
    public int getCookDataCount(){
        return cookData.getCount();
    }
    /**
     * The overload with no argument hands back the whole wrapper, while the int overload below
     * returns a single item.
     */
    public CookListData getCookData(){
        return cookData;
    }
    public DynamicItem getCookData(int position){
        return cookData.getItem(position);
    }

    public int getCookDataCurrentPage(){
        return cookData.page.currentPage;
    }

    public int getCookDataTotalCount(){
        return cookData.page.total;
    }

    public int getCookDataTotalPage(){
        return cookData.page.getTotalPage();
    }

    public long getMaxCookData(){
        return cookData.getMaxId();
    }

    /**
     * Sorts before reading index 0, so the result follows the wrapper's sort order even after
     * unsorted inserts; as a side effect it reorders the cached list, which shifts what
     * getCookData(position) returns.
     */
    public DynamicItem getLatestCookItem(){
        cookData.sort();
        return cookData.getItem(0);
    }

    public void sortCourseData(){
        courseData.sort();
    }
    public int getCourseDataCount(){
        return courseData.getCount();
    }
    public DynamicItem getCourseData(int position){
        return courseData.getItem(position);
    }

    public int getCourseDataCurrentPage(){
        return courseData.page.currentPage;
    }

    public int getCourseDataTotalCount(){
        return courseData.page.total;
    }

    public int getCourseDataTotalPage(){
        return courseData.page.getTotalPage();
    }

    public long getMaxCourseData(){
        return courseData.getMaxId();
    }

    /**
     * Same sort-then-read-first approach as getLatestCookItem, applied to course data.
     */
    public DynamicItem getLatestCourseItem(){
        courseData.sort();
        return courseData.getItem(0);
    }



    public void sortAlbumnData(){
        albumnData.sort();
    }
    public int getAlbumnDataCount(){
        return albumnData.getCount();
    }
    public DynamicItem getAlbumnData(int position){
        return albumnData.getItem(position);
    }

    public int getAlbumnDataCurrentPage(){
       return albumnData.page.currentPage;
    }

    public int getAlbumnDataTotalCount(){
        return albumnData.page.total;
    }

    public int getAlbumnDataTotalPage(){
        return albumnData.page.getTotalPage();
    }

    /**
     * Returns the wrapper's list field itself, so edits made by the caller change the cache.
     */
    public ArrayList<DynamicItem> getAlbumns(){
        return albumnData.list;
    }

    public DynamicItem getAlbumnDynamicByMsgid(long msgId){
        return albumnData.getDynamicByMsgid(msgId);
    }
    public Long getMinAlbumn() {
        return albumnData.getMinAlbumn();
    }
    public Long getMaxAlbumn() {
        return albumnData.getMaxAlbumn();
    }

    public void sortSpaceData(){
        spaceData.sort();
    }
    public int getSpaceDataCount(){
        return spaceData.getCount();
    }
    public DynamicItem getSpaceData(int position){
        return spaceData.getItem(position);
    }

    public int getSpaceDataCurrentPage(){
        return spaceData.page.currentPage;
    }

    public int getSpaceDataTotalCount(){
        return spaceData.page.total;
    }

    public int getSpaceDataTotalPage(){
        return spaceData.page.getTotalPage();
    }

    public ArrayList<DynamicItem> getSpaceList(){
        return spaceData.list;
    }

    public DynamicItem getSpaceDynamicByMsgid(long msgId){
        return spaceData.getDynamicByMsgid(msgId);
    }
    /**
     * Space data reuses the album id-bound helpers because both lists are held in AlbumnListData.
     */
    public Long getMinSpace() {
        return spaceData.getMinAlbumn();
    }
    public Long getMaxSpace() {
        return spaceData.getMaxAlbumn();
    }

    /**
     * Gives the same value as getcooktailTotalCount, since both return the size of cookDetails.
     */
    public int getcooktailCount() {
        return cookDetails.size();
    }

    public CookDetailData getcooktailData(int position){
        return cookDetails.get(position);
    }

    public int getcooktailTotalCount(){
        return cookDetails.size();
    }

    public int getCourseDetailCount(){
        return courseDetails.size();
    }

    public CourseDetailData getCourseDetailData(int position){
        return courseDetails.get(position);
    }

    public int getAbsenceCount() {
        return absenceData.getCount();
    }

    public AbsenceListData getAbsenceData() {
        return absenceData;
    }

    public AbsenceItem getAbsenceItem(int position) {
        return absenceData.getItem(position);
    }

    public Object updateAbsenceItem(int position, AbsenceItem item) {
        return absenceData.updateAbsenceItem(position, item);
    }

    public Long getMinCacheAbsence(){
        return absenceData.getMinId();
    }

    /**
     * The upper bound comes from getMaxItem, while the lower bound in getMinCacheAbsence comes
     * from getMinId.
     */
    public Long getMaxCacheAbsence(){
        return absenceData.getMaxItem();
    }

    /**
     * Uses the position itself as the id, so a row's id changes whenever items before it are added
     * or removed; getHomeWorkItemId, getSchoolNewsItemId and getBabyWorksItemId follow the same
     * rule.
     */
    public long getItemId(int position) {
        return position;
    }

    public void sortHomeWorkData(){
        homeWorkData.sort();
    }
    public int getHomeWorkCount(){
        return homeWorkData.getCount();
    }

    public Object getHomeWorkItem(int position) {
        return homeWorkData.getItem(position);
    }

    public long getHomeWorkItemId(int position) {
        return position;
    }

    public Long getMinCacheHomework(){
        return homeWorkData.getMinId();
    }

    public Long getMaxCacheHomework(){
        return homeWorkData.getMaxId();
    }


    public Object updateHomeworkItem(int position, DynamicItem item) {
        return homeWorkData.updateItem(position, item);
    }

    public void sortSchoolNewsData(){
        schoolNewsData.sort();
    }
    public int getSchoolNewsCount(){
        return schoolNewsData.getCount();
    }

    public Object getSchoolNewsItem(int position) {
        return schoolNewsData.getItem(position);
    }

    public long getSchoolNewsItemId(int position) {
        return position;
    }

    public Long getMinCacheSchoolNews(){
        return schoolNewsData.getMinId();
    }

    public Long getMaxCacheSchoolNews(){
        return schoolNewsData.getMaxId();
    }

    public void clearSchoolNews() {
        schoolNewsData.clearData();
    }

    public Object updateschoolNewsItem(int position, SchoolNewsItem item) {
        return schoolNewsData.updateItem(position, item);
    }

    public void sortBabyWorksData(){
        worksData.sort();
    }

    public void clearBabyWorks() {
        worksData.clearData();
    }
    public BabyWorksListData getWorksData() {
        return worksData;
    }

    public void addBabyWorks(BabyWorksItem item) {
        worksData.addItem(item);
    }

    public int getBabyWorksCount(){
        return worksData.getCount();
    }

    public Object getBabyWorksItem(int position) {
        return worksData.getItem(position);
    }

    public long getBabyWorksItemId(int position) {
        return position;
    }

    public Long getMinCacheBabyWorks(){
        return worksData.getMinId();
    }

    public Long getMaxCacheBabyWorks(){
        return worksData.getMaxId();
    }

    public Object updateBabyWorksItem(int position, BabyWorksItem item) {
        return worksData.updateItem(position, item);
    }

    /**
     * Finds the first item whose businessId equals showId, then removes that object after the loop
     * ends; if several items share the id, only the first one goes. With no match, delItem stays
     * null and no item is removed.
     */
    public void delSingleLatestShow(long showId){
        BabyShowItem delItem = null;
        for(BabyShowItem bsi : singlelatestShowData){
            if(bsi.businessId == showId){
                delItem = bsi;
                break;
            }
        }

        if(singlelatestShowData != null){
            singlelatestShowData.remove(delItem);
        }
    }

    public void addSingleLatestShow(BabyShowItem bsi){
        singlelatestShowData.add(bsi);
    }

    public void clearSingleLatestShow(){
        singlelatestShowData.clear();
    }

    public BabyShowItem getSingleLatestShow(int position) {
        return singlelatestShowData.get(position);
    }

    public void sortSingleLatestShowData(){
        Collections.sort(singlelatestShowData);
    }
    public int getSingleLatestShowCount() {
       return singlelatestShowData.size();
    }

    /**
     * The local named minId holds the running maximum here. For example, businessIds 5, 9 and 2
     * give 9, and an empty list gives 0.
     */
    public long getSingleLatestShowMaxId(){
        long minId = 0;
        if(!singlelatestShowData.isEmpty()){
            minId = singlelatestShowData.get(0).businessId;
        }
        for(BabyShowItem bsi : singlelatestShowData){
            if(minId < bsi.businessId){
                minId = bsi.businessId;
            }
        }

        return minId;
    }

    /**
     * Seeds with the first businessId, so ids 5, 9 and 2 give 2, and an empty list gives 0.
     */
    public long getSingleLatestShowMinId(){
        long minId = 0;
        if(!singlelatestShowData.isEmpty()){
            minId = singlelatestShowData.get(0).businessId;
        }
        for(BabyShowItem bsi : singlelatestShowData){
            if(minId > bsi.businessId){
                minId = bsi.businessId;
            }
        }

        return minId;
    }

    public void addLatestShow(BabyShowItem bsi){
        latestShowData.add(bsi);
    }

    /**
     * Same search-then-remove rule as delSingleLatestShow, applied to latestShowData.
     */
    public void delLatestShow(long showId){
        BabyShowItem delItem = null;
        for(BabyShowItem bsi : latestShowData){
            if(bsi.businessId == showId){
                delItem = bsi;
                break;
            }
        }

        if(latestShowData != null){
            latestShowData.remove(delItem);
        }
    }

    public void clearLatestShow(){
        latestShowData.clear();
    }

    public BabyShowItem getLatestShow(int position) {
        return latestShowData.get(position);
    }

    public void sortLatestShowData(){
        Collections.sort(latestShowData);
    }
    public int getLatestShowCount() {
       return latestShowData.size();
    }

    /**
     * The local named minId tracks the maximum: businessIds 5, 9 and 2 give 9, and an empty list
     * gives 0.
     */
    public long getLatestShowMaxId(){
        long minId = 0;
        if(!latestShowData.isEmpty()){
            minId = latestShowData.get(0).businessId;
        }
        for(BabyShowItem bsi : latestShowData){
            if(minId < bsi.businessId){
                minId = bsi.businessId;
            }
        }

        return minId;
    }

    /**
     * Ids 5, 9 and 2 give 2, and an empty list gives 0.
     */
    public long getLatestShowMinId(){
        long minId = 0;
        if(!latestShowData.isEmpty()){
            minId = latestShowData.get(0).businessId;
        }
        for(BabyShowItem bsi : latestShowData){
            if(minId > bsi.businessId){
                minId = bsi.businessId;
            }
        }

        return minId;
    }

    public void sortPointData(){
        Collections.sort(pointsdata);
    }

    public int getpointCount() {
        return pointsdata.size();
    }

    /**
     * Sorts before returning the live list, so the caller gets sorted order; any changes the
     * caller then makes act on the cache directly.
     */
    public List<CommentStudentBean> getAllPoints() {
        Collections.sort(pointsdata);
        return pointsdata;
    }

    public CommentStudentBean  getpointData(int position){
        return pointsdata.get(position);
    }
    /**
     * Requires a non-null comment id on every scanned bean, since compareTo is called on it. The
     * break right after remove is needed, because continuing a for-each loop over an ArrayList
     * after changing it throws ConcurrentModificationException; it also means only the first match
     * is deleted.
     */
    public void deletepointData(Long businessid){
        for(CommentStudentBean bean:pointsdata){
            if(bean.getCommentid().compareTo(businessid) == 0){
                pointsdata.remove(bean);
                break;
            }
        }
    }
    public int getpointTotalCount() {
        return pointsdata.size();
    }

    /**
     * Seeded with 0, so an empty list gives 0 and the result never drops below 0. For example,
     * comment ids 4, 2 and 8 give 8.
     */
    public Long getMaxPoint(){
        Long maxid = 0L;
        for(CommentStudentBean item : pointsdata){
            if(item.getCommentid().compareTo(maxid)>0){
                maxid = item.getCommentid();
            }
        }
        return maxid;
    }

    /**
     * Seeds with the maximum so that any smaller id replaces it: ids 4, 2 and 8 start at 8 and end
     * at 2, and an empty list gives 0.
     */
    public Long getMinPoint(){
        Long maxid = getMaxPoint();
        for(CommentStudentBean item : pointsdata){
            if(item.getCommentid().compareTo(maxid)<0){
                maxid = item.getCommentid();
            }
        }
        return maxid;
    }

    /**
     * Index 0 is the first entry in compareTo order, because addPoint sorts on every insert and
     * removals keep the remaining order; an empty list gives null.
     */
    public CommentStudentBean getLatestPoint(){
        return !pointsdata.isEmpty()?pointsdata.get(0):null;
    }

    /**
     * Unlike getMaxCacheInout, this seeds with 0, so it never returns less than 0; for
     * non-negative ids both give the same answer.
     */
    public Long getMaxSignin() {
        Long maxid = 0L;
        for (InoutItem item : inOutItemList) {
            if (item.message_id > maxid) {
                maxid = item.message_id;
            }
        }
        return maxid;
    }

    /**
     * Returns the last element, or null on an empty list; which item that is depends on sortInout
     * or on the order items were added.
     */
    public InoutItem getLatestSignin(){
        return !inOutItemList.isEmpty()?inOutItemList.get(inOutItemList.size()-1):null;
    }

    public void addShareInfoAllData(ShareInfoItem item) {
        teachshareItems.add(item);
    }

    public List<ShareInfoItem> getShareInfoAllData() {
        return teachshareItems;
    }

    public int getShareInfoDataCount() {
        return teachshareItems.size();
    }

    public ShareInfoItem getShareinfoData(int position) {
        return teachshareItems.get(position);
    }

    /**
     * Seeded with 0, so an empty list gives 0 and the result is never negative.
     */
    public Long getMaxShareInfoData() {
        Long maxid = 0L;
        for (ShareInfoItem item : teachshareItems) {
            if (item.messageid > maxid) {
                maxid = item.messageid;
            }
        }
        return maxid;
    }

    /**
     * Seeds with the first messageid, so ids 15, 7 and 22 give 7, and an empty list gives 0.
     */
    public Long getMinShareInfoData() {
        Long minid = 0L;
        if(!teachshareItems.isEmpty()){
            minid = teachshareItems.get(0).messageid;
        }
        for (ShareInfoItem item : teachshareItems) {
            if (item.messageid < minid) {
                minid = item.messageid;
            }
        }
        return minid;
    }

    public void clearShareInfo() {
        teachshareItems.clear();
    }

    public void addParentShareInfoAllData(ShareInfoItem item) {
        parentshareItems.add(item);
    }

    public List<ShareInfoItem> getparentShareInfoAllData() {
        return parentshareItems;
    }

    public int getparentShareInfoDataCount() {
        return parentshareItems.size();
    }

    public ShareInfoItem getparentShareinfoData(int position) {
        return parentshareItems.get(position);
    }

    /**
     * Same zero-seeded maximum as getMaxShareInfoData, applied to the parent share list.
     */
    public Long getMaxparentShareInfoData() {
        Long maxid = 0L;
        for (ShareInfoItem item : parentshareItems) {
            if (item.messageid > maxid) {
                maxid = item.messageid;
            }
        }
        return maxid;
    }

    /**
     * Same first-item-seeded minimum as getMinShareInfoData, applied to the parent share list.
     */
    public Long getMinparentShareInfoData() {
        Long minid = 0L;
        if(!parentshareItems.isEmpty()){
            minid = parentshareItems.get(0).messageid;
        }
        for (ShareInfoItem item : parentshareItems) {
            if (item.messageid < minid) {
                minid = item.messageid;
            }
        }
        return minid;
    }

    public void clearparentShareInfo() {
        parentshareItems.clear();
    }


    public int getSchoolShareDataCount() {
        return mTeacherCommunityData_1.getCount();
    }

    public DynamicItem getSchoolShareData(int position){
        return mTeacherCommunityData_1.getItem(position);
    }

    public List<DynamicItem> getSchoolShares(){
        return mTeacherCommunityData_1.getListData();
    }

    /**
     * Seeds with item 0's message_id, so ids 15, 7 and 22 give 7, and an empty wrapper gives 0.
     */
    public Long getMinSchoolShare(){
        Long minid = 0L;
        if(!mTeacherCommunityData_1.getListData().isEmpty()){
            minid = mTeacherCommunityData_1.getItem(0).message_id;
        }
        for(DynamicItem item : mTeacherCommunityData_1.getListData()){
            if(item.message_id < minid){
                minid = item.message_id;
            }
        }
        return minid;
    }

    /**
     * Seeded with 0: an empty list gives 0, and ids 15, 7 and 22 give 22.
     */
    public Long getMaxSchoolShare(){
        Long maxid = 0L;
        for(DynamicItem item : mTeacherCommunityData_1.getListData()){
            if(item.message_id > maxid){
                maxid = item.message_id;
            }
        }
        return maxid;
    }

    /**
     * Searches first and removes only after the loop, so the list is never changed while it is
     * being walked. Removal goes through the list returned by getListData, and only the first item
     * with a matching message_id is removed.
     */
    public void delSchoolShareItem(long msgId){
        DynamicItem item = null;
        for(int i=0; i<mTeacherCommunityData_1.getListData().size(); i++){
            DynamicItem temp = mTeacherCommunityData_1.getListData().get(i);
            if(msgId == temp.message_id){
                item = temp;
                break;
            }
        }

        if(item != null){
            mTeacherCommunityData_1.getListData().remove(item);
        }
    }

    public int getHomeShareDataCount() {
        return mTeacherCommunityData_2.getCount();
    }

    public DynamicItem getHomeShareData(int position){
        return mTeacherCommunityData_2.getItem(position);
    }

    public void clearHomeShares(){
        mTeacherCommunityData_2.clearData();
    }

    public List<DynamicItem> getHomeShares(){
        return mTeacherCommunityData_2.getListData();
    }

    /**
     * Same minimum rule as getMinSchoolShare, applied to the second community wrapper.
     */
    public Long getMinHomeShare(){
        Long minid = 0L;
        if(!mTeacherCommunityData_2.getListData().isEmpty()){
            minid = mTeacherCommunityData_2.getItem(0).message_id;
        }
        for(DynamicItem item : mTeacherCommunityData_2.getListData()){
            if(item.message_id < minid){
                minid = item.message_id;
            }
        }
        return minid;
    }

    public Long getMaxHomeShare(){
        Long maxid = 0L;
        for(DynamicItem item : mTeacherCommunityData_2.getListData()){
            if(item.message_id > maxid){
                maxid = item.message_id;
            }
        }
        return maxid;
    }

    /**
     * Same search-then-remove rule as delSchoolShareItem, applied to the second community wrapper.
     */
    public void delHomeShareItem(long msgId){
        DynamicItem item = null;
        for(int i=0; i<mTeacherCommunityData_2.getListData().size(); i++){
            DynamicItem temp = mTeacherCommunityData_2.getListData().get(i);
            if(msgId == temp.message_id){
                item = temp;
                break;
            }
        }

        if(item != null){
            mTeacherCommunityData_2.getListData().remove(item);
        }
    }

    public List<EZCameraInfo> getEzOlVideoList(){
        return EZVideoList;
    }

    /**
     * Keeps the caller's list itself, so clearBusinessManager later empties that same list.
     */
    public void setEZVideoList(List<EZCameraInfo> EZVideoList) {
        this.EZVideoList = EZVideoList;
    }

    public List<OlVideoItem> getOlVideoList() {
        return localVideoList;
    }

    public void addOlVideoItem(OlVideoItem item) {
        localVideoList.add(item);
    }

    public OlVideoItem getOlVideoItem(int position) {
        return localVideoList.get(position);
    }

    public int getOlVideoCount() {
        return localVideoList.size();
    }

    public void clearOlVideo() {
        localVideoList.clear();
    }

    public void addCardItem(CardItem item){
        cardItems.add(item);
    }

    /**
     * Removes the card at pos and appends the new one, so the updated card moves to the end. For
     * example, cards A, B, C with pos 0 and A2 become B, C, A2, and every later position shifts
     * down by one. A pos out of range throws before anything is added.
     */
    public void updateCardState(CardItem item,int pos){
        cardItems.remove(pos);
        cardItems.add(item);
    }

    public List<CardItem> getCards() {
        return cardItems;
    }

    public CardItem getCardItem(int position) {
        return cardItems.get(position);
    }

    public int getCardsCount() {
        return cardItems.size();
    }
    public void deleteCards(){
        cardItems.clear();
    }

    public void setClassUsage(ClassUsageBean usage) {
        this.usage = usage;
    }

    /**
     * Reads from whichever bean setClassUsage stored last, or from the empty starting bean.
     */
    public List<StudentUsageBean> getStudentUsage() {
        return usage.getStudentsUsages();
    }

    /**
     * Appends rather than replaces, so calling it twice with the same list stores each entry
     * twice; call clearStudentApplys first to replace the contents.
     */
    public void setStudentApplys(List<RegisterItem> applys) {
        this.applys.addAll(applys);
    }

    /**
     * Seeds with the first regid: ids 3, 11 and 6 give 11, and an empty list gives 0.
     */
    public Long getMaxApply(){
        Long maxid = 0L;
        if(!applys.isEmpty()){
            maxid = applys.get(0).regid;
        }
        for(RegisterItem item : applys){
            if(maxid < item.regid){
                maxid = item.regid;
            }
        }

        return maxid;
    }
    public List<RegisterItem> getStudentApplys() {
        return applys;
    }

    public void clearStudentApplys() {
        applys.clear();
    }

    public void addGrowItems(GrowthItem item){
        growitems.add(item);
    }

    public void clearGrowItems(){
        growitems.clear();
    }

    /**
     * Appends to what is already held, then sorts the whole list by GrowthItem's compareTo, so
     * items from earlier calls are mixed into one ordering.
     */
    public void setGrowItems(List<GrowthItem> items){
        growitems.addAll(items);
        Collections.sort(growitems);
    }

    public List<GrowthItem> getGrowitems() {
        return growitems;
    }

    /**
     * Removes the first element equal to growth, as judged by GrowthItem's equals.
     */
    public void deleteGrowitem(GrowthItem growth) {
        growitems.remove(growth);
    }

    /**
     * Seeds with the first growth_id: ids 3, 11 and 6 give 11, and an empty list gives 0.
     */
    public Long getMaxGrows(){
        Long maxid = 0L;
        if(!growitems.isEmpty()){
            maxid = growitems.get(0).growth_id;
        }
        for(GrowthItem item : growitems){
            if(maxid <  item.growth_id){
                maxid = item.growth_id;
            }
        }
        return maxid;
    }
}
