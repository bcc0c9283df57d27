package com.my.banana.bl.bizinterface.model;

import java.util.List;

/** The anchor categories shown as tabs: name, type code and tag. */
public class AnchorTypes {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String name;
        private String type;
        private String tag;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getTag() {
            return tag;
        }
    }
}
