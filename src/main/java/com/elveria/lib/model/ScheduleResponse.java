/*
 * Response wrapper carrying a list of Schedule rows in rows.
 */
package com.elveria.lib.model;

import java.util.ArrayList;

public class ScheduleResponse extends AbstractResponse {
    public ArrayList<Schedule> rows;
}
