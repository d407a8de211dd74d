/*
 * Pins down the MyTriggerUtils builders. Seconds, minutes and hours give a SimpleTrigger whose
 * interval is in milliseconds, while days, weeks, months and years give a CalendarIntervalTrigger.
 * Count triggers fire exactly count times. Bound overloads set the job key and the start and end
 * dates, and unbound ones leave the key and end null. A malformed cron string throws an unchecked
 * exception. A blank or null name, group, unit, count or expression yields null instead of a
 * trigger.
 */
package com.lannevex.system.quartz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.quartz.CalendarIntervalTrigger;
import org.quartz.CronTrigger;
import org.quartz.DateBuilder;
import org.quartz.DateBuilder.IntervalUnit;
import org.quartz.JobKey;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.spi.OperableTrigger;

public class MyTriggerUtilsTest {
    // whole seconds, as a cron trigger keeps its start time
    private static final Date START = new Date((System.currentTimeMillis() / 1000 + 60) * 1000);
    /**
     * One hour after START.
     */
    private static final Date END = new Date(START.getTime() + 3600000L);

    @Test
    public void intervalTriggerRepeatsForeverByClockOrCalendarUnit() throws Exception {
        // Indexed in step with simpleUnits, so millis[i] is the length of one simpleUnits[i].
        long[] millis = {1000L, DateBuilder.MILLISECONDS_IN_MINUTE, DateBuilder.MILLISECONDS_IN_HOUR};
        IntervalUnit[] simpleUnits = {IntervalUnit.SECOND, IntervalUnit.MINUTE, IntervalUnit.HOUR};
        for (int i = 0; i < simpleUnits.length; i++) {
            SimpleTrigger trigger = (SimpleTrigger) MyTriggerUtils.newSimpleTrigger("t", "g", simpleUnits[i], 2);
            // Example: MINUTE with interval 2 gives 2 × 60,000 = 120,000 ms.
            assertEquals(2 * millis[i], trigger.getRepeatInterval());
            assertEquals(SimpleTrigger.REPEAT_INDEFINITELY, trigger.getRepeatCount());
        }
        for (IntervalUnit unit : new IntervalUnit[] {IntervalUnit.DAY, IntervalUnit.WEEK, IntervalUnit.MONTH, IntervalUnit.YEAR}) {
            // Calendar units keep the unit and the raw count rather than milliseconds.
            CalendarIntervalTrigger trigger = (CalendarIntervalTrigger) MyTriggerUtils.newSimpleTrigger("t", "g", unit, 2);
            assertEquals(unit, trigger.getRepeatIntervalUnit());
            assertEquals(2, trigger.getRepeatInterval());
        }
    }

    @Test
    public void countTriggerFiresCountTimesAtTheInterval() throws Exception {
        IntervalUnit[] units = {IntervalUnit.SECOND, IntervalUnit.MINUTE, IntervalUnit.HOUR};
        long[] millis = {1000L, DateBuilder.MILLISECONDS_IN_MINUTE, DateBuilder.MILLISECONDS_IN_HOUR};
        for (int i = 0; i < units.length; i++) {
            SimpleTrigger trigger = (SimpleTrigger) MyTriggerUtils.newSimpleCountTrigger("t", "g", units[i], 10, 5);
            // Count 5 gives repeat count 4, which is one first firing plus four repeats.
            assertEquals(4, trigger.getRepeatCount());
            assertEquals(10 * millis[i], trigger.getRepeatInterval());
        }
        for (IntervalUnit unit : new IntervalUnit[] {IntervalUnit.DAY, IntervalUnit.WEEK, IntervalUnit.MONTH, IntervalUnit.YEAR}) {
            CalendarIntervalTrigger trigger = (CalendarIntervalTrigger) MyTriggerUtils.newSimpleCountTrigger("t", "g", unit, 2, 5);
            assertEquals(unit, trigger.getRepeatIntervalUnit());
            // Counting up to 10 fire times, with no calendar, yields exactly 5, so the count caps
            // calendar-unit triggers too.
            assertEquals(5, TriggerUtils.computeFireTimes((OperableTrigger) trigger, null, 10).size());
        }
    }

