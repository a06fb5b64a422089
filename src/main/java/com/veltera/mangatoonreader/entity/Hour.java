package com.veltera.mangatoonreader.entity;

/**
 * A time of day for the daily update job.
 */
public class Hour {
    private int hour;
    private int minute;

    public Hour(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
