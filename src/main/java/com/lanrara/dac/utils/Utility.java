package com.lanrara.dac.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats the pickers' values the way SetEventTimeFragment shows its defaults.
 */
public class Utility {

    /**
     * "24-12-2026" gives "24 Dec 2026".
     */
    public static String formatFullDate(String date) throws ParseException {
        return new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("dd-MM-yyyy").parse(date));
    }

    /**
     * "6:30 PM" gives "06:30 PM". The marker is read in English, as the caller writes it.
     */
    public static String formatTime(String time) throws ParseException {
        return new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(time));
    }
}
