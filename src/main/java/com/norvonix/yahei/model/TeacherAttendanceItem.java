/*
 * Plain holder for one teacher's id, name, work and off-work states and times, and picture URL.
 */
package com.norvonix.yahei.model;

public class TeacherAttendanceItem {
	public Long teacherId;
	public String teacherName; 
	public int offWorkState;
	public int workState;
	public String offWorkTime;
	public String workTime;
	public String picUrl;
}
