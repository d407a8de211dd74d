/*
 * Exercises QuarzManager on the single shared scheduler with RecordingJob as the job class.
 * RecordingJob keeps one latch and one data map per group, so each test uses its own group to keep
 * its runs apart from the others'. awaitRun blocks up to 30 seconds for a run and returns the data
 * that run saw, and awaitGone polls for removals the scheduler makes after a run.
 */
package com.lannevex.system.quartz.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.quartz.DateBuilder;
import org.quartz.DateBuilder.IntervalUnit;
import org.quartz.JobKey;
import org.quartz.ListenerManager;
import org.quartz.Trigger;
import org.quartz.Trigger.TriggerState;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.EverythingMatcher;
import org.quartz.impl.matchers.KeyMatcher;

import com.lannevex.system.quartz.RecordingJob;
import com.lannevex.system.quartz.entity.JobEntity;
import com.lannevex.system.quartz.listener.MyJobListener;
import com.lannevex.system.quartz.listener.MySchedulerListener;
import com.lannevex.system.quartz.listener.MyTriggerListener;
import com.lannevex.system.quartz.util.MyTriggerUtils;

/**
 * Each test uses a group of its own on the one shared scheduler.
 */
public class QuarzManagerTest {

    /**
     * Package-visible, so QuarzManagerLifecycleTest builds its entities with it too.
     */
    static JobEntity entity(String jobName, String group, Trigger trigger) {
        JobEntity jobEntity = new JobEntity();
        jobEntity.setJobName(jobName);
        jobEntity.setGroup(group);
        jobEntity.setJobClass(RecordingJob.class);
        jobEntity.setTrigger(trigger);
        return jobEntity;
    }

    /**
     * A count of 1 gives repeat count 0, so the trigger fires once and the one-second interval
     * never applies.
     */
    static Trigger once(String name, String group) throws Exception {
        return MyTriggerUtils.newSimpleCountTrigger(name, group, IntervalUnit.SECOND, 1, 1);
    }

    /**
     * Bound to jobName in the same group, this trigger repeats every second with no end, so each
     * test using it must remove the trigger or delete the job.
     */
    private static Trigger everySecond(String jobName, String name, String group) throws Exception {
        return MyTriggerUtils.newSimpleTrigger(jobName, group, name, group, IntervalUnit.SECOND, 1);
    }

    /** Polls, with a generous time-out, until the check says the job or trigger is gone. */
    private static void awaitGone(Callable<Boolean> exists) throws Exception {
        // At most 300 polls of 100 ms, which is 30 seconds and matches awaitRun's time-out. The
        // final assertion fails if the key is still there.
        for (int i = 0; i < 300 && exists.call(); i++) {
            Thread.sleep(100);
        }
        assertFalse(exists.call());
    }

    /**
     * Reads the state straight from the scheduler, independent of the QuarzManager methods under
     * test.
     */
    private static TriggerState state(String name, String group) throws Exception {
        return QuarzManager.getInstance().getTriggerState(TriggerKey.triggerKey(name, group));
    }

    @Test
    public void createJobWithTriggerRunsTheJobWithItsData() throws Exception {
        QuarzManager.createJobWithTrigger(entity("job", "withTrigger", once("trigger", "withTrigger")),
                Collections.singletonMap("key", "value"), false);
        // The map passed at creation reaches the job's merged data.
        assertEquals("value", RecordingJob.awaitRun("withTrigger").getString("key"));
        // The assertion expects a create call to leave the scheduler started.
        assertTrue(QuarzManager.getInstance().isStarted());
        // not durable: the job goes with its last trigger
        awaitGone(() -> QuarzManager.checkJobExists("job", "withTrigger"));
    }

    @Test
    public void createJobWithTriggerDurableKeepsTheJobAndSkipsKeysInUse() throws Exception {
        // With durable set to true, the job must outlive its one-shot trigger. The trigger's
        // removal follows the run, hence the poll.
        QuarzManager.createJobWithTrigger(entity("job", "durable", once("trigger", "durable")), null, true);
        RecordingJob.awaitRun("durable");
        awaitGone(() -> QuarzManager.checkTriggerExists("trigger", "durable"));
        assertTrue(QuarzManager.checkJobExists("job", "durable"));

        // the job key is in use: the new trigger is not scheduled
        QuarzManager.createJobWithTrigger(entity("job", "durable", once("other", "durable")), null, true);
        // The job key already exists, so the call is expected to skip the trigger quietly rather
        // than throw.
        assertFalse(QuarzManager.checkTriggerExists("other", "durable"));
        // the trigger key is in use: the new job is not stored
        Trigger future = MyTriggerUtils.newSimpleTrigger("future", "inUse", IntervalUnit.HOUR, 1,
                new Date(System.currentTimeMillis() + DateBuilder.MILLISECONDS_IN_HOUR));
        // The trigger starts an hour from now, so it cannot fire and vanish before the second call
        // reuses its key.
        QuarzManager.createJobWithTrigger(entity("first", "inUse", future), null, false);
        QuarzManager.createJobWithTrigger(entity("second", "inUse", future), null, false);
        assertTrue(QuarzManager.checkJobExists("first", "inUse"));
        // The second call is refused because the trigger key future.inUse is taken, and its job is
        // not stored either.
        assertFalse(QuarzManager.checkJobExists("second", "inUse"));
    }