    @Test
    public void boundOverloadsSetJobKeyAndDatesUnboundOnesLeaveThem() throws Exception {
        // Bound overloads take the job name and group first, then the trigger's name and group,
        // the unit and amounts, and finally start and end.
        Trigger[] bound = {
            MyTriggerUtils.newSimpleTrigger("job", "jobGroup", "t", "g", IntervalUnit.SECOND, 1, START, END),
            MyTriggerUtils.newSimpleCountTrigger("job", "jobGroup", "t", "g", IntervalUnit.SECOND, 1, 2, START, END),
            MyTriggerUtils.newCronTrigger("job", "jobGroup", "t", "g", "0 0 12 * * ?", START, END)};
        for (Trigger trigger : bound) {
            assertEquals(JobKey.jobKey("job", "jobGroup"), trigger.getJobKey());
            assertEquals(START, trigger.getStartTime());
            assertEquals(END, trigger.getEndTime());
        }
        Trigger[] unbound = {
            MyTriggerUtils.newSimpleTrigger("t", "g", IntervalUnit.SECOND, 1),
            MyTriggerUtils.newSimpleCountTrigger("t", "g", IntervalUnit.SECOND, 1, 2),
            MyTriggerUtils.newCronTrigger("t", "g", "0 0 12 * * ?")};
        for (Trigger trigger : unbound) {
            // Unbound triggers get a job key only when they are scheduled together with a job.
            assertNull(trigger.getJobKey());
            assertNull(trigger.getEndTime());
        }
    }

    @Test
    public void cronTriggerKeepsItsExpressionAndRejectsAMalformedOne() throws Exception {
        CronTrigger trigger = MyTriggerUtils.newCronTrigger("t", "g", "0 0/5 * * * ?");
        assertEquals("0 0/5 * * * ?", trigger.getCronExpression());
        // The malformed expression must raise an unchecked exception rather than return null.
        try {
            MyTriggerUtils.newCronTrigger("t", "g", "not a cron expression");
            throw new AssertionError("malformed expression accepted");
        } catch (RuntimeException expected) {
            // Quartz's unchecked parse error
        }
    }

    @Test
    public void blankOrMissingInputGivesNull() throws Exception {
        // A group made only of whitespace counts as blank.
        assertNull(MyTriggerUtils.newSimpleTrigger("t", " ", IntervalUnit.SECOND, 1));
        assertNull(MyTriggerUtils.newSimpleTrigger("", "g", IntervalUnit.SECOND, 1));
        assertNull(MyTriggerUtils.newSimpleTrigger("t", "g", null, 1));
        // A null count yields null.
        assertNull(MyTriggerUtils.newSimpleCountTrigger("t", "g", IntervalUnit.SECOND, 1, null));
        assertNull(MyTriggerUtils.newCronTrigger("t", "g", " "));
        assertNull(MyTriggerUtils.newCronTrigger(null, "g", "0 0 12 * * ?"));
    }

    @Test
    public void setData2TriggerAddsEntriesUnlessTriggerOrMapIsNull() throws Exception {
        Trigger trigger = MyTriggerUtils.newSimpleTrigger("t", "g", IntervalUnit.SECOND, 1);
        // Returns true, and the entry becomes readable through the trigger's own data map.
        assertTrue(MyTriggerUtils.setData2Trigger(trigger, Collections.singletonMap("key", "value")));
        assertEquals("value", trigger.getJobDataMap().getString("key"));
        // A null map or a null trigger returns false and changes nothing.
        assertFalse(MyTriggerUtils.setData2Trigger(trigger, null));
        assertFalse(MyTriggerUtils.setData2Trigger(null, Collections.singletonMap("key", "value")));
    }
}
