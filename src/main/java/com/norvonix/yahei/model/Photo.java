/*
 * Local photo entry that tracks a set of student ids, keeping it free of duplicates and rebuilding
 * the list if it has been set to null.
 */
package com.norvonix.yahei.model;

import java.util.ArrayList;

/**
 * 本地的统一图片
 */
public class Photo {
	 public long   fileId  = -1;
	 public String filePath;
	 public String describe;
	 public ArrayList<Long>  studentIds = new  ArrayList<Long>();
	 
	 public boolean isPublishSuccess;
	 public boolean isUploadSuccess;
	 
	 /**
	  * Joins ids with commas and drops the trailing one: ids 3 and 7 give "3,7", and no ids give
	  * an empty string.
	  */
	 public String getstudentIdsStr(){
		 String stuIds ="";
		 if(studentIds==null){
			 stuIds="";
		 }else{
			 int sSize = studentIds.size();
			 for(int i=0;i<sSize;i++){
				 stuIds=stuIds+String.valueOf(studentIds.get(i))+",";
			 }
			 if(stuIds.length()>1){
				 stuIds=stuIds.substring(0,stuIds.length()-1);
			 }
		 }
		 return stuIds;
	 }
	 
	 public void addStudentId(long sid){
		 if(studentIds==null){
			 studentIds = new ArrayList<Long>();
		 }
		 if(!studentIds.contains(sid)){
			 studentIds.add(sid);
		 }
	 }
	 
	 public void delStudentId(long sid){
		 if(studentIds==null){
			 studentIds = new ArrayList<Long>();
		 }else{
			if(studentIds.contains(sid)){
				 // Boxing the id makes remove take the object overload, so it deletes the value
				 // rather than treating it as an index.
				 studentIds.remove(Long.valueOf(sid));
			}
		 }
	 }
	 
	 public int getStudentCount(){
		return (studentIds==null?0:studentIds.size());
	 }

	public void clearAllStudentId(){
		if(studentIds==null){
			studentIds = new ArrayList<Long>();
		}else{
			studentIds.clear();
		}
	 }

}
