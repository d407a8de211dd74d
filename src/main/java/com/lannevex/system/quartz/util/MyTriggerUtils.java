/*
 * Builds Quartz triggers of three kinds: open-ended interval triggers, interval triggers with a
 * fixed total number of firings, and cron-expression triggers. Each family has public overloads
 * that either leave the trigger unbound or first turn a job name and group into a JobKey. All
 * overloads pass everything on to one init method per kind, filling absent start and end dates
 * with null. Each init method checks its required inputs, configures a TriggerBuilder step by step
 * and returns the built trigger, or null when a check fails. setData2Trigger adds entries to an
 * existing trigger's JobDataMap afterwards.
 */
package com.lannevex.system.quartz.util;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.DateBuilder;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerUtils;
import org.quartz.spi.OperableTrigger;

/**
 * trigger 构建工具类
 */
public class MyTriggerUtils {

    /**
     * 初始化 简单trigger
     * @param triggerName
     * @param triggerGroupName
     * @param intervalUnit
     * @param intervalValue
     * @return
     * @throws SchedulerException
     * @throws ParseException
     */
    public static Trigger newSimpleTrigger(String triggerName, String triggerGroupName,
                                           DateBuilder.IntervalUnit intervalUnit, Integer intervalValue) throws SchedulerException, ParseException {
        // Passes a null JobKey, so the trigger is not bound to a job and must be scheduled
        // together with its JobDetail. Null dates mean the builder's default start and no end
        // time.
        return initSimpleTrigger(null, triggerName, triggerGroupName, intervalUnit, intervalValue, null, null);
    }

    public static Trigger newSimpleTrigger(String triggerName, String triggerGroupName,
                                           DateBuilder.IntervalUnit intervalUnit, Integer intervalValue, Date startDate) throws SchedulerException, ParseException {
        return initSimpleTrigger(null, triggerName, triggerGroupName, intervalUnit, intervalValue, startDate, null);
    }

    public static Trigger newSimpleTrigger(String triggerName, String triggerGroupName,
                                           DateBuilder.IntervalUnit intervalUnit, Integer intervalValue, Date startDate, Date endDate) throws SchedulerException, ParseException {
        return initSimpleTrigger(null, triggerName, triggerGroupName, intervalUnit, intervalValue, startDate, endDate);
    }

    /**
     * The JobKey is made before initSimpleTrigger runs its checks, so the null-on-blank return
     * there applies only to the trigger fields, never to jobName or jobGroupName.
     */
    public static Trigger newSimpleTrigger(String jobName, String jobGroupName, String triggerName, String triggerGroupName,
                                           DateBuilder.IntervalUnit intervalUnit, Integer intervalValue) throws SchedulerException, ParseException {
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        return initSimpleTrigger(jobKey, triggerName, triggerGroupName, intervalUnit, intervalValue, null, null);
    }

    public static Trigger newSimpleTrigger(String jobName, String jobGroupName, String triggerName, String triggerGroupName,
                                           DateBuilder.IntervalUnit intervalUnit, Integer intervalValue, Date startDate) throws SchedulerException, ParseException {
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        return initSimpleTrigger(jobKey, triggerName, triggerGroupName, intervalUnit, intervalValue, startDate, null);
    }

    public static Trigger newSimpleTrigger(String jobName, String jobGroupName, String triggerName, String triggerGroupName,
                                           DateBuilder.IntervalUnit intervalUnit, Integer intervalValue, Date startDate, Date endDate) throws SchedulerException, ParseException {
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        return initSimpleTrigger(jobKey, triggerName, triggerGroupName, intervalUnit, intervalValue, startDate, endDate);
    }

    /**
     * 初始化 简单有限次数trigger
     * @param triggerName
     * @param triggerGroupName
     * @param intervalUnit
     * @param intervalValue
     * @param count
     * @return
     * @throws SchedulerException
     * @throws ParseException
     */
    public static Trigger newSimpleCountTrigger(String triggerName, String triggerGroupName,
                                                DateBuilder.IntervalUnit intervalUnit, Integer intervalValue, Integer count)
            throws SchedulerException, ParseException {
        // Same pattern as newSimpleTrigger, but count sets the total number of firings. The init
        // method returns null if count is null.
        return initSimpleCountTrigger(null, triggerName, triggerGroupName, intervalUnit, intervalValue, count, null, null);
    }

