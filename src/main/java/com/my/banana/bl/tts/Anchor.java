/*
 * Wraps one anchor's parsed details from the anchor list and gives read access to them.
 */
package com.my.banana.bl.tts;

import com.my.banana.bl.bizinterface.model.AnchorDetail;

public class Anchor {
    private final AnchorDetail detail;

    public Anchor(AnchorDetail detail) {
        this.detail = detail;
    }

    public AnchorDetail getDetail() {
        return detail;
    }
}
