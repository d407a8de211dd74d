package com.lannevex.system.quartz.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Runs in a JVM of its own: a shut down scheduler cannot be started again.
 */
public class QuarzManagerLifecycleTest {

    @Test
    public void startAndShutdownSayWhetherTheyActed() throws Exception {
        assertTrue(QuarzManager.startScheduler());
        assertFalse(QuarzManager.startScheduler());
        assertTrue(QuarzManager.getInstance().isStarted());

        assertTrue(QuarzManager.shutdownScheduler());
        assertFalse(QuarzManager.shutdownScheduler());
        assertTrue(QuarzManager.getInstance().isShutdown());
    }
}
