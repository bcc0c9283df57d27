package com.my.banana.bl.bizinterface.model;

/** One tool entry on the home screen; target is the screen it opens, if any. */
public class ToolsBean {
    private final int id;
    private final int icon;
    private final String name;
    private final Class<?> target;

    public ToolsBean(int id, int icon, String name, Class<?> target) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.target = target;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
