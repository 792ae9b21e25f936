/*
 * Shared request codes, the SQLite database and table names, the Bundle key carrying a clock's
 * number, and the column names for each clock's saved zone.
 */
package com.galsalix.vaba2004.talkingclock;

public final class Constants {

    public static final int request4Location = 4;

    public static final int request4Camera = 8;

    public static final String andmebaasi_nimi = "tsoon.db";
    public static final String tab_nimi = "tsoonid";

    /**
     * The Bundle key for the clock number.
     */
    public static final String kella_number = "kella_nr";
    /**
     * Must match the column names created in SqlAbistaja.onCreate.
     */
    public static final String fieldTsoon = "aja_tsoon";
    public static final String fieldPosition = "tsooni_koht";
}
