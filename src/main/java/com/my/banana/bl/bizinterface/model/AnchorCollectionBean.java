/*
 * Data holder for one collected anchor: id, name and type, each with a getter and a setter.
 */
package com.my.banana.bl.bizinterface.model;

/** A collected anchor as stored in the database. */
public class AnchorCollectionBean {
    private String anchorId;
    private String name;
    private String type;

    public String getAnchorId() { return anchorId; }
    public void setAnchorId(String anchorId) { this.anchorId = anchorId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
