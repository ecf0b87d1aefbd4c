/*
 * Callbacks for replying to a comment and deleting one, keyed by ids.
 */
package com.norvonix.yahei.common.image;

public interface IReplyInterface {
    void onReplyCallback(long commentId, long parentId, String namePlaceholder, int replyer_relation);
    void onDelCallback(long commentId, long relationId);
}
