/*
 * Mirrors one promo entry of the JSON. Gson fills the fields by name, so each must match its JSON
 * key.
 */
package com.fenvidex.crossword.big.core.data;

/**
 * One entry of the promo list, as parsed by Gson; colours are strings like "0xff336699".
 */
public class Promo {
    public String title;
    public String image;
    public String target;
    public String colour1;
    public String colour2;
    public String colour3;
    public boolean promote;
    public String banner;
    public String bannertarget;
}
