/*
 * Keeps the student list parsed from a server response and offers position, id and selection
 * access to it. The list is a static field, so every instance shares it and each constructor call
 * replaces it with a new empty list. parseJsonObject and addAllStudent append to it, and clearData
 * empties it. Selection flags live on the StudentItem objects, so changes here show in the same
 * objects handed out by getItem, getItemById and getDataList.
 */
package com.norvonix.yahei.model;

import com.norvonix.yahei.common.util.Macro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentListData {

    private static ArrayList<StudentItem> listData;

    /**
     * 解析
     *
     * @param response
     * @return
     */
    public int parseJsonObject(JSONObject response) {
        // Returns -1 for a null response or a missing or non-array target. It returns -2 when code
        // is not 0, and a missing code defaults to 1, so it also gives -2. Otherwise it returns 0
        // once the array is read.
        if (null != response) {
            int code = response.optInt("code", 1);
            if (code != 0) {
                return -2;
            }
            JSONArray targetArray = response.optJSONArray("target");
            if (null != targetArray) {
                StudentItem item = null;
                int len = targetArray.length();
                JSONObject target = null;
                // Entries that are not JSON objects are skipped; missing numeric keys fall back to
                // 0 and missing booleans to false.
                for (int i = 0; i < len; i++) {
                    target = targetArray.optJSONObject(i);
                    if (target != null) {
                        item = new StudentItem();
                        item.student_id = target.optLong("student_id");
                        item.student_name = target.optString("student_name");
                        item.sex = target.optInt("sex");
                        item.birthday = target.optString("birthday");
                        String picture_url = target.optString("picture_url");
                        if (picture_url != null && !picture_url.startsWith("http://") && !picture_url.startsWith("https://")) {
                            picture_url = Macro.getPictureUrl() + picture_url;
                        }
                        item.picture_url = picture_url;
                        if (picture_url != null && !picture_url.equals("")) {
                            // Every "/b/" becomes "/s/", so a relative "img/b/1.jpg" ends as the
                            // base followed by "img/s/1.jpg".
                            item.picture_url = picture_url.replace("/b/", "/s/");
                        }
                        item.picture_id = target.optLong("picture_id");
                        item.class_id = target.optLong("class_id");
                        item.school_id = target.optLong("school_id");
                        item.first_parent_id = target.optLong("first_parent_id");
                        // The name is read from the first_account_name key, not first_parent_name.
                        item.first_parent_name = target.optString("first_account_name");
                        item.first_account_no = target.optString("first_account_no");
                        item.state = target.optInt("state");
                        item.is_vip = target.optBoolean("is_vip");
                        item.point_number=target.optInt("point_number");
                        item.albumn_number=target.optInt("albumn_number");
                        item.albumn_time=target.optString("albumn_time");
                        item.point_time=target.optString("point_time");
                        item.health_time=target.optString("health_time");
                        item.health_number=target.optInt("health_number");
                        // Uses StudentItem.equals, so an id already in the list keeps its existing
                        // entry and the newly parsed data is dropped.
                        if (listData.contains(item)) {
                            continue;
                        }
                        listData.add(item);
                    }
                }
                return 0;
            }
        }
        return -1;
    }

    public StudentListData() {
        listData = new ArrayList<StudentItem>();
    }


    public int getCount() {
        return listData.size();
    }

    public StudentItem getItem(int position) {
        StudentItem item = null;
        if (position >= 0 && position <= listData.size() - 1) {
            item = listData.get(position);
        }
        return item;
    }

    public StudentItem getItemById(long id) {
        // Linear scan returning the first item with that id, or null.
        StudentItem item = null;
        for (Iterator<StudentItem> iterator = listData.iterator(); iterator.hasNext(); ) {
            item = iterator.next();
            if (item.student_id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取 学生 list 对象
     *
     * @return
     */
    public List<StudentItem> getDataList() {
        return listData;
    }


    /**
     * 设置指定学生 选中不选中状态
     *
     * @param position 需要修改的item position
     * @param isSelect 需要修改的item 状态
     */
    public void setStudentItemSelected(int position, boolean isSelect) {
        if (position >= 0 && position <= listData.size() - 1) {
            StudentItem selectStudentItem = listData.get(position);
            selectStudentItem.isSelected = isSelect;

        }
    }

    /**
     * 取消全选
     */
    public void clearAllStudentSelected() {
        StudentItem item = null;
        for (Iterator<StudentItem> iterator = listData.iterator(); iterator.hasNext(); ) {
            item = iterator.next();
            item.isSelected = false;
        }

    }

    /**
     * 设置全选
     */
    public void setAllStudentSelected() {
        StudentItem item = null;
        for (Iterator<StudentItem> iterator = listData.iterator(); iterator.hasNext(); ) {
            item = iterator.next();
            item.isSelected = true;
        }
    }

    /**
     * 添加一个集合
     *
     * @param students
     */
    public void addAllStudent(List<StudentItem> students) {
        // Appends as given, without the duplicate-id check that parseJsonObject applies.
        listData.addAll(students);
    }

    /**
     * 清空列表
     */
    public void clearData() {
        if (listData != null) {
            listData.clear();
        }
    }
    /**
     * 更新一个孩子头像
     * @param studentId
     * @param headUrl
     */
    public void updateStudentHeadById(Long studentId,String headUrl){
        // Changes only the first matching student, and studentId must not be null, since
        // Long.compareTo would throw NullPointerException. The URL is stored without the rewriting
        // done while parsing.
        for(StudentItem s:listData){
            if(Long.valueOf(s.student_id).compareTo(studentId)==0){
                s.picture_url = headUrl;
                break;
            }
        }
    }


}
