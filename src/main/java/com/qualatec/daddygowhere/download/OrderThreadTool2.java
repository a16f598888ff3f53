/*
 * Another single-thread priority executor for OrderThread tasks, ordered by their compare().
 * start() must run before execute, add, remove or destrory, since only start() creates the pool
 * and queue. The task last begun is kept in a field of the pool subclass, which shutdownNow
 * destroys. remove() searches only the queue, not the running task.
 */
package com.qualatec.daddygowhere.download;

import com.qualatec.daddygowhere.util.Logger;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OrderThreadTool2 {

	public static final String

	TAG = OrderThreadTool2.class.getSimpleName();
    /**
     * 线程池长度
     */
    private static final int poosize = 1;

    /**
     * Null until start(), and null again after destrory().
     */
    private static ThreadPoolExecutor executor;

    private static PriorityBlockingQueue<Runnable>queue;

    private static final Object o = new Object();

	static Comparator<Runnable> OrderIsdn = new Comparator<Runnable>() {
		public int compare(Runnable r1, Runnable r2) {
			return ((OrderThread) r1).compare(((OrderThread) r2));
		}
	};

	/**
	 * 执行线程
	 * 
	 * @param run
	 */
	public static void execute(OrderThread run) {
        synchronized (o) {
            executor.execute(run);
        }
    }

	/**
	 * 重置线程池
	 */
	public static void start() {
		if(executor!=null)
		{
			// Shutting down the previous pool destroys the task it last began.
			executor.shutdownNow();
		}
		queue = new PriorityBlockingQueue<Runnable>(10, OrderIsdn);
		executor = new ThreadPoolExecutor(poosize, Integer.MAX_VALUE, 0,
				TimeUnit.SECONDS, queue) {
			// Holds the last task this pool began. Nothing clears it when the task ends.
			OrderThread run;

			@Override
			protected void beforeExecute(Thread t, Runnable r) {
				run = ((OrderThread) r);
			};

			@Override
			public List<Runnable> shutdownNow() {
				if (run != null) {
					run.destrory();
				}
				return super.shutdownNow();
			};
		};
	}

	/**
	 * 加载线程
	 * 
	 * @param run
	 */
	public static void add(OrderThread run) {
		execute(run);
	}

	/**
	 * 线程池中是否存在这个线程时候移除
	 * 
	 * @param run
	 */
	public static boolean remove(OrderThread run) {
        synchronized (o) {
            Iterator<Runnable> it = executor.getQueue().iterator();
            OrderThread savein = null;
            while (it.hasNext()) {
                OrderThread thread = (OrderThread) it.next();
                // A running task is not checked here. Only a queued one with the same id is
                // destroyed and removed.
                if (thread.compare(run) == 0) {
                    Logger.d("线程池中存在这个任务");
                    savein = thread;
                    break;
                }
            }
            if (savein != null) {
                savein.destrory();
                executor.remove(savein);
                return true;
            } else
                return false;
        }
	}
	/**
	 * 销毁线程池
	 */
	public static void destrory()
	{
        synchronized (o) {
            if (executor != null) {
                List<Runnable> pending = executor.shutdownNow();
                // After this, only start() creates a pool again. Each pending task returned by
                // shutdownNow is destroyed.
                executor = null;
                for (Runnable r : pending) {
                    ((OrderThread) r).destrory();
                }
            }
            Iterator<Runnable> it = queue.iterator();
            while (it.hasNext()) {
                OrderThread thread = (OrderThread) it.next();
                thread.destrory();
            }
        }
	}
}
