/*
 * A plain holder for one job's name, group, Quartz Job class and optional trigger, filled through
 * its setters and handed to QuarzManager's create methods. The trigger stays null when the job is
 * stored without a schedule, as with createSimpleJob.
 */
package com.lannevex.system.quartz.entity;

import org.quartz.Job;
import org.quartz.Trigger;

/**
 * Job 实体类
 */
public class JobEntity {
    private String jobName;
    private String group;
    private Class<? extends Job> jobClass;
    /**
     * Left null for createSimpleJob calls. createJobWithTrigger callers set it, and that method
     * registers it together with the job.
     */
    private Trigger trigger;

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Class<? extends Job> getJobClass() {
        return jobClass;
    }

    public void setJobClass(Class<? extends Job> jobClass) {
        this.jobClass = jobClass;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }
}
