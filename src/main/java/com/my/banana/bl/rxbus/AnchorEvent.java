package com.my.banana.bl.rxbus;

/** The event posted on the "refresh" tag; action says what happened. */
public class AnchorEvent {
    public String action;
    public int type;
    public int index;
    public String path;
    public Object data;

    public AnchorEvent(String action) {
        this.action = action;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
