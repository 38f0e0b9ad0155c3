/*
 * Holder for an event name and its creation time, filled only through setters and with no getters.
 */
package com.evdelix.plugin_core.test;

/**
 * 宿主打点事件
 */
public class AnalysisEventBean {

    private long create_time;
    private String event;

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
