package com.norvonix.yahei.common.threadpool;

/**
 * 对外界来说是不必要知道task什么时候被执行，外界所关心的只是task的状态。
 * 该接口提供得就是用来处理task的运行状况
 * 
 */
public interface TaskHandle {

	/** Task在初始状态 */
	public final static int TASK_STATE_INITIALIZE = 0;
	/** Task在排队等待状态 */
	public final static int TASK_STATE_WAITING = 1;
	/** Task在执行状态 */
	public final static int TASK_STATE_RUNNING = 2;
	/** Task已经执行完成 */
	public final static int TASK_STATE_FINISHED = 3;
	/** Task已经移除或者取消等待执行 */
	public final static int TASK_STATE_CANCEL = 4;
	/** 已经取消正在运行的task */
	public final static int TASK_STATE_CANCELRUNNING = 5;

	/**
	 * 获取task执行情况（等待执行、取消等待中、执行中，已完成）
	 * 
	 * @return 处理情况
	 */
	int getState();

	/**
	 * 取消任务
	 */
	boolean cancel();

	/**
	 * 获取被TaskQueue包装的TaskObject对象
	 */
	TaskObject getTaskObject();
}
