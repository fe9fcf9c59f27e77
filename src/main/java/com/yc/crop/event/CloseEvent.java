package com.yc.crop.event;

/**
 * Posted on EventBus after a save; a screen that subscribes closes when the flag is its own.
 */
public class CloseEvent {
    public String flag;

    public CloseEvent(String flag) {
        this.flag = flag;
    }
}
