package com.my.banana.bl.bizinterface.model;

import java.util.List;

/** A coupon (price off, end_time in epoch seconds); the server's answer lists them in coupo. */
public class CouponInfos {
    public String price;
    public String end_time;
    public List<CouponInfos> coupo;

    /** Usable while its end time has not passed. */
    public boolean getAvailable() {
        return end_time != null && !end_time.isEmpty() && Long.parseLong(end_time) > System.currentTimeMillis() / 1000;
    }
}
