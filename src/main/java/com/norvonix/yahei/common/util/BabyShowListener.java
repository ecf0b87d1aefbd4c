/*
 * Callbacks for the actions on one list item, each given the item's position in the list. The
 * comment callback also receives the reply target.
 */
package com.norvonix.yahei.common.util;

/**
 * 动态列表项上的操作，pos为列表中的位置
 */
public interface BabyShowListener {

	public void onGoodClik(int pos);

	/** parentId为被回复评论的id(-1为直接评论)，name为被回复人，receiverId为其账号id */
	public void onCommentClick(int pos, int parentId, String name, long receiverId);

	public void onCollectClick(int pos);

	public void onDeleteClick(int pos);

	public void onMoreClick(int pos);

	public void onShareClick(int pos);

	public void onOpenVideoClick(int pos);
}