    public static Trigger newSimpleCountTrigger(String triggerName, String triggerGroupName, DateBuilder.IntervalUnit intervalUnit,
                                                Integer intervalValue, Integer count, Date startDate)
            throws SchedulerException, ParseException {
        return initSimpleCountTrigger(null, triggerName, triggerGroupName, intervalUnit, intervalValue, count, startDate, null);
    }

    public static Trigger newSimpleCountTrigger(String triggerName, String triggerGroupName,
                                                DateBuilder.IntervalUnit intervalUnit, Integer intervalValue, Integer count,
                                                Date startDate, Date endDate) throws SchedulerException, ParseException {
        return initSimpleCountTrigger(null, triggerName, triggerGroupName, intervalUnit, intervalValue, count, startDate, endDate);
    }

    public static Trigger newSimpleCountTrigger(String jobName, String jobGroupName, String triggerName, String triggerGroupName,
                                                DateBuilder.IntervalUnit intervalUnit, Integer intervalValue, Integer count)
            throws SchedulerException, ParseException {
        // The key is built from the job names before any validation, just as in the interval
        // overloads.
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        return initSimpleCountTrigger(jobKey, triggerName, triggerGroupName, intervalUnit, intervalValue, count, null, null);
    }

    public static Trigger newSimpleCountTrigger(String jobName, String jobGroupName, String triggerName, String triggerGroupName,
                                                DateBuilder.IntervalUnit intervalUnit, Integer intervalValue, Integer count, Date startDate)
            throws SchedulerException, ParseException {
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        return initSimpleCountTrigger(jobKey, triggerName, triggerGroupName, intervalUnit, intervalValue, count, startDate, null);
    }

    public static Trigger newSimpleCountTrigger(String jobName, String jobGroupName, String triggerName, String triggerGroupName,
                                                DateBuilder.IntervalUnit intervalUnit, Integer intervalValue, Integer count, Date startDate, Date endDate)
            throws SchedulerException, ParseException {
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        return initSimpleCountTrigger(jobKey, triggerName, triggerGroupName, intervalUnit, intervalValue, count, startDate, endDate);
    }

    /**
     * 初始化 cron 表达是的trigger
     * @param triggerName
     * @param triggerGroupName
     * @param expression
     * @return
     * @throws SchedulerException
     * @throws ParseException
     */
    public static CronTrigger newCronTrigger(String triggerName, String triggerGroupName, String expression)
            throws SchedulerException, ParseException {
        // The expression is handed on unparsed. A blank expression gives a null result, while a
        // non-blank but malformed one fails when initCronTrigger builds the schedule.
        return initCronTrigger(null, triggerName, triggerGroupName, expression, null, null);
    }

    public static CronTrigger newCronTrigger(String triggerName, String triggerGroupName, String expression, Date startDate)
            throws SchedulerException, ParseException {
        return initCronTrigger(null, triggerName, triggerGroupName, expression, startDate, null);
    }

    public static CronTrigger newCronTrigger(String triggerName, String triggerGroupName, String expression, Date startDate, Date endDate)
            throws SchedulerException, ParseException {
        return initCronTrigger(null, triggerName, triggerGroupName, expression, startDate, endDate);
    }

    public static CronTrigger newCronTrigger(String jobName, String jobGroupName, String triggerName, String triggerGroupName, String expression)
            throws SchedulerException, ParseException {
        // The job-bound cron overloads differ from the unbound ones only by this JobKey. It makes
        // the built trigger fire that stored job.
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        return initCronTrigger(jobKey, triggerName, triggerGroupName, expression, null, null);
    }

    public static CronTrigger newCronTrigger(String jobName, String jobGroupName, String triggerName, String triggerGroupName,
                                             String expression, Date startDate) throws SchedulerException, ParseException {
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        return initCronTrigger(jobKey, triggerName, triggerGroupName, expression, startDate, null);
    }

    public static CronTrigger newCronTrigger(String jobName, String jobGroupName, String triggerName, String triggerGroupName,
                                             String expression, Date startDate, Date endDate) throws SchedulerException, ParseException {
        JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
        return initCronTrigger(jobKey, triggerName, triggerGroupName, expression, startDate, endDate);
    }

