/*
 * Lazily builds one bounded thread pool per singleton and returns it from getWorkerExecutor, while
 * shutdown stops and drops it so a later call builds a new one. The pool field uses double-checked
 * locking, and each rebuilt pool reuses the same three-slot queue.
 */
package com.ts.lib.common.util;

import android.os.Looper;

import com.ts.lib.common.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @描述:
 * 一般用于单次耗时不长但是耗不确定次数长的一类的线程池管理。
 */
public final class WorkerExecutors {

    //默认值，根据CPU核来定
    public static final int CORE_POOL_SIZE =
            Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));

    /**
     * Volatile so the unlocked null check sees a fully built pool.
     */
    public volatile ExecutorService workerExecutor;//工作线程
    /**
     * Example with 2 core and 3 max threads: tasks 1–2 start threads, 3–5 queue here, 6 adds a
     * third thread, and 7 is rejected.
     */
    public final BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(3);

    public static WorkerExecutors getInstance() {
        return AppExecutorsHolder.INSTANCE;
    }

    /**
     * 获取工作线程池
     */
    public ExecutorService getWorkerExecutor() {
        if (workerExecutor != null) {
            return workerExecutor;
        }
        synchronized (this) {
            // The second check under the lock stops two racing callers from each building a pool.
            if (workerExecutor == null) {
                // 最大线程数不能小于核心线程数，否则构造时抛出异常
                workerExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, Math.max(CORE_POOL_SIZE, 3),
                        15L, TimeUnit.SECONDS,//空闲线程15秒后回收；队列已满且线程数达到上限时，新来的任务会被拒绝
                        taskQueue,
                        new WorkThreadFactory());
            }
        }
        return workerExecutor;
    }

    /**
     * 判断是否为主线程
     */
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 终止ExecutorService，在应用退出时最好使用一下
     * 不销毁的话会造成内存资源浪费
     * 慎用。
     */
    public void shutdown() {
        if (workerExecutor != null) {
            Logger.d("WorkerExecutors--->shutdown");
            synchronized (this) {
                if (workerExecutor != null) {
                    workerExecutor.shutdownNow();
                    // Cleared so the next getWorkerExecutor call builds a new pool.
                    workerExecutor = null;
                }
            }
        }
    }

    public static class AppExecutorsHolder {
        public static final WorkerExecutors INSTANCE = new WorkerExecutors();
    }

    public static final class WorkThreadFactory implements ThreadFactory {
        public final AtomicInteger threadNumber = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            // Numbering restarts at 0 for each rebuilt pool, since each pool gets a new factory.
            return new Thread(r, "pool-worker-" + threadNumber.getAndIncrement());
        }
    }

}
