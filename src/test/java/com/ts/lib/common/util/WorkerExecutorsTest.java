/*
 * Robolectric tests pin down the shared worker pool's contract: it is reused until shutdown, names
 * its threads pool-worker-N, queues a bounded number of waiting tasks and rejects the rest, and a
 * fresh pool follows each shutdown. Robolectric also lets isMainThread be checked from the test
 * thread and lets ShadowLog capture the shutdown message.
 */
package com.ts.lib.common.util;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WorkerExecutorsTest {

    private final WorkerExecutors executors = WorkerExecutors.getInstance();

    /**
     * The singleton outlives each test, so shutting it down here keeps one test's pool and queued
     * tasks from reaching the next.
     */
    @After
    public void tearDown() {
        executors.shutdown();
    }

    @Test
    public void runsTasksOnNamedWorkersAndRejectsWhenFull() throws Exception {
        ExecutorService pool = executors.getWorkerExecutor();
        assertSame(pool, executors.getWorkerExecutor());
        CountDownLatch release = new CountDownLatch(1);
        List<Future<String>> results = new ArrayList<>();
        // Submits enough tasks to occupy every running worker plus three more, and the test
        // expects exactly those three to wait in taskQueue; for example, with a core size of 2 the
        // loop submits max(2, 3) + 3 = 6 tasks.
        for (int i = 0; i < Math.max(WorkerExecutors.CORE_POOL_SIZE, 3) + 3; i++) {
            results.add(pool.submit(() -> {
                release.await();
                return Thread.currentThread().getName();
            }));
        }
        assertEquals(3, executors.taskQueue.size());
        assertThrows(RejectedExecutionException.class, () -> pool.execute(() -> { }));
        // Releasing the latch lets every held task finish, so the get calls below do not time out.
        release.countDown();
        for (Future<String> result : results) {
            assertTrue(result.get(5, SECONDS).matches("pool-worker-\\d+"));
        }
    }

    @Test
    public void tellsMainThreadFromWorker() throws Exception {
        assertTrue(executors.isMainThread());
        assertFalse(executors.getWorkerExecutor().submit(executors::isMainThread).get(5, SECONDS));
    }

    @Test
    public void shutdownStopsPoolAndNextPoolStartsAfresh() throws Exception {
        // No pool exists yet at this point, so this shutdown is expected to log nothing.
        executors.shutdown();
        assertFalse(loggedShutdown());
        ExecutorService pool = executors.getWorkerExecutor();
        CountDownLatch never = new CountDownLatch(1);
        Callable<Object> block = () -> {
            never.await();
            return null;
        };
        Future<?> running = pool.submit(block);
        for (int i = 0; i < WorkerExecutors.CORE_POOL_SIZE + 1; i++) {
            pool.submit(block);
        }
        executors.shutdown();
        ExecutionException e = assertThrows(ExecutionException.class, () -> running.get(5, SECONDS));
        assertTrue(e.getCause() instanceof InterruptedException);
        assertTrue(executors.taskQueue.isEmpty());
        assertTrue(loggedShutdown());
        ExecutorService next = executors.getWorkerExecutor();
        assertNotSame(pool, next);
        // Thread numbering restarts at 0 with the new pool.
        assertEquals("pool-worker-0", next.submit(() -> Thread.currentThread().getName()).get(5, SECONDS));
    }

    private static boolean loggedShutdown() {
        return ShadowLog.getLogs().stream()
                .anyMatch(log -> log.type == Log.DEBUG && log.msg.equals("WorkerExecutors--->shutdown"));
    }
}
