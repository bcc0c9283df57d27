package com.my.banana.bl.db;

import android.content.Context;

import utilkit.storage.prefs.SpUtils;

/** The user's coins. They come only from payment, so the balance starts at 0. */
public class CoinDb {
    private final Context context;

    private CoinDb(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CoinDb getInstance(Context context) {
        return new CoinDb(context);
    }

    public int getCoinBalance() {
        return (int) SpUtils.get(context, "coin_balance", 0);
    }

    public void consume(int coins) {
        SpUtils.put(context, "coin_balance", getCoinBalance() - coins);
    }
}
