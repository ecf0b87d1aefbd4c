/*
 * Four click callbacks for a student item, each receiving the student id.
 */
package com.norvonix.yahei.common.util;

public interface StudentDetailListener {

	public void onStuPointClick(int studentid);

	public void onStuDetailClik(int studentid);

	public void onStuHealthClick(int studentid);

	public void onStuAlbumnClick(int studentid);
}
