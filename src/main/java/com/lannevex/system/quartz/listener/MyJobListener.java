/*
 * Logs, at info level, three moments of a job's execution, each identified by the job's
 * name.group: just before it runs, when its run is vetoed, and after it finishes. The name given
 * at construction is what getName returns, and the scheduler registers and looks up the listener
 * by that name.
 */
package com.lannevex.system.quartz.listener;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs each stage of a job's execution. The name given here is the key the scheduler uses to
 * register the listener.
 */
public class MyJobListener implements JobListener {
    private static Logger logger = LoggerFactory.getLogger(MyJobListener.class);
    private String name;

    public MyJobListener(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
        JobKey jobKey = context.getJobDetail().getKey();
        logger.info("任务" + jobKey.getName() + "." + jobKey.getGroup() + "即将执行.");
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
        // Called instead of execution when a trigger listener vetoes the run.
        JobKey jobKey = context.getJobDetail().getKey();
        logger.info("任务" + jobKey.getName() + "." + jobKey.getGroup() + "被否决执行.");
    }

    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        JobKey jobKey = context.getJobDetail().getKey();
        logger.info("任务" + jobKey.getName() + "." + jobKey.getGroup() + "执行完毕.");
    }

}
