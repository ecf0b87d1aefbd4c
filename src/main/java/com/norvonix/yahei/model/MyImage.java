/*
 * Mutable, non-serializable image descriptor: IDs, resource type, actual and display scaling, URL,
 * description and an optional decoded bitmap.
 */
package com.norvonix.yahei.model;

import android.graphics.Bitmap;

public class MyImage
{

    public int id;
    public long picture_id;
    public int scaling;//实际大小
    public int type;//图片资源类型
    public int showScaling;//显示大小
    public String imgUrl;//图片url
    public String describe;//图片描述
    public Bitmap bitmap;
    public MyImage() {
        type = 0;
        scaling = 100;
        showScaling = 100;
        imgUrl = null;
        describe = null;
        bitmap = null;
    }
    
}
