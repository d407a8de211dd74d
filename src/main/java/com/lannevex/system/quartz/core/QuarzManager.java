/*
 * Wraps one lazily created Quartz scheduler in static methods that create, pause, resume and
 * delete jobs and triggers, check whether they exist and register listeners. Every public method
 * first calls getInstance so the shared field is set before use, which means a call made after
 * shutdownScheduler builds a fresh scheduler. Job creation checks for existing keys, builds the
 * JobDetail through JobUtils, attaches the map as job data, hands it to the scheduler and then
 * calls startScheduler, so adding a job also starts scheduling. Pause, resume and removal work
 * purely by name and group keys.
 */
package com.lannevex.system.quartz.core;

import com.lannevex.system.quartz.entity.JobEntity;
import com.lannevex.system.quartz.listener.MyJobListener;
import com.lannevex.system.quartz.listener.MySchedulerListener;
import com.lannevex.system.quartz.listener.MyTriggerListener;
import com.lannevex.system.quartz.util.JobUtils;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Matcher;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.KeyMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuarzManager {
    private static Logger logger = LoggerFactory.getLogger(QuarzManager.class);
    /**
     * Shared by every static method; created lazily on first use and kept until
     * shutdownScheduler shuts it down, after which the next use creates a new one.
     */
    private static Scheduler scheduler = null;

    /**
     * Builds the scheduler from StdSchedulerFactory's default configuration on the first call
     * only; later calls return the same object until shutdownScheduler clears the field.
     */
    public static Scheduler getInstance() throws SchedulerException {
        if (scheduler == null) {
            SchedulerFactory schedulerFactory = new StdSchedulerFactory();
            scheduler = schedulerFactory.getScheduler();
        }
        return scheduler;
    }

    /**
     * The name is used only when no scheduler exists yet; if one was already created by either
     * overload, that one is returned whatever name is passed.
     */
    public static Scheduler getInstance(String schedulerName) throws SchedulerException {
        if (scheduler == null) {
            SchedulerFactory schedulerFactory = new StdSchedulerFactory();
            scheduler = schedulerFactory.getScheduler(schedulerName);
        }
        return scheduler;
    }

    /**
     * 启动调度服务
     *
     * @return
     * @throws SchedulerException
     */
    public static Boolean startScheduler() throws SchedulerException {
        getInstance();
        // 只有在scheduler未开启的情况下才执行开启
        if (!scheduler.isStarted()) {
            scheduler.start();
            // True means this call did the starting and false means the scheduler was already
            // running, so the job-creation methods can call this every time.
            return true;
        }
        return false;
    }

    /**
     * 关闭调度服务
     *
     * @return
     * @throws SchedulerException
     */
    public static Boolean shutdownScheduler() throws SchedulerException {
        getInstance();
        // 只有在scheduler未关闭的情况下才执行关闭
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            // Clearing the field lets the next getInstance call build a new scheduler, since a
            // Quartz scheduler that has been shut down cannot be started again.
            scheduler = null;
            return true;
        }
        return false;
    }

    /**
     * 创建Job附带Trigger
     *
     * @param jobEntity
     * @throws SchedulerException
     * @throws ParseException
     */
    public static void createJobWithTrigger(JobEntity jobEntity,
            Map<? extends String, ? extends Object> map, Boolean isDurable)
            throws SchedulerException, ParseException {
        getInstance();
        // The job is added only if neither its job key nor its trigger key is registered; if
        // either exists, nothing is scheduled and only a log line is written. For example, a new
        // job whose trigger key is already used by another job is skipped.
        if (!checkJobExists(jobEntity.getJobName(), jobEntity.getGroup())
                && !checkTriggerExists(jobEntity.getTrigger().getKey()
                        .getName(), jobEntity.getTrigger().getKey().getGroup())) {
            JobDetail jobDetail = null;
            // isDurable is unboxed here, so it must not be null; a durable job stays stored after
            // all its triggers are gone.
            if (isDurable) {
                jobDetail = JobUtils.initDurableJob(jobEntity.getJobName(),
                        jobEntity.getGroup(), jobEntity.getJobClass());
            } else {
                jobDetail = JobUtils.initJob(jobEntity.getJobName(),
                        jobEntity.getGroup(), jobEntity.getJobClass());
            }
            // 为Job添加参数
            JobUtils.setData2Job(jobDetail, map);
            // The trigger's job key must be unset or equal to this job's key, otherwise Quartz
            // throws; startScheduler follows so the trigger can fire.
            scheduler.scheduleJob(jobDetail, jobEntity.getTrigger());
            startScheduler();
            logger.info("添加任务" + jobEntity.getJobName() + "."
                    + jobEntity.getGroup() + "成功");
        } else {
            logger.info(jobEntity.getJobName() + "." + jobEntity.getGroup()
                    + "已存在.");
        }
    }

    /**
     * 创建无Trigger的Job
     *
     * @param jobEntity
     * @param isReplace
     *            是否替换存在的Job
     * @throws SchedulerException
     * @throws ParseException
     */
    public static void createSimpleJob(JobEntity jobEntity,
            Map<? extends String, ? extends Object> map, Boolean isReplace)
            throws SchedulerException, ParseException {
        getInstance();
        // Only the job key is checked, as no trigger is stored with this job.
        if (!checkJobExists(jobEntity.getJobName(), jobEntity.getGroup())) {
            // Always built durable, because Quartz's addJob refuses a non-durable job that has no
            // trigger.
            JobDetail jobDetail = JobUtils.initDurableJob(
                    jobEntity.getJobName(), jobEntity.getGroup(),
                    jobEntity.getJobClass());
            JobUtils.setData2Job(jobDetail, map);
            scheduler.addJob(jobDetail, isReplace);
            startScheduler();
            logger.info("添加任务" + jobEntity.getJobName() + "."
                    + jobEntity.getGroup() + "成功");
        } else {
            logger.info(jobEntity.getJobName() + "." + jobEntity.getGroup()
                    + "已存在.");
        }
    }

    /**
     * 删除Job
     *
     * @param jobName
     * @param jobGroupName
     * @throws SchedulerException
     */
    public static void deleteJob(String jobName, String jobGroupName)
            throws SchedulerException {
        getInstance();
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        // interrupt
        scheduler.interrupt(jobKey);
        boolean isSuccess = false;
        try {
            // Quartz returns false when no job has this key; deleting a job also removes all its
            // triggers.
            isSuccess = scheduler.deleteJob(jobKey);
            if (!isSuccess) {
                logger.info("删除任务失败.");
            }
        } catch (SchedulerException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 暂停Job
     *
     * @param jobName
     * @param jobGroupName
     * @throws SchedulerException
     */
    public static void pauseJob(String jobName, String jobGroupName)
            throws SchedulerException {
        getInstance();
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        // 获取Job的所有Trigger
        List<? extends Trigger> triggers = scheduler.getTriggersOfJob(jobKey);
        // Each trigger of the job is paused by its own key before the job itself is paused; an
        // empty list goes straight to pauseJob.
        for (Trigger trigger : triggers) {
            pauseTrigger(trigger.getKey().getName(), trigger.getKey().getGroup());
        }
        scheduler.pauseJob(jobKey);
    }

    /**
     * 恢复Job
     *
     * @param jobName
     * @param jobGroupName
     * @throws SchedulerException
     */
    public static void resumeJob(String jobName, String jobGroupName)
            throws SchedulerException {
        getInstance();
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        // Resumes the job's triggers; Quartz applies each trigger's misfire instruction to firings
        // missed while paused.
        scheduler.resumeJob(jobKey);
    }

    /**
     * 替换Job绑定的Trigger,可以用来更新Trigger. 该方法会删除原来的Trigger
     *
     * @param oldTriggerName
     * @param oldTriggerGroupName
     * @param newTrigger
     * @throws SchedulerException
     * @throws ParseException
     */
    public static void replaceTrigger(String oldTriggerName,
            String oldTriggerGroupName, Trigger newTrigger)
            throws SchedulerException, ParseException {
        getInstance();
        // rescheduleJob removes the old trigger and stores the new one for the same job; when no
        // trigger has the old key Quartz stores nothing and returns null, which is dropped here.
        scheduler.rescheduleJob(
                TriggerKey.triggerKey(oldTriggerName, oldTriggerGroupName),
                newTrigger);
    }

    /**
     * 添加Trigger到Job
     *
     * @param trigger
     * @throws SchedulerException
     */
    public static void addTrigger2Job(Trigger trigger)
            throws SchedulerException {
        getInstance();
        // The trigger must carry the job key of a job already stored, for example one added by
        // createSimpleJob; Quartz throws otherwise.
        scheduler.scheduleJob(trigger);
    }

    /**
     * 移除Trigger
     *
     * @param triggerName
     * @param triggerGroupName
     * @throws SchedulerException
     */
    public static void removeTrigger(String triggerName,
            String triggerGroupName) throws SchedulerException {
        getInstance();
        TriggerKey triggerKey = TriggerKey.triggerKey(triggerName,
                triggerGroupName);
        // The trigger is paused and then removed; in Quartz, removing the last trigger of a
        // non-durable job also deletes that job.
        scheduler.pauseTrigger(triggerKey);
        scheduler.unscheduleJob(triggerKey);
    }

    /**
     * 暂停Trigger
     *
     * @param triggerName
     * @param triggerGroupName
     * @throws SchedulerException
     */
    public static void pauseTrigger(String triggerName, String triggerGroupName)
            throws SchedulerException {
        getInstance();
        TriggerKey triggerKey = TriggerKey.triggerKey(triggerName,
                triggerGroupName);
        scheduler.pauseTrigger(triggerKey);
    }

    /**
     * 暂停所有Trigger
     *
     * @throws SchedulerException
     */
    public static void pauseAllTrigger() throws SchedulerException {
        getInstance();
        // Pauses every trigger group at once; resumeAllTrigger reverses it.
        scheduler.pauseAll();
    }

    /**
     * 恢复Trigger
     *
     * @param triggerName
     * @param triggerGroupName
     * @throws SchedulerException
     */
    public static void resumeTrigger(String triggerName,
            String triggerGroupName) throws SchedulerException {
        getInstance();
        TriggerKey triggerKey = TriggerKey.triggerKey(triggerName,
                triggerGroupName);
        scheduler.resumeTrigger(triggerKey);
    }

    /**
     * 恢复所有Trigger
     *
     * @throws SchedulerException
     */
    public static void resumeAllTrigger() throws SchedulerException {
        getInstance();
        scheduler.resumeAll();
    }

    /**
     * 检查Job是否存在
     *
     * @param jobName
     * @param jobGroupName
     * @return
     * @throws SchedulerException
     */
    public static boolean checkJobExists(String jobName, String jobGroupName)
            throws SchedulerException {
        getInstance();
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        // True only when a job with exactly this name and group is stored; both create methods use
        // it to avoid adding duplicates.
        return scheduler.checkExists(jobKey);
    }

    /**
     * 检查Trigger是否存在
     *
     * @param triggerName
     * @param triggerGroupName
     * @return
     * @throws SchedulerException
     */
    public static boolean checkTriggerExists(String triggerName,
            String triggerGroupName) throws SchedulerException {
        getInstance();
        TriggerKey triggerKey = TriggerKey.triggerKey(triggerName,
                triggerGroupName);
        return scheduler.checkExists(triggerKey);
    }

    public static void addJobListener2Job(MyJobListener myJobListener,
            String jobName, String jobGroupName) throws SchedulerException {
        getInstance();
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        // KeyMatcher limits the listener to this one job key; Quartz keys listeners by name, so
        // adding a listener whose name is already registered replaces the earlier one and its
        // matcher.
        Matcher<JobKey> matcher = KeyMatcher.keyEquals(jobKey);
        scheduler.getListenerManager().addJobListener(myJobListener, matcher);
    }

    public static void addTriggerListener2Trigger(
            MyTriggerListener myTriggerListener, String triggerName,
            String triggerGroupName) throws SchedulerException {
        getInstance();
        TriggerKey triggerKey = TriggerKey.triggerKey(triggerName,
                triggerGroupName);
        // Same matching as addJobListener2Job but for one trigger key, so the listener sees only
        // that trigger's events.
        Matcher<TriggerKey> matcher = KeyMatcher.keyEquals(triggerKey);
        scheduler.getListenerManager()
                .addTriggerListener(myTriggerListener, matcher);
    }

    public static void addJobListener(MyJobListener myJobListener)
            throws SchedulerException {
        getInstance();
        // With no matcher, Quartz registers the listener for every job.
        scheduler.getListenerManager().addJobListener(myJobListener);
    }

    public static void addTriggerListener(MyTriggerListener myTriggerListener)
            throws SchedulerException {
        getInstance();
        // Without a matcher the listener receives events from every trigger.
        scheduler.getListenerManager().addTriggerListener(myTriggerListener);
    }

    public static void addSchedulerListener(MySchedulerListener mySchedListener)
            throws SchedulerException {
        getInstance();
        // Scheduler listeners take no matcher and receive every scheduler-level event.
        scheduler.getListenerManager().addSchedulerListener(mySchedListener);
    }
}
