/*
 * Implements SchedulerService by mapping each overload onto QuarzManager. Name-only calls store a
 * job with no trigger. Cron and date calls build a trigger and register it together with a new
 * non-durable job of the configured class. Shorter overloads supply defaults
 * (Scheduler.DEFAULT_GROUP, no end date, repeat count 0, an interval of 1000 ms) and delegate to
 * the longest form of their kind. Trigger-based calls take a random UUID as both the job and
 * trigger name, so repeated identical calls never collide on keys. SchedulerException and
 * ParseException are logged and swallowed, so a caller gets no sign of failure.
 */
package com.lannevex.system.quartz.impl.service;

import com.lannevex.system.quartz.core.QuarzManager;
import com.lannevex.system.quartz.entity.JobEntity;
import com.lannevex.system.quartz.util.MyTriggerUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

import org.quartz.CronExpression;
import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SchedulerService 的实现: 每个 trigger 与一个同名的新 Job 一起注册
 */
public class SchedulerServiceImpl implements SchedulerService {
    private static Logger logger = LoggerFactory.getLogger(SchedulerServiceImpl.class);
    /**
     * 被调度的 Job 类
     */
    private Class<? extends Job> jobClass;

    /**
     * Every job this instance creates, whichever overload is used, runs this class.
     */
    public SchedulerServiceImpl(Class<? extends Job> jobClass) {
        this.jobClass = jobClass;
    }

    @Override
    public void schedule(String jobName) {
        schedule(jobName, Scheduler.DEFAULT_GROUP);
    }

    @Override
    public void schedule(String jobName, final String jobGroup) {
        try {
            // There is no trigger and no data. The tests expect the stored job to be durable, so
            // it stays stored while it has no trigger.
            QuarzManager.createSimpleJob(newJobEntity(jobName, jobGroup, null), null, false);
        } catch (SchedulerException | ParseException e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void schedule(CronExpression trigger) {
        schedule(Scheduler.DEFAULT_GROUP, trigger);
    }

    @Override
    public void schedule(String jobGroup, CronExpression trigger) {
        // 任务与trigger同名
        String name = UUID.randomUUID().toString();
        try {
            // The CronExpression travels as its string and is parsed again by MyTriggerUtils. The
            // trigger is built with no job key, and registering it with the new job ties it to
            // that job.
            scheduleWithTrigger(name, jobGroup, MyTriggerUtils.newCronTrigger(name, jobGroup, trigger.getCronExpression()));
        } catch (SchedulerException | ParseException e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void schedule(Date startDate) {
        schedule(Scheduler.DEFAULT_GROUP, startDate);
    }

    @Override
    public void schedule(String jobGroup, Date startDate) {
        schedule(jobGroup, startDate, null);
    }

    @Override
    public void schedule(Date startDate, Date endDate) {
        schedule(Scheduler.DEFAULT_GROUP, startDate, endDate);
    }

    @Override
    public void schedule(String jobGroup, Date startDate, Date endDate) {
        // A repeat count of 0 means one firing at startDate. With a null end date the trigger has
        // no end time.
        schedule(jobGroup, startDate, endDate, 0);
    }

    @Override
    public void schedule(Date startDate, Date endDate, int repeatCount) {
        schedule(Scheduler.DEFAULT_GROUP, startDate, endDate, repeatCount);
    }

    /**
     * The interval defaults to 1000 ms. With repeatCount 3 the trigger fires at start, +1 s, +2 s
     * and +3 s, four runs in all.
     */
    @Override
    public void schedule(String jobGroup, Date startDate, Date endDate, int repeatCount) {
        // 默认间隔一秒
        schedule(jobGroup, startDate, endDate, repeatCount, 1000L);
    }

    @Override
    public void schedule(Date startDate, Date endDate, int repeatCount, long interval) {
        schedule(Scheduler.DEFAULT_GROUP, startDate, endDate, repeatCount, interval);
    }

    @Override
    public void schedule(String jobGroup, Date startDate, Date endDate, int repeatCount, long interval) {
        // 任务与trigger同名
        String name = UUID.randomUUID().toString();
        // A SimpleTrigger fires repeatCount + 1 times, interval milliseconds apart, and stops
        // early once endDate passes. Example: repeatCount 2 and interval 500 give firings at
        // start, +0.5 s and +1 s.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(name, jobGroup)
                .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                        .withRepeatCount(repeatCount).withIntervalInMilliseconds(interval))
                .startAt(startDate).endAt(endDate).build();
        try {
            scheduleWithTrigger(name, jobGroup, trigger);
        } catch (SchedulerException | ParseException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Always uses the instance's jobClass, so every job built here runs the same class.
     */
    private JobEntity newJobEntity(String jobName, String jobGroup, Trigger trigger) {
        JobEntity jobEntity = new JobEntity();
        jobEntity.setJobName(jobName);
        jobEntity.setGroup(jobGroup);
        jobEntity.setJobClass(jobClass);
        jobEntity.setTrigger(trigger);
        return jobEntity;
    }

    /**
     * 注册 非持久化Job 与其trigger
     */
    private void scheduleWithTrigger(String name, String jobGroup, Trigger trigger)
            throws SchedulerException, ParseException {
        // The false flag makes the job non-durable, so it is dropped once its trigger is done. A
        // key already in use makes QuarzManager skip the registration, which the random names
        // avoid.
        QuarzManager.createJobWithTrigger(newJobEntity(name, jobGroup, trigger), null, false);
    }
}
