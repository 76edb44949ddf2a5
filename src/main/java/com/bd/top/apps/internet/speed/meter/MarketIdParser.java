/*
 * Removes the store details prefix from a market link, leaving the package id, and keeps the
 * result.
 */
package com.bd.top.apps.internet.speed.meter;

public class MarketIdParser {

    static MarketUrl marketUrl;
    static String packageId;

    public static String extractPackageId(String marketLink) {
        packageId = marketLink.replace(marketUrl.prefix, "");
        return packageId;
    }

}
