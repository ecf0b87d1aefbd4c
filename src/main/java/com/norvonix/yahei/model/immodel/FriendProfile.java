/*
 * Adapts an IM user profile to ProfileSummary for friend lists and adds a local selection flag.
 * The display name is the remark, then the nickname, then the identifier, taking the first that is
 * not empty. The group name is the first friend group or a default string resource.
 */
package com.norvonix.yahei.model.immodel;

import android.content.Context;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.tencent.TIMUserProfile;

/**
 * 好友
 */
public class FriendProfile implements ProfileSummary{

    private TIMUserProfile profile;
    private boolean isSelected;

    public FriendProfile(TIMUserProfile profile){
        this.profile = profile;
    }
    @Override
    public String getAvatarUrl() {

        return null;
    }

    @Override
    public int getAvatarRes() {
        return R.drawable.baby_head;
    }

    @Override
    public String getName() {
        if(!profile.getRemark().equals("")) return profile.getRemark();
        if(!profile.getNickName().equals("")) return profile.getNickName();
        return profile.getIdentifier();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void onClick(Context context) {

    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected){
        isSelected = selected;
    }

    @Override
    public String getIdentify(){
        return profile.getIdentifier();
    }

    public String getRemark(){
        return profile.getRemark();
    }

    public String getGroupName() {
        // Only the first group is reported when the friend belongs to several; the default name is
        // read through BbcApplication.context, which must be set before this runs.
        if (profile.getFriendGroups().size() == 0) {
            return BbcApplication.context.getString(R.string.default_group_name);
        } else{
            return profile.getFriendGroups().get(0);
        }
    }
}
