package com.lannevex.system.quartz.impl.service;

import java.util.Date;

import org.quartz.CronExpression;

/**
 * 该接口内包含了注册Job的方式和多种注册Trigger的方式（包括通过cron,定义开始和结束时间等等）
 *
 */
public interface SchedulerService {

    /**
     * 注册单一Job
     * @param jobName
     */
    public void schedule(String jobName);

    /**
     * 注册单一Job
     * @param jobName
     * @param jobGroup
     */
    public void schedule(String jobName,final String jobGroup);

    /**
     * 通过CronExpression注册trigger
     * @param trigger
     */
    public void schedule(CronExpression trigger);

    /**
     * 通过CronExpression和命名注册trigger
     * @param jobGroup
     * @param trigger
     */
    public void schedule(String jobGroup,CronExpression trigger);

    /**
     * 通过startDate定义一个trigger,该trigger将执行一次
     * @param startDate
     */
    public void schedule(Date startDate);

    /**
     * 通过startDate和命名定义一个trigger,该trigger将执行一次
     * @param jobGroup
     * @param startDate
     */
    public void schedule(String jobGroup,Date startDate);

    /**
     * 通过startDate和endDate注册一个trigger并开始执行
     * @param startDate 任务开始时间
     * @param endDate 任务结束时间
     */
    public void schedule(Date startDate,Date endDate);

    /**
     * 通过startDate和endDate注册一个trigger并开始执行
     * @param jobGroup
     * @param startDate 任务开始时间
     * @param endDate 任务结束时间
     */
    public void schedule(String jobGroup,Date startDate,Date endDate);

    /**
     * 通过startDate和endDate注册一个trigger并开始执行
     * @param startDate 任务开始时间
     * @param endDate 任务结束时间
     * @param repeatCount 任务执行次数
     */
    public void schedule(Date startDate,Date endDate,int repeatCount);

    /**
     * 通过startDate和endDate注册一个trigger并开始执行
     * @param jobGroup
     * @param startDate 任务开始时间
     * @param endDate 任务结束时间
     * @param repeatCount 任务执行次数
     */
    public void schedule(String jobGroup,Date startDate,Date endDate,int repeatCount);

    /**
     * 通过startDate和endDate注册一个trigger并开始执行
     * @param startDate 任务开始时间
     * @param endDate 任务结束时间
     * @param repeatCount 任务执行次数
     * @param interval 任务执行间隔时间
     */
    public void schedule(Date startDate,Date endDate,int repeatCount,long interval);

    /**
     * 通过startDate和endDate注册一个trigger并开始执行
     * @param jobGroup
     * @param startDate 任务开始时间
     * @param endDate 任务结束时间
     * @param repeatCount 任务执行次数
     * @param interval 任务执行间隔时间
     */
    public void schedule(String jobGroup,Date startDate,Date endDate,int repeatCount,long interval);
}
