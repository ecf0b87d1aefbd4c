package com.norvonix.yahei.common.threadpool;

/**
 * 执行的可执行任务 实现该接口的线程可以被放入线程池中进行调度。
 * 
 */
public interface TaskObject {
	/**
	 * HandlerResponse处理成功
	 */
	public final static int RESPONSE_SUCCESS = 0;
	/**
	 * 对于请求超时，并且没有开始进行执行请求
	 */
	public final static int RESPONSE_TIMEOUT_ONRUN = 1;
	/**
	 * 对于请求超时，并且已经进行执行请求
	 */
	public final static int RESPONSE_TIMEOUT_RUNNING = 2;

	/**
	 * 运行此任务
	 * 
	 * @throws InterruptedException
	 */
	void runTask() throws InterruptedException;

	/**
	 * 任务被取消时执行
	 */
	void onCancelTask();

}
