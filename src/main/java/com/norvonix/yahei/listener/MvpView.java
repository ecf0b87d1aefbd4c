package com.norvonix.yahei.listener;

/**
 * MVP View IView接口的父类
 *
 */
public interface MvpView {

}
