/*
 * Holds the store details prefix that MarketIdParser strips from market links.
 */
package com.bd.top.apps.internet.speed.meter;

public class MarketUrl {

    static String prefix = "market://details?id=";

    public MarketUrl() {
    }
}
