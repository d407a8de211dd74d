/*
 * Walks one shared scheduler through the QuarzManager calls a caller would make. It registers
 * listeners, then schedules a count-limited job. It stores a job with no trigger and gives it a
 * cron trigger, which it pauses, resumes, replaces and removes before deleting the job. Finally it
 * schedules through SchedulerServiceImpl and shuts the scheduler down. Sleeps between the steps
 * give the triggers time to fire, so the printed output shows the effect of each step. The sleeps
 * add up to 2 + 2 + 2 + 2.5 + 1 + 1 = 10.5 seconds.
 */
package com.lannevex.system.quartz.example;

import com.lannevex.system.quartz.core.QuarzManager;
import com.lannevex.system.quartz.entity.JobEntity;
import com.lannevex.system.quartz.impl.service.SchedulerServiceImpl;
import com.lannevex.system.quartz.listener.MyJobListener;
import com.lannevex.system.quartz.listener.MySchedulerListener;
import com.lannevex.system.quartz.listener.MyTriggerListener;
import com.lannevex.system.quartz.util.MyTriggerUtils;

import java.util.Collections;
import java.util.Date;

import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.Trigger;

/**
 * 示例: a caller's use of the library, step by step, ending by itself in about ten seconds.
 */
public class QuartzExample {

    /**
     * 示例 Job
     */
    public static class ExampleJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
            // The merged map joins the job's data with its trigger's data, and trigger entries win
            // on equal keys.
            System.out.println("run " + context.getJobDetail().getKey() + " fired by " + context.getTrigger().getKey()
                    + " with data " + context.getMergedJobDataMap().getWrappedMap());
        }
    }

    /**
     * Every job built here lands in the "example" group, which printExists also queries. Pass a
     * null trigger for a job that is stored without one.
     */
    private static JobEntity jobEntity(String jobName, Trigger trigger) {
        JobEntity jobEntity = new JobEntity();
        jobEntity.setJobName(jobName);
        jobEntity.setGroup("example");
        jobEntity.setJobClass(ExampleJob.class);
        jobEntity.setTrigger(trigger);
        return jobEntity;
    }

    private static void printExists(String step) throws Exception {
        System.out.println(step + ": checkJobExists(cronJob) " + QuarzManager.checkJobExists("cronJob", "example")
                + ", checkTriggerExists(cronTrigger) " + QuarzManager.checkTriggerExists("cronTrigger", "example")
                + ", checkTriggerExists(newCronTrigger) " + QuarzManager.checkTriggerExists("newCronTrigger", "example"));
    }

    public static void main(String[] args) throws Exception {
        // The listeners are added before any job exists. The job and trigger listeners match every
        // key, so they log the runs of all jobs below.
        QuarzManager.addSchedulerListener(new MySchedulerListener());
        QuarzManager.addJobListener(new MyJobListener("exampleJobListener"));
        QuarzManager.addTriggerListener(new MyTriggerListener("exampleTriggerListener"));

        // 3 runs, one second apart
        QuarzManager.createJobWithTrigger(jobEntity("countJob",
                MyTriggerUtils.newSimpleCountTrigger("countTrigger", "example", DateBuilder.IntervalUnit.SECOND, 1, 3)),
                Collections.singletonMap("greeting", "hello"), false);

        // Stored with no trigger. The next printExists shows the job present and both trigger keys
        // absent.
        QuarzManager.createSimpleJob(jobEntity("cronJob", null), Collections.singletonMap("kind", "durable"), false);
        printExists("stored");
        // The expression "* * * * * ?" fires every second, and the first two key arguments bind
        // the trigger to cronJob.
        QuarzManager.addTrigger2Job(MyTriggerUtils.newCronTrigger("cronJob", "example", "cronTrigger", "example", "* * * * * ?"));
        printExists("trigger added");
        Thread.sleep(2000);

        // Pausing the job pauses its triggers, so no runs appear during the next two seconds.
        QuarzManager.pauseJob("cronJob", "example");
        System.out.println("paused cronJob");
        Thread.sleep(2000);
        QuarzManager.resumeJob("cronJob", "example");
        System.out.println("resumed cronJob");
        Thread.sleep(2000);

        // The replacement is built without a job key and fires for cronJob at every even second.
        // The 2500 ms wait lets at least one such second pass.
        QuarzManager.replaceTrigger("cronTrigger", "example",
                MyTriggerUtils.newCronTrigger("newCronTrigger", "example", "0/2 * * * * ?"));
        printExists("trigger replaced");
        Thread.sleep(2500);

        // The job stays stored after its only trigger goes, until deleteJob below removes it.
        QuarzManager.removeTrigger("newCronTrigger", "example");
        printExists("trigger removed");
        Thread.sleep(1000);
        QuarzManager.deleteJob("cronJob", "example");
        printExists("job deleted");

        // Schedules one immediate run under Scheduler.DEFAULT_GROUP with a random name. The
        // one-second sleep gives it time to fire before the shutdown.
        new SchedulerServiceImpl(ExampleJob.class).schedule(new Date());
        Thread.sleep(1000);
        // Stops the scheduler so the program can end.
        QuarzManager.shutdownScheduler();
    }
}
