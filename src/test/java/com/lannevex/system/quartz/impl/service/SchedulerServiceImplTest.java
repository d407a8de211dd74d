/*
 * Checks SchedulerServiceImpl's overloads on the shared scheduler: name-only storage, a real run,
 * the naming of jobs and triggers, the defaults of the shorter overloads, and cron scheduling.
 * START lies an hour ahead, so triggers built on it never fire during the run and can be read back
 * intact. Each test reads its own group through triggers(group).
 */
package com.lannevex.system.quartz.impl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.DateBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;

import com.lannevex.system.quartz.RecordingJob;
import com.lannevex.system.quartz.core.QuarzManager;

public class SchedulerServiceImplTest {
    /**
     * The current time is rounded down to whole seconds, then 3600 s are added. For example,
     * 12,345 ms becomes 12 s, then 3612 s, then 3,612,000 ms.
     */
    private static final Date START = new Date((System.currentTimeMillis() / 1000 + 3600) * 1000);
    private static final Date END = new Date(START.getTime() + DateBuilder.MILLISECONDS_IN_HOUR);

    /**
     * RecordingJob lets registeredTriggerRunsTheCallersJob wait for the run by group.
     */
    private final SchedulerService service = new SchedulerServiceImpl(RecordingJob.class);

    private static List<Trigger> triggers(String group) throws Exception {
        Scheduler scheduler = QuarzManager.getInstance();
        List<Trigger> triggers = new ArrayList<>();
        for (TriggerKey key : scheduler.getTriggerKeys(GroupMatcher.triggerGroupEquals(group))) {
            triggers.add(scheduler.getTrigger(key));
        }
        return triggers;
    }

    @Test
    public void scheduleJobNameStoresADurableJob() throws Exception {
        service.schedule("job");
        service.schedule("job", "jobs");
        // The single-argument overload stores into Scheduler.DEFAULT_GROUP.
        assertTrue(QuarzManager.getInstance().getJobDetail(JobKey.jobKey("job", Scheduler.DEFAULT_GROUP)).isDurable());
        assertTrue(QuarzManager.checkJobExists("job", "jobs"));
    }

    @Test
    public void registeredTriggerRunsTheCallersJob() throws Exception {
        service.schedule(new Date());
        // schedule(Date) uses the default group, so the run is awaited under that group's name.
        RecordingJob.awaitRun(Scheduler.DEFAULT_GROUP);
    }

    @Test
    public void eachCallSchedulesANewJobNamedLikeItsTrigger() throws Exception {
        service.schedule("twice", START);
        // Identical arguments still give a second job, because each call draws a fresh UUID name.
        service.schedule("twice", START);
        List<Trigger> triggers = triggers("twice");
        assertEquals(2, triggers.size());
        for (Trigger trigger : triggers) {
            assertEquals(JobKey.jobKey(trigger.getKey().getName(), "twice"), trigger.getJobKey());
            // Jobs that come with a trigger are non-durable.
            assertFalse(QuarzManager.getInstance().getJobDetail(trigger.getJobKey()).isDurable());
        }
    }

    @Test
    public void shorterOverloadsFireOnceWithNoEndEverySecond() throws Exception {
        service.schedule("start", START);
        // Index 0 is safe because only this one call uses the group.
        SimpleTrigger once = (SimpleTrigger) triggers("start").get(0);
        assertEquals(START, once.getStartTime());
        assertNull(once.getEndTime());
        // A repeat count of 0 means a single firing with no end time.
        assertEquals(0, once.getRepeatCount());

        service.schedule("count", START, END, 3);
        SimpleTrigger counted = (SimpleTrigger) triggers("count").get(0);
        assertEquals(END, counted.getEndTime());
        assertEquals(3, counted.getRepeatCount());
        // The four-argument form falls back to 1000 ms.
        assertEquals(1000L, counted.getRepeatInterval());
    }

    @Test
    public void cronExpressionGivesACronTrigger() throws Exception {
        service.schedule("cron", new CronExpression("0 0 12 * * ?"));
        assertEquals("0 0 12 * * ?", ((CronTrigger) triggers("cron").get(0)).getCronExpression());
    }
}
