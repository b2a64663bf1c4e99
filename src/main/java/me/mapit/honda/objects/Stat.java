package me.mapit.honda.objects;

/**
 * Sent as the weekly statistics request (containerId, begin and end as "yyyy-MM-dd") and received
 * as one day's statistic (day as "yyyy-MM-dd'T'HH:mm:ss", dayDist in metres).
 */
public class Stat {

    private String containerId;
    private String begin;
    private String end;
    private String day;
    private double dayDist;

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getDay() {
        return day;
    }

    public double getDayDist() {
        return dayDist;
    }
}
