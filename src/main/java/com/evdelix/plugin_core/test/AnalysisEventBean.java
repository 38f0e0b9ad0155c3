package com.evdelix.plugin_core.test;

/**
 * 宿主打点事件
 */
public class AnalysisEventBean {

    private long create_time;
    private String event;

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
