/*
 * Logs each stage of a trigger's firing by name and group: fired, then vetoJobExecution just
 * before the job runs, then complete, plus misfires; it never vetoes a job.
 */
package com.lannevex.system.quartz.listener;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyTriggerListener implements TriggerListener {
    private static Logger logger = LoggerFactory.getLogger(MyTriggerListener.class);
    /**
     * Returned by getName, which Quartz uses as the listener's registration key, so two listeners
     * given the same name replace each other.
     */
    private String name;

    public MyTriggerListener(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void triggerComplete(Trigger trigger, JobExecutionContext context,
            Trigger.CompletedExecutionInstruction triggerInstructionCode) {
        logger.info("触发器" + trigger.getKey().getName() + "." + trigger.getKey().getGroup() + "触发完毕.");
    }

    @Override
    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        logger.info("触发器" + trigger.getKey().getName() + "." + trigger.getKey().getGroup() + "开始触发.");
    }

    @Override
    public void triggerMisfired(Trigger trigger) {
        logger.info("触发器" + trigger.getKey().getName() + "." + trigger.getKey().getGroup() + "错失触发.");
    }

    @Override
    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        logger.info("触发器" + trigger.getKey().getName() + "." + trigger.getKey().getGroup() + "开始执行.");
        // Returning false lets every job run; returning true would cancel that execution.
        return false;
    }

}
