/*
 * Runs submitted tasks one at a time on a single worker thread. Each task is wrapped with a rising
 * sequence number and put in a priority queue, which orders waiting tasks by priority and then by
 * submission order.
 */
package com.ixralin.task;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 任务管理器：在工作线程上依次执行任务，优先级高的先执行，同优先级先提交先执行
 */
public class TaskManager {

	private static TaskManager instance = null;
	private static Object key = new Object();

	private final AtomicLong sequence = new AtomicLong();
	private final ThreadPoolExecutor executor;

	private TaskManager() {
		// Core and maximum size are both 1 and the queue is unbounded, so only one worker ever
		// exists. A task submitted while the worker is idle starts at once; ordering only applies
		// to tasks waiting behind a running one.
		executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new PriorityBlockingQueue<Runnable>());
	}

	public static TaskManager getInstance() {
		if (instance == null) {
			synchronized (key) {
				if (instance == null) {
					instance = new TaskManager();
				}
			}
		}
		return instance;
	}

	public void submit(Task task) {
		// Using execute rather than ExecutorService.submit keeps the Entry itself in the queue.
		// submit would wrap it in a FutureTask that is not Comparable, and the priority queue
		// would reject it.
		executor.execute(new Entry(task, sequence.getAndIncrement()));
	}

	private static class Entry implements Runnable, Comparable<Entry> {
		final Task task;
		final long order;

		Entry(Task task, long order) {
			this.task = task;
			this.order = order;
		}

		@Override
		public void run() {
			// Catching here keeps the worker alive for later tasks when one task throws.
			try {
				task.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int compareTo(Entry other) {
			if (task.getPriority() != other.task.getPriority())
				return other.task.getPriority() - task.getPriority();
			return Long.compare(order, other.order);
		}
	}
}
