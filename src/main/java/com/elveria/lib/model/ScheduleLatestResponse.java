/*
 * Response wrapper carrying a single Schedule in sched.
 */
package com.elveria.lib.model;

public class ScheduleLatestResponse extends AbstractResponse {
    public Schedule sched;
}
