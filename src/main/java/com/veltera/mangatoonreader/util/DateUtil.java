package com.veltera.mangatoonreader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Parses a date written as yyyy-MM-dd (e.g. "2019-05-31"), at midnight local time. Returns
     * null when the text doesn't parse.
     */
    public static Date stringToDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
