/*
 * Runs TaskObjects on a fixed set of daemon worker threads, oldest first, from one shared waiting
 * list. The list's monitor guards the list, the terminated flag and every state change of a
 * Handle. addTask queues a task and wakes one worker. A worker takes the task, marks it running
 * and runs it outside the lock, then marks it finished unless it was cancelled meanwhile. After
 * terminateAllThread, each later addTask cancels its task at once.
 */
package com.norvonix.yahei.common.threadpool;

import com.norvonix.yahei.common.util.LogTrace;

import java.util.LinkedList;

/**
 * 任务队列：固定数目的工作线程按加入顺序执行TaskObject，
 * 每个任务由返回的TaskHandle查看状态或取消
 */
public class TaskQueue {

	private final LinkedList<Handle> waiting = new LinkedList<Handle>();
	private final Worker[] workers;
	private boolean terminated = false;

	public TaskQueue(int threadCount) {
		// Values below 1 still give one worker, so a queue of 0 threads does not hang forever.
		workers = new Worker[Math.max(1, threadCount)];
		for (int i = 0; i < workers.length; i++) {
			workers[i] = new Worker();
			workers[i].setDaemon(true);
			workers[i].start();
		}
	}

	/** 加入队列等待执行；队列已终止时任务直接被取消 */
	public TaskHandle addTask(TaskObject task) {
		Handle handle = new Handle(task);
		synchronized (waiting) {
			if (terminated) {
				handle.state = TaskHandle.TASK_STATE_CANCEL;
				task.onCancelTask();
				return handle;
			}
			handle.state = TaskHandle.TASK_STATE_WAITING;
			waiting.addLast(handle);
			// A single notify is enough, because each addTask adds one task.
			waiting.notify();
		}
		return handle;
	}

	/** 取消所有等待和执行中的任务并结束工作线程 */
	public void terminateAllThread() {
		synchronized (waiting) {
			terminated = true;
			while (!waiting.isEmpty()) {
				// Cancel on a task taken off the list still sets CANCEL and calls onCancelTask,
				// because its state is still WAITING.
				waiting.removeFirst().cancel();
			}
			waiting.notifyAll();
		}
		for (Worker w : workers) {
			Handle running = w.current;
			if (running != null) {
				running.cancel();
			}
			// Wakes workers blocked in wait() and interrupts a running task that checks for
			// interruption.
			w.interrupt();
		}
	}

	private class Handle implements TaskHandle {
		private final TaskObject task;
		private volatile int state = TASK_STATE_INITIALIZE;

		Handle(TaskObject task) {
			this.task = task;
		}

		public int getState() {
			return state;
		}

		/**
		 * Returns false for a finished or already cancelled task, so a second cancel does not call
		 * onCancelTask again. The callback runs outside the lock.
		 */
		public boolean cancel() {
			synchronized (waiting) {
				if (state == TASK_STATE_WAITING || state == TASK_STATE_INITIALIZE) {
					waiting.remove(this);
					state = TASK_STATE_CANCEL;
				} else if (state == TASK_STATE_RUNNING) {
					// A running task cannot be stopped here; the marker only keeps the worker from
					// setting FINISHED afterwards.
					state = TASK_STATE_CANCELRUNNING;
				} else {
					return false;
				}
			}
			task.onCancelTask();
			return true;
		}

		public TaskObject getTaskObject() {
			return task;
		}
	}

	private class Worker extends Thread {
		/**
		 * The task this worker is running, or null; terminateAllThread reads it without the lock,
		 * so it is volatile.
		 */
		private volatile Handle current;

		@Override
		public void run() {
			while (true) {
				Handle handle;
				synchronized (waiting) {
					while (waiting.isEmpty() && !terminated) {
						try {
							waiting.wait();
						} catch (InterruptedException e) {
							// 终止时被打断，回到循环判断
						}
					}
					// Checked before taking work, so after termination a worker exits even if a
					// task was queued in a race.
					if (terminated) {
						return;
					}
					handle = waiting.removeFirst();
					handle.state = TaskHandle.TASK_STATE_RUNNING;
					current = handle;
				}
				try {
					handle.task.runTask();
				} catch (InterruptedException e) {
					// 任务被打断
				} catch (Throwable e) {
					LogTrace.trace("TaskQueue task error: " + e, 3);
				}
				synchronized (waiting) {
					// Only a task still RUNNING becomes FINISHED; a CANCELRUNNING state set during
					// the run is kept.
					if (handle.state == TaskHandle.TASK_STATE_RUNNING) {
						handle.state = TaskHandle.TASK_STATE_FINISHED;
					}
					current = null;
				}
			}
		}
	}
}
