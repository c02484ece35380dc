/*
 * Two Robolectric tests of baseklib helpers. The first occupies every worker of the shared thread
 * pool with a blocking task so that later submits wait in the queue, then frees a single worker
 * and checks that the queued tasks ran by descending priority. The second sets an expiry interval
 * of 20 and moves a kapsule's expiry counter across the 75-percent and expired thresholds.
 */
package com.renrerel.android.baseklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.tasks.BaseFutureTask;
import com.renrerel.android.baseklib.tasks.threadpool.KPointThreadPoolService;
import com.renrerel.android.baseklib.util.BaseKLibUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadPoolAndExpiryTest {

    /**
     * Wraps a Runnable in a BaseFutureTask of the given priority, the number the pool orders
     * waiting tasks by.
     */
    private static BaseFutureTask task(int priority, Runnable body) {
        return new BaseFutureTask(priority) {
            @Override
            public void run() {
                body.run();
            }
        };
    }

    @Test
    public void threadPoolRunsQueuedTasksHighestPriorityFirst() throws Exception {
        KPointThreadPoolService pool = KPointThreadPoolService.getInstance();
        // This assumes NUMBER_OF_CORES is the pool's worker count; with more workers, the test
        // tasks would start at once and skip the queue.
        int workers = KPointThreadPoolService.NUMBER_OF_CORES;
        List<CountDownLatch> blockers = new ArrayList<>();
        for (int i = 0; i < workers; i++) {
            CountDownLatch blocker = new CountDownLatch(1);
            blockers.add(blocker);
            pool.submitTask(task(100, () -> await(blocker)));
        }
        // A synchronized list, because the tasks add to it from a worker thread while the test
        // thread reads it.
        List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(4);
        // The submit order 1, 10, 5, 7 differs from the expected 10, 7, 5, 1, so a
        // first-in-first-out queue would fail the assertion.
        for (int priority : new int[]{1, 10, 5, 7}) {
            pool.submitTask(task(priority, () -> { ran.add(priority); done.countDown(); }));
        }
        blockers.get(0).countDown(); // one worker drains the queue alone
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Frees the other workers so they do not stay blocked on the shared singleton pool after
        // the test.
        blockers.forEach(CountDownLatch::countDown);
        assertEquals(Arrays.asList(10, 7, 5, 1), ran);
    }

    private static void await(CountDownLatch latch) {
        try {
            // The timeout bounds the block, so a failed assertion before the releases cannot hold
            // a worker forever.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void offlineKapsuleExpiresByItsDayCounter() {
        KPointConfig config = new KPointConfig();
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        // With an interval of 20, the 75-percent mark is a counter of 15.
        KPointSettingsManager.getInstance(config).setExpiryInterval(20);
        Kapsule kapsule = new Kapsule();

        // 15 of 20 is exactly 75 percent, which is not more than 75, so both checks are false; 16
        // of 20 is 80 percent.
        kapsule.setExpiry_counter(15);
        assertFalse(BaseKLibUtil.checkIfExpiryIsMoreThan75Percent(kapsule, config));
        assertFalse(BaseKLibUtil.checkIfExpired(kapsule, config));

        kapsule.setExpiry_counter(16);
        assertTrue(BaseKLibUtil.checkIfExpiryIsMoreThan75Percent(kapsule, config));
        assertFalse(BaseKLibUtil.checkIfExpired(kapsule, config));

        // A counter equal to the interval already counts as expired.
        kapsule.setExpiry_counter(20);
        assertTrue(BaseKLibUtil.checkIfExpired(kapsule, config));
    }
}
