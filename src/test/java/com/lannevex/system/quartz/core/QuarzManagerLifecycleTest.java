package com.lannevex.system.quartz.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lannevex.system.quartz.RecordingJob;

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
        QuarzManager.createJobWithTrigger(QuarzManagerTest.entity("job", "afterShutdown",
                QuarzManagerTest.once("trigger", "afterShutdown")), null, false);
        RecordingJob.awaitRun("afterShutdown");
        assertTrue(QuarzManager.shutdownScheduler());
    }
}
