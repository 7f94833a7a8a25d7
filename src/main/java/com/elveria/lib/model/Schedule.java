/*
 * Plain holder of an id, start and end doubles, and an int state.
 */
package com.elveria.lib.model;

public class Schedule {
    public String id;
    public double started_at;
    public double ended_at;
    public int state;

}
