package com.lannevex.system.quartz;

import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

/**
 * 测试用 Job: records each run's merged data under its job group, so a test can wait for it.
 * Interruptable, as QuarzManager.deleteJob interrupts a job that is still running.
 */
public class RecordingJob implements InterruptableJob {
    private static final Map<String, CountDownLatch> latches = new ConcurrentHashMap<>();
    private static final Map<String, JobDataMap> data = new ConcurrentHashMap<>();

    @Override
    public void execute(JobExecutionContext context) {
        String group = context.getJobDetail().getKey().getGroup();
        data.put(group, context.getMergedJobDataMap());
        latch(group).countDown();
    }

    @Override
    public void interrupt() {
    }

    private static CountDownLatch latch(String group) {
        return latches.computeIfAbsent(group, k -> new CountDownLatch(1));
    }

    /** Waits for the next run of a job in the group and returns the data that it saw. */
    public static JobDataMap awaitRun(String group) throws InterruptedException {
        assertTrue("job of group " + group + " did not run", latch(group).await(30, TimeUnit.SECONDS));
        latches.remove(group);
        return data.get(group);
    }
}
