package com.ixralin.task;

/**
 * 
 * 任务结束监听器
 * 
 */
public interface TaskStateListener {
	
	/**
	 * 当前任务处理完毕.
	 */
	void onFinished();
}
