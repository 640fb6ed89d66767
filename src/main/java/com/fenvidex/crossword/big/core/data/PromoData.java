/*
 * Mirrors the JSON promo payload. getBannerPromo picks which entry, if any, feeds the banner.
 */
package com.fenvidex.crossword.big.core.data;

import java.util.ArrayList;

/**
 * The promo list as parsed by Gson: its version, the delay in milliseconds before the next fetch,
 * and the entries.
 */
public class PromoData {
    public int version;
    public long refetchDelay;
    public ArrayList<Promo> list;

    /**
     * The last promoted entry, as PromoManager.cacheResponse keeps it, or null when none is promoted.
     */
    public Promo getBannerPromo() {
        Promo banner = null;
        if (list != null) {
            // Later promoted entries overwrite earlier ones. For example, with A (promoted), B, C
            // (promoted), C is returned. A null list gives null.
            for (Promo promo : list) {
                if (promo.promote) {
                    banner = promo;
                }
            }
        }
        return banner;
    }
}
