/*
 * Interface with no methods, so implementing it imposes no obligations.
 */
package com.norvonix.yahei.listener;

public interface GroupManageView {
}
