/*
 * Adds nothing to CookSubItemData; it only types course entries apart.
 */
package com.norvonix.yahei.model;

public class CourseSubItemData extends CookSubItemData
{
}
