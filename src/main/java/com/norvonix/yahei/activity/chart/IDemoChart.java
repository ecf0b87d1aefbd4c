package com.norvonix.yahei.activity.chart;

import android.content.Context;
import android.content.Intent;

/**
 * Defines an interface to be implemented by all the chart demos.
 * 图表的父接口
 */
public interface IDemoChart {
  /**
   * The key to the chart name in the starting chart activity bundle.
   */
  String NAME = "name";
  /**
   * This is the key for the chart description in the same bundle as NAME. Changing either string
   * value breaks code that reads bundles under the old key.
   */
  String DESC = "desc";

  /**
   * Returns the chart name.
   * 返回图表的名称
   * 
   * @return the chart name
   */
  String getName();

  /**
   * Returns the chart description.
   * 返回图表的描述
   * 
   * @return the chart description
   */
  String getDesc();




  /**
   * Executes the chart demo.
   * 
   * @param context the context
   * @return the built intent
   */
  Intent execute(Context context);
}
