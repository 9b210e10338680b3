/*
 * Serializable request for work on a channel: date, time, number of hours and a description. It
 * has only the default constructor, so every field is filled through its setter.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;

public class ConsumerRequire implements Serializable {
	private static final long serialVersionUID = 14L;

	String channelid;
    /**
     * Date and time are separate, unparsed Strings, so nothing ties them to a real moment.
     */
    String workdate;
    String worktime;
    /**
     * A double, so fractional hours such as 1.5 can be stored. It starts at 0.0.
     */
    double workhours;
    String workcontent;

    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public String getWorkdate() {
        return workdate;
    }

    public void setWorkdate(String workdate) {
        this.workdate = workdate;
    }

    public String getWorktime() {
        return worktime;
    }

    public void setWorktime(String worktime) {
        this.worktime = worktime;
    }

    public double getWorkhours() {
        return workhours;
    }

    public void setWorkhours(double workhours) {
        this.workhours = workhours;
    }

    public String getWorkcontent() {
        return workcontent;
    }

    public void setWorkcontent(String workcontent) {
        this.workcontent = workcontent;
    }
}
