/*
 * Holds the identity, text, timing, cursor, selection and scoring fields shared by quests. The
 * class declares no method besides toString, so subclasses and same-package code read and write
 * the fields directly.
 */
package com.fenvidex.crossword.big.core;

/**
 * Base for quests. selectedX and selectedY start at -1 rather than 0; toString lists only
 * identity, text, timing and play fields.
 */
abstract class Quest {
    int type;

    private int id;
    private String name;
    private String category;
    private String description;

    public int cursorColumn;

    public int cursorRow;
    private long  createdTime;
    private long  keepTime;

    protected String subtitle = "";
    String sourceName="";
    protected String notes ="";
    private String startText ="";
    private String endText ="";

    private int plays=0;
    public int starCount=0;
    public int errorCount=0;
    public int selectedX=-1;
    public int selectedY=-1;

    public int playState=0;


    /**
     * Appends each field as " name = value", so the result starts with a space and null text
     * fields print as "null".
     */
    public String toString(){
        String result="";

        result += " id = "+id;
        result += " name = "+name;
        result += " type = "+type;
        result += " category = "+category;
        result += " desc = "+ description;
        result+= " playState = "+this.playState;
        result += " createdTime = "+createdTime;
        result += " keepTime = "+keepTime;
        result += " startText = "+startText;
        result += " endText = "+endText;
        result += " plays = "+plays;
        return result;
    }
}
