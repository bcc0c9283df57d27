package com.my.banana.bl.bizinterface.model;

/** A recording: its server file (resulturl) and, once downloaded, its name in the works dir. */
public class RealInfo {
    public String id;
    public String title;
    public String resulturl;
    public String mp3worksName;
}
