/*
 * Pairs one anchor with its list of emotion samples. Only the url fields have setters, so callers
 * can put another URL in place after loading.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

/** An anchor (voice) and its emotion samples, as in assets/anchors.json. */
public class AnchorDetail {
    private AnchorBean anchor;
    private List<SampleBean> sample;

    public AnchorBean getAnchor() {
        return anchor;
    }

    public List<SampleBean> getSample() {
        return sample;
    }

    /**
     * One voice: its id, name, type codes, flags and prices.
     */
    public static class AnchorBean {
        private String id;
        private String name;
        /** Comma-separated type codes, e.g. "1,9". */
        private String type;
        private String character;
        private String issvip;
        private String tag;
        private String url;
        private String lg;
        private String issrt;
        /** Coins for each started 100 characters, now and before the discount. */
        private int price;
        /**
         * E.g. with price 2, a 250-character text starts three hundreds and costs 6 coins.
         */
        private int originalPrice;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getType() { return type; }
        public String getCharacter() { return character; }
        public String getIssvip() { return issvip; }
        public String getTag() { return tag; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getLg() { return lg; }
        public String getIssrt() { return issrt; }
        public int getPrice() { return price; }
        public int getOriginalPrice() { return originalPrice; }
    }

    /**
     * One sample of the anchor's voice: its name, clip URL, style and degree.
     */
    public static class SampleBean {
        private String name;
        private String url;
        private String style;
        private String degree;

        public String getName() { return name; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getStyle() { return style; }
        public String getDegree() { return degree; }
    }
}
