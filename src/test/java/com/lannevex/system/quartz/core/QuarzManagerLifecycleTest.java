package com.lannevex.system.quartz.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.quartz.DateBuilder.IntervalUnit;

import com.lannevex.system.quartz.RecordingJob;
import com.lannevex.system.quartz.entity.JobEntity;
import com.lannevex.system.quartz.util.MyTriggerUtils;

/**
 * Runs in a JVM of its own, as it shuts the shared scheduler down.
 */
public class QuarzManagerLifecycleTest {

    @Test
    public void startAndShutdownSayWhetherTheyActed() throws Exception {
        assertTrue(QuarzManager.startScheduler());
        assertFalse(QuarzManager.startScheduler());
        assertTrue(QuarzManager.getInstance().isStarted());

        assertTrue(QuarzManager.shutdownScheduler());

        // a new scheduler takes the shut down one's place and runs jobs again
        JobEntity jobEntity = new JobEntity();
        jobEntity.setJobName("job");
        jobEntity.setGroup("afterShutdown");
        jobEntity.setJobClass(RecordingJob.class);
        jobEntity.setTrigger(MyTriggerUtils.newSimpleCountTrigger("trigger", "afterShutdown", IntervalUnit.SECOND, 1, 1));
        QuarzManager.createJobWithTrigger(jobEntity, null, false);
        RecordingJob.awaitRun("afterShutdown");
        assertTrue(QuarzManager.shutdownScheduler());
    }
}
