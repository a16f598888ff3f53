/*
 * Runs OrderThread tasks one at a time on a single pool thread, picking the next from a priority
 * queue ordered by each task's compare(). beforeExecute records the task now running in the static
 * run field, and afterExecute clears it through finished(). execute() destroys a running task
 * equal to the new one before queueing it, and remove() stops a task whether it is running or
 * queued. start() replaces the pool, and destrory() shuts it down until start() is called again.
 * Every public method takes the lock o, which finished() also uses.
 */
package com.qualatec.daddygowhere.download;

import com.qualatec.daddygowhere.util.Logger;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OrderThreadTool {

    public static final String

    TAG = OrderThreadTool.class.getSimpleName();

    /**
     * 线程池长度
     */
    private static final int poosize = 1;

    /**
     * Lock shared by execute, remove, start, destrory and finished, so the running task and queue
     * change together.
     */
    private static final Object o = new Object();

    /**
     * The task on the pool thread, or null. It is volatile because shutdownNow reads it without
     * the lock.
     */
    public static volatile OrderThread run;

    /**
     * Casts each entry, so every Runnable queued here must be an OrderThread.
     */
    static Comparator<Runnable> OrderIsdn = new Comparator<Runnable>() {
        public int compare(Runnable r1, Runnable r2) {
            return ((OrderThread) r1).compare(((OrderThread) r2));
        }
    };

    private static PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(
            10, OrderIsdn);

    /**
     * The queue is unbounded, so the pool never grows past its single core thread and tasks run
     * strictly one after another in comparator order. Initial capacity 10 only sizes the queue,
     * which grows as needed.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            poosize, Integer.MAX_VALUE, 0, TimeUnit.SECONDS, queue) {
        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            run = ((OrderThread) r);
            Logger.e(r.toString());
            super.beforeExecute(t, r);
        };

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            Logger.e(r.toString());
            // Clears run under the lock, unless another task has already been recorded.
            finished(r);
            super.afterExecute(r, t);
        }

        @Override
        public List<Runnable> shutdownNow() {
            // Destroys the running task first so it persists its state and its loop ends on its
            // own close flag.
            if (run != null) {
                run.destrory();
            }
            return super.shutdownNow();
        };
    };

    static {
        // Starts the worker now so it is already waiting on the queue.
        executor.prestartCoreThread();
    }

    /** Forgets the running task once it has ended, unless another has started since. */
    private static void finished(Runnable r) {
        synchronized (o) {
            if (run == r) {
                run = null;
            }
        }
    }

    /**
     * 执行线程
     *
     * @param thread
     */
    public static void execute(OrderThread thread) {
        synchronized (o) {
            try {
                if (run != null)
                    if (run.compare(thread) == 0) {
                        // A running task with the same id is stopped, and the new one is queued in
                        // its place. Failures, such as rejection after shutdown, are swallowed.
                        run.destrory();
                    }
                executor.execute(thread);
            } catch (Exception e) {
            }
        }

    }

    /**
     * 重置线程池
     */
    public static void start() {
        synchronized (o) {
            if (executor != null) {
                // Shutting down the old pool destroys its running task. The new pool gets a fresh
                // queue and the same hooks.
                executor.shutdownNow();
            }
            queue = new PriorityBlockingQueue<Runnable>(
                    10, OrderIsdn);
            executor = new ThreadPoolExecutor(poosize, Integer.MAX_VALUE, 0,
                    TimeUnit.SECONDS, queue) {
                @Override
                protected void beforeExecute(Thread t, Runnable r) {
                    run = ((OrderThread) r);
                    Logger.e(r.toString());
                    super.beforeExecute(t, r);
                };

                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    Logger.e(r.toString());
                    finished(r);
                    super.afterExecute(r, t);
                }

                @Override
                public List<Runnable> shutdownNow() {
                    if (run != null) {
                        run.destrory();
                    }
                    return super.shutdownNow();
                };
            };
            executor.prestartCoreThread();
        }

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
     * @param thread
     */
    public static boolean remove(OrderThread thread) {
        synchronized (o) {
            OrderThread savein = null;
            try
            {
                // 移除在执行的线程
                if (run != null)
                    if (run.compare(thread) == 0) {
                        // A running match is only destroyed, and its thread ends it. A queued
                        // match is destroyed and taken out of the queue.
                        run.destrory();
                        return true;
                    }

                Iterator<Runnable> it = executor.getQueue().iterator();
                while (it.hasNext()) {
                    OrderThread run = (OrderThread) it.next();
                    if (run.compare(thread) == 0) {
                        Logger.d("线程池中存在这个任务");
                        savein = run;
                        break;
                    }
                }
                if (savein != null) {
                    savein.destrory();
                    executor.remove(savein);
                    return true;
                } else
                    return false;
            }catch (Exception e)
            {

            }
            return  false;
        }
    }

    /**
     * 销毁线程池
     */
    public static void destrory() {
        synchronized (o) {
            if (executor != null) {
                // shutdownNow destroys the running task and returns the queued ones it drained,
                // and each of those is destroyed too.
                for (Runnable pending : executor.shutdownNow()) {
                    ((OrderThread) pending).destrory();
                }
            }
            // Destroys anything still left in the queue and clears it. The pool stays shut down
            // until start().
            Iterator<Runnable> it = queue.iterator();
            while (it.hasNext()) {
                OrderThread thread = (OrderThread) it.next();
                thread.destrory();
            }
            queue.clear();
        }

    }
}
