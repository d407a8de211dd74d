package com.lannevex.system.quartz.util;

import java.util.Map;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;

/**
 * job 构建工具类
 */
public class JobUtils {

    /**
     * 初始化 job
     * @param jobName
     * @param jobGroupName
     * @param jobClass
     * @return
     */
    public static JobDetail initJob(String jobName, String jobGroupName, Class<? extends Job> jobClass) {
        return JobBuilder.newJob(jobClass).withIdentity(jobName, jobGroupName).build();
    }

    /**
     * 初始化 持久化的job
     * @param jobName
     * @param jobGroupName
     * @param jobClass
     * @return
     */
    public static JobDetail initDurableJob(String jobName, String jobGroupName, Class<? extends Job> jobClass) {
        return JobBuilder.newJob(jobClass).withIdentity(jobName, jobGroupName).storeDurably().build();
    }

    /**
     * 给 job setData()
     * @param jobDetail
     * @param dataMap
     */
    public static Boolean setData2Job(JobDetail jobDetail, Map<? extends String, ? extends Object> dataMap){
        if(null != jobDetail && null != dataMap){
            jobDetail.getJobDataMap().putAll(dataMap);
            return true;
        }
        return false;
    }
}
