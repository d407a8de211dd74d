/*
 * Logs scheduler start, shutdown and each newly scheduled trigger; SchedulerListenerSupport
 * supplies empty bodies for the remaining callbacks, so only these three produce output.
 */
package com.lannevex.system.quartz.listener;

import org.quartz.Trigger;
import org.quartz.listeners.SchedulerListenerSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySchedulerListener extends SchedulerListenerSupport {
    private static Logger logger = LoggerFactory.getLogger(MySchedulerListener.class);
    
    @Override
    public void schedulerStarted() {
        logger.info("调度开始...");
    }

    @Override
    public void schedulerShutdown() {
        logger.info("调度关闭...");
    }
    
    @Override
    public void jobScheduled(Trigger trigger) {
        logger.info("任务调度中...");
    }
    
}