    @Test
    public void simpleJobRunsByAddedTriggerUntilRemovedThenIsDeleted() throws Exception {
        // Stored with no triggers. The data given here is attached to the job itself.
        QuarzManager.createSimpleJob(entity("job", "simple", null), Collections.singletonMap("key", "stored"), false);
        assertTrue(QuarzManager.checkJobExists("job", "simple"));
        assertTrue(QuarzManager.getInstance().getTriggersOfJob(JobKey.jobKey("job", "simple")).isEmpty());

        QuarzManager.addTrigger2Job(everySecond("job", "trigger", "simple"));
        // The data stored with the job shows up in the run fired by the added trigger.
        assertEquals("stored", RecordingJob.awaitRun("simple").getString("key"));

        QuarzManager.removeTrigger("trigger", "simple");
        assertFalse(QuarzManager.checkTriggerExists("trigger", "simple"));
        // Removing the only trigger leaves the job stored.
        assertTrue(QuarzManager.checkJobExists("job", "simple"));
        QuarzManager.deleteJob("job", "simple");
        assertFalse(QuarzManager.checkJobExists("job", "simple"));
        // deleting a job that is not there is only logged
        QuarzManager.deleteJob("job", "simple");
    }

    @Test
    public void pauseAndResumeJobTriggerAndAll() throws Exception {
        QuarzManager.createSimpleJob(entity("job", "pause", null), null, false);
        QuarzManager.addTrigger2Job(everySecond("job", "trigger", "pause"));

        // Pausing a job is expected to pause each of its triggers.
        QuarzManager.pauseJob("job", "pause");
        assertEquals(TriggerState.PAUSED, state("trigger", "pause"));
        QuarzManager.resumeJob("job", "pause");
        assertEquals(TriggerState.NORMAL, state("trigger", "pause"));

        QuarzManager.pauseTrigger("trigger", "pause");
        assertEquals(TriggerState.PAUSED, state("trigger", "pause"));
        QuarzManager.resumeTrigger("trigger", "pause");
        assertEquals(TriggerState.NORMAL, state("trigger", "pause"));

        // Pauses every trigger on the shared scheduler, including other tests' triggers, until the
        // resume two lines below.
        QuarzManager.pauseAllTrigger();
        assertEquals(TriggerState.PAUSED, state("trigger", "pause"));
        QuarzManager.resumeAllTrigger();
        assertEquals(TriggerState.NORMAL, state("trigger", "pause"));
        // A run after all the resumes shows the trigger still fires. Deleting the job then stops
        // the every-second trigger.
        RecordingJob.awaitRun("pause");
        QuarzManager.deleteJob("job", "pause");
    }

    @Test
    public void replaceTriggerFiresTheNewTriggerForTheSameJob() throws Exception {
        // This expression fires only in 2099, so only the replacement can produce the run awaited
        // below.
        Trigger future = MyTriggerUtils.newCronTrigger("old", "replace", "0 0 0 1 1 ? 2099");
        QuarzManager.createJobWithTrigger(entity("job", "replace", future), null, true);

        // The replacement from once() has no job key of its own, yet the same job is expected to
        // run.
        QuarzManager.replaceTrigger("old", "replace", once("new", "replace"));
        assertFalse(QuarzManager.checkTriggerExists("old", "replace"));
        RecordingJob.awaitRun("replace");
    }

    @Test
    public void listenersForOneKeyAndForAllLeaveTheJobRunning() throws Exception {
        MyJobListener jobListener = new MyJobListener("jobListener");
        MyJobListener allJobsListener = new MyJobListener("allJobsListener");
        MyTriggerListener triggerListener = new MyTriggerListener("triggerListener");
        MyTriggerListener allTriggersListener = new MyTriggerListener("allTriggersListener");
        // Key-specific listeners can be added before the job or trigger exists, because they are
        // matched by key.
        QuarzManager.addJobListener2Job(jobListener, "job", "listened");
        QuarzManager.addJobListener(allJobsListener);
        QuarzManager.addTriggerListener2Trigger(triggerListener, "trigger", "listened");
        QuarzManager.addTriggerListener(allTriggersListener);
        MySchedulerListener schedulerListener = new MySchedulerListener();
        QuarzManager.addSchedulerListener(schedulerListener);

        ListenerManager listenerManager = QuarzManager.getInstance().getListenerManager();
        // A listener added for one key gets an exact KeyMatcher, and one added for all gets the
        // everything matcher.
        assertEquals(Collections.singletonList(KeyMatcher.keyEquals(JobKey.jobKey("job", "listened"))),
                listenerManager.getJobListenerMatchers("jobListener"));
        assertEquals(Collections.singletonList(EverythingMatcher.allJobs()),
                listenerManager.getJobListenerMatchers("allJobsListener"));
        assertEquals(Collections.singletonList(KeyMatcher.keyEquals(TriggerKey.triggerKey("trigger", "listened"))),
                listenerManager.getTriggerListenerMatchers("triggerListener"));
        assertEquals(Collections.singletonList(EverythingMatcher.allTriggers()),
                listenerManager.getTriggerListenerMatchers("allTriggersListener"));
        assertTrue(listenerManager.getSchedulerListeners().contains(schedulerListener));

        // The awaited run shows that the job still executes with every listener attached.
        QuarzManager.createJobWithTrigger(entity("job", "listened", once("trigger", "listened")), null, false);
        RecordingJob.awaitRun("listened");
    }
}
