/*
 * A Runnable that carries a fixed priority for TaskManager's queue and delegates run to doTask.
 */
package com.ixralin.task;

/**
 * 由 TaskManager 执行的任务，优先级高的先执行
 */
public abstract class Task implements Runnable {

	/**
	 * Higher numbers run earlier. Any int is accepted; these are only the common levels.
	 */
	public static final int TASK_PRIORITY_LOW = 0;
	public static final int TASK_PRIORITY_NORMAL = 5;
	public static final int TASK_PRIORITY_HEIGHT = 10;

	private final int priority;

	public Task(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	@Override
	public void run() {
		doTask();
	}

	protected abstract void doTask();
}
