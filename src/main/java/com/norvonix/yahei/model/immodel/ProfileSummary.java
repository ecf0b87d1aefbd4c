/*
 * Lists what a list row needs to show a profile: avatar by URL or resource, name, identifier,
 * description, and what a tap does.
 */
package com.norvonix.yahei.model.immodel;

import android.content.Context;

/**
 * 简单信息展示接口
 */
public interface ProfileSummary {
    String getAvatarUrl();

    int getAvatarRes();

    String getName();

    String getIdentify();

    String getDescription();

    void onClick(Context context);
}
