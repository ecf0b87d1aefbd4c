/*
 * Keeps in memory the lists behind a report: teachers, attendance rows, analysis items, leave
 * messages, comments and comment details, plus one class record. Each list has the same basic
 * operations: append, read by index, size, return the live list, and clear. Teachers and
 * attendance are sorted only when their sort method is called. Leave messages are re-sorted after
 * every add. Three scans find id bounds over leave messages and comment details. clearAll empties
 * every list but keeps the class record.
 */
package com.norvonix.yahei.manager;

import com.norvonix.yahei.model.LeaveMessageItem;
import com.norvonix.yahei.model.ReportAnalyseItem;
import com.norvonix.yahei.model.ReportAttendence;
import com.norvonix.yahei.model.ReportClasses;
import com.norvonix.yahei.model.ReportCommentDetail;
import com.norvonix.yahei.model.ReportComments;
import com.norvonix.yahei.model.ReportTeacher;

import java.util.ArrayList;
import java.util.Collections;

public class ReportManager {
	/**
	 * The lists are created here and never reassigned, so a list returned by a getAll method stays
	 * this manager's list and is emptied by the matching clear call.
	 */
	private ArrayList<ReportTeacher> reportTeachers = new ArrayList<ReportTeacher>();
	private ReportClasses reportClasses = new ReportClasses();
	private ArrayList<ReportAttendence> reportAttendences = new ArrayList<ReportAttendence>();
	private ArrayList<ReportAnalyseItem> reportAnalyseItems = new ArrayList<ReportAnalyseItem>();
	private ArrayList<LeaveMessageItem> leaveMessageItems = new ArrayList<LeaveMessageItem>();
	private ArrayList<ReportComments> reportComments = new ArrayList<ReportComments>();
	private ArrayList<ReportCommentDetail> reportCommentDetails = new ArrayList<ReportCommentDetail>();
	
	public ReportClasses getReportClasses() {
		return reportClasses;
	}
	public void setReportClasses(ReportClasses reportClasses) {
		this.reportClasses = reportClasses;
	}
	
	public void addTeacher(ReportTeacher item){
		reportTeachers.add(item);
	}
	
	public ReportTeacher getTeacherByPosition(int positon){
		// The position must be in 0..size-1. ArrayList.get throws IndexOutOfBoundsException
		// otherwise, whereas the getItem methods of the list-data classes return null.
		return reportTeachers.get(positon);
	}
	
	public void getMaxTeacher(){
	}
	
	public void getMinTeacher(){
	}
	
	public void sortTeacher(){
		// The order comes from ReportTeacher's compareTo, and the list is sorted in place.
		Collections.sort(reportTeachers);
	}
	
	public int getTeachersSize(){
		return reportTeachers.size();
	}
	
	public ArrayList<ReportTeacher> getAllTeachers(){
		// Returns the live list, not a copy, so a caller's edits show up here.
		return reportTeachers;
	}
	
	public void clearTeachers(){
		reportTeachers.clear();
	}
	
	public void addAttendence(ReportAttendence item){
		reportAttendences.add(item);
	}
	
	public ReportAttendence getAttendenceByPosition(int position){
		return reportAttendences.get(position);
	}
	
	public void sortAttendence(){
		Collections.sort(reportAttendences);
	}
	
	public int getAttendenceSize(){
		return reportAttendences.size();
	}
	
	public ArrayList<ReportAttendence> getAllAttendences(){
		return reportAttendences;
	}
	
	public void clearAttendences(){
		reportAttendences.clear();
	}
	
	public void addAnalyse(ReportAnalyseItem item){
		reportAnalyseItems.add(item);
	}
	
	public ReportAnalyseItem getAnalyseByPosition(int position){
		return reportAnalyseItems.get(position);
	}
	public int getAnalyseSize(){
		return reportAnalyseItems.size();
	}
	public  ArrayList<ReportAnalyseItem> getAllAnalyses(){
		return reportAnalyseItems;
	}
	
	public void clearAnalyses(){
		reportAnalyseItems.clear();
	}
	
	public void addLeaveMessage( LeaveMessageItem item){
		leaveMessageItems.add(item);
		// Re-sorting after each add keeps the list in LeaveMessageItem's natural order. Positions
		// read after an add therefore follow that order, not insertion order.
		Collections.sort(leaveMessageItems);
	}
	
	public LeaveMessageItem getLeaveMessageByPosition(int position){
		return leaveMessageItems.get(position);
	}
	
	public int getLeaveMessageSize(){
		return leaveMessageItems.size();
	}
	public Long getMaxLeaveMessageID(){
		// Starts from 0, so an empty list yields 0 and ids at or below 0 never replace it. For
		// example, ids 5, 9 and 3 give 9.
		Long maxid = 0L;
		for ( LeaveMessageItem item : leaveMessageItems) {
			if (item.business_id > maxid) {
				maxid = item.business_id;
			}
		}
		return maxid;
	}
	public Long getMinLeaveMessageID(){
		// Seeded with the first element so the result is the real smallest id even when every id
		// is above 0. For example, ids 5, 9 and 3 give 3; an empty list gives 0.
		Long minid = 0L;
		if(!leaveMessageItems.isEmpty()){
			minid = leaveMessageItems.get(0).business_id;
		}
		for (LeaveMessageItem item : leaveMessageItems) {
			if (minid > item.business_id) {
				minid = item.business_id;
			}
		}
		return minid;
	}
	public  ArrayList<LeaveMessageItem> getAllLeaveMessages(){
		return leaveMessageItems;
	}
	
	public void clearLeaveMessage(){
		leaveMessageItems.clear();
	}
	
	public void addCommentMessage(ReportComments item){
		reportComments.add(item);
	}
	
	public ReportComments getCommentByPosition(int position){
		return reportComments.get(position);
	}
	
	public int getCommentsSize(){
		return reportComments.size();
	}
	public  ArrayList<ReportComments> getAllCommentsMessages(){
		return reportComments;
	}
	
	public void clearComments(){
		reportComments.clear();
	}
	public void addCommentDetail ( ReportCommentDetail item)
	{
		reportCommentDetails.add(item);
	}
	public ReportCommentDetail getCommentDetailByPosition(int position)
	{
		return reportCommentDetails.get(position);
	}
	public int getCommentDetailSize()
	{
		return reportCommentDetails.size();
	}
	public  ArrayList<ReportCommentDetail> getAllCommentsDetail()
	{
		return reportCommentDetails;
	}
	
	public void clearCommentsDetail()
	{
		reportCommentDetails.clear();
	}
	public long getMaxReportComments()
	{
		Long maxid = 0L;
		for ( ReportCommentDetail item : reportCommentDetails)
		{
			// Each business_id goes through Long.valueOf before the comparison. As with the
			// leave-message maximum, an empty list yields 0; ids 12 and 40 give 40.
			if ( Long.valueOf(item.business_id) > maxid )
			{
				maxid = Long.valueOf(item.business_id);
			}
		}
		return maxid;
	}
	/**
	 * reportClasses is not reset here and keeps whatever setReportClasses last stored.
	 */
	public void clearAll(){
		reportTeachers.clear();
		reportAttendences.clear();
		reportAnalyseItems.clear();
		leaveMessageItems.clear();
		reportComments.clear();
		reportCommentDetails.clear();
	}
}