    /**
     * 初始化 简单trigger
     * @param jobKey
     * @param triggerName
     * @param triggerGroupName
     * @param intervalUnit
     * @param intervalValue
     * @return
     * @throws SchedulerException
     */
    public static Trigger initSimpleTrigger(JobKey jobKey, String triggerName, String triggerGroupName, DateBuilder.IntervalUnit intervalUnit,
                                            Integer intervalValue, Date startDate, Date endDate) throws SchedulerException {
        // Stays null unless every required input passes the check below. The null is then what the
        // method returns, so callers must check for it.
        TriggerBuilder<Trigger> triggerBuilder = null;
        // Blank means null, empty or whitespace only. For example, triggerName "job1" with
        // triggerGroupName "  " fails the check, so nothing is built and null is returned.
        if(StringUtils.isNotBlank(triggerGroupName) && StringUtils.isNotBlank(triggerName) && intervalUnit != null && intervalValue != null){
            triggerBuilder = TriggerBuilder.newTrigger().withIdentity(triggerName, triggerGroupName);
            if (intervalUnit != null && intervalValue != null) {
                // SECOND, MINUTE and HOUR use a SimpleSchedule that repeats forever at a fixed
                // length. DAY and larger units use a CalendarIntervalSchedule, which follows
                // calendar fields, so MONTH with intervalValue 1 moves by one calendar month
                // whatever its number of days. For example, MINUTE with intervalValue 2 fires
                // every two minutes with no limit.
                switch (intervalUnit){
                    case SECOND:
                        //秒时间触发器
                        triggerBuilder.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(intervalValue));
                        break;
                    case MINUTE:
                        //分钟时间触发器
                        triggerBuilder.withSchedule(SimpleScheduleBuilder.repeatMinutelyForever(intervalValue));
                        break;
                    case HOUR:
                        //小时时间触发器
                        triggerBuilder.withSchedule(SimpleScheduleBuilder.repeatHourlyForever(intervalValue));
                        break;
                    case DAY:
                        //以日为单位的时间触发器
                        triggerBuilder.withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInDays(intervalValue));
                        break;
                    case WEEK:
                        //以星期为单位的时间触发器
                        triggerBuilder.withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInWeeks(intervalValue));
                        break;
                    case MONTH:
                        //以月为单位的时间触发器
                        triggerBuilder.withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInMonths(intervalValue));
                        break;
                    case YEAR:
                        //以年为单位的时间触发器
                        triggerBuilder.withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInYears(intervalValue));
                        break;
                    // MILLISECOND, the only other IntervalUnit, lands here and no schedule is set.
                    // build() then uses TriggerBuilder's default simple schedule, not the
                    // requested interval.
                    default:
                        break;
                }
            }

            // Without a start date, TriggerBuilder starts the trigger at the moment the builder
            // was created.
            if(startDate != null){
                //设置开始时间
                triggerBuilder.startAt(startDate);
            }
            // Without an end date, a forever schedule above keeps firing until the trigger is
            // removed from the scheduler.
            if(endDate != null){
                //设置结束时间
                triggerBuilder.endAt(endDate);
            }
            // Binding happens only when the caller supplied job names. Otherwise the trigger has
            // no job key and needs a JobDetail at scheduling time.
            if(jobKey != null){
                triggerBuilder.forJob(jobKey);
            }
        }

        // build() is only reached when the check passed, so invalid input never creates a
        // half-configured trigger.
        return triggerBuilder != null ? triggerBuilder.build() : null;
    }

    /**
     * 初始化 简单有限次数trigger
     * @param jobKey
     * @param triggerName
     * @param triggerGroupName
     * @param intervalUnit
     * @param intervalValue
     * @param count
     * @return
     * @throws SchedulerException
     */
    public static Trigger initSimpleCountTrigger(JobKey jobKey, String triggerName, String triggerGroupName, DateBuilder.IntervalUnit intervalUnit,
                                                   Integer intervalValue, Integer count, Date startDate, Date endDate) throws SchedulerException {
        TriggerBuilder<Trigger> triggerBuilder = null;
        // Unlike initSimpleTrigger, count is also required. A null count returns null even when
        // the interval is valid.
        if(StringUtils.isNotBlank(triggerGroupName) && StringUtils.isNotBlank(triggerName)
                && intervalUnit != null && intervalValue != null && count != null){
            triggerBuilder = TriggerBuilder.newTrigger().withIdentity(triggerName, triggerGroupName);
            // Quartz's ForTotalCount builders take the total number of firings first and the
            // interval second. For example, count 5 and intervalValue 10 with SECOND fires five
            // times, ten seconds apart, the last forty seconds after the start.
            switch (intervalUnit){
                case SECOND:
                    //秒时间触发器
                    triggerBuilder.withSchedule(SimpleScheduleBuilder.repeatSecondlyForTotalCount(count, intervalValue));
                    break;
                case MINUTE:
                    //分钟时间触发器
                    triggerBuilder.withSchedule(SimpleScheduleBuilder.repeatMinutelyForTotalCount(count, intervalValue));
                    break;
                case HOUR:
                    //小时时间触发器
                    triggerBuilder.withSchedule(SimpleScheduleBuilder.repeatHourlyForTotalCount(count, intervalValue));
                    break;
                // DAY and larger units use a CalendarIntervalSchedule, as in initSimpleTrigger;
                // count then sets the end time below.
                case DAY:
                case WEEK:
                case MONTH:
                case YEAR:
                    //以日、星期、月或年为单位的时间触发器
                    triggerBuilder.withSchedule(CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withInterval(intervalValue, intervalUnit));
                    break;
                // MILLISECOND sets no schedule here. Both count and intervalValue are then ignored
                // and build() falls back to the builder's default simple schedule.
                default:
                    break;
            }

            if(startDate != null){
                //设置开始时间
                triggerBuilder.startAt(startDate);
            }
            // An end date earlier than the last counted firing cuts the series short. Whichever
            // limit comes first ends the trigger.
            if(endDate != null){
                //设置结束时间
                triggerBuilder.endAt(endDate);
            }
            // Same binding rule as initSimpleTrigger: the trigger is bound to a job only when a
            // JobKey was given.
            if(jobKey != null){
                triggerBuilder.forJob(jobKey);
            }
            // A calendar interval has no repeat count, so the trigger ends just after its
            // count-th firing, unless endDate ends it sooner.
            if(intervalUnit.compareTo(DateBuilder.IntervalUnit.DAY) >= 0){
                Date countEndDate = TriggerUtils.computeEndTimeToAllowParticularNumberOfFirings(
                        (OperableTrigger) triggerBuilder.build(), null, count);
                if(countEndDate != null && (endDate == null || countEndDate.before(endDate))){
                    triggerBuilder.endAt(countEndDate);
                }
            }
        }

        // Null here means a required field was missing or blank, never that the schedule was
        // wrong.
        return triggerBuilder != null ? triggerBuilder.build() : null;
    }

    /**
     * 初始化 cron 表达是的trigger
     * @param jobKey
     * @param triggerName
     * @param triggerGroupName
     * @param cronExpression
     * @return
     * @throws SchedulerException
     */
    public static CronTrigger initCronTrigger(JobKey jobKey, String triggerName, String triggerGroupName, String cronExpression,
                                               Date startDate, Date endDate) throws SchedulerException {
        TriggerBuilder<CronTrigger> triggerBuilder = null;
        // Only blankness is checked. The expression's syntax is left to CronScheduleBuilder on the
        // next line.
        if(StringUtils.isNotBlank(triggerName) && StringUtils.isNotBlank(triggerGroupName)
                && StringUtils.isNotBlank(cronExpression)){
            // cronSchedule parses the expression right away, so a malformed expression ends this
            // method with Quartz's unchecked exception instead of a null return. The builder is
            // typed as CronTrigger because the schedule is set in the same chain.
            triggerBuilder = TriggerBuilder.newTrigger().withIdentity(triggerName, triggerGroupName)
                            .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression));

            // With a start date, the first firing is the first time matching the expression after
            // that date, not the start date itself.
            if(startDate != null){
                //设置开始时间
                triggerBuilder.startAt(startDate);
            }
            // After the end date no further matching times fire.
            if(endDate != null){
                //设置结束时间
                triggerBuilder.endAt(endDate);
            }
            // Left unbound when jobKey is null, as with the other trigger kinds.
            if(jobKey != null){
                triggerBuilder.forJob(jobKey);
            }
        }

        // Null only when one of the three string checks failed.
        return triggerBuilder != null ? triggerBuilder.build() : null;
    }


    /**
     * 可以在程序扫描任务的时候给 trigger  setData()
     * @param trigger
     * @param dataMap
     */
    public static Boolean setData2Trigger(Trigger trigger, Map<? extends String, ? extends Object> dataMap){
        // Entries are added with putAll, so a key already in the trigger's JobDataMap is
        // overwritten by the new value. An empty map changes nothing but still returns true. false
        // means only that the trigger or the map was null.
        if(null != trigger && null != dataMap){
            trigger.getJobDataMap().putAll(dataMap);
            return true;
        }
        return false;
    }


}
