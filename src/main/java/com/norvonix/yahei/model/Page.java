/*
 * Paging state whose getTotalPage rounds up, e.g. total 25 with pageSize 10 gives 3.
 */
package com.norvonix.yahei.model;

public class Page {
	public int currentPage = 1;
	public int total = 0;
	public int pageSize = 10;


	//总页数
	public int getTotalPage(){
		return total/pageSize + (total%pageSize ==0?0:1);
	}
}
