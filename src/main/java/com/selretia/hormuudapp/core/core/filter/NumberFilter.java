/*
 * Pattern for typing in progress with a leading plus: it accepts +, +2 through +25261 and then up
 * to seven more digits, e.g. +2526112, while REGEXP_FINAL_VALIDATE requires exactly seven.
 */
package com.selretia.hormuudapp.core.core.filter;

import com.jallania.corelib.utils.RegExpValidator;

public class NumberFilter extends RegExpValidator {

    public static String REGEXP_FINAL_VALIDATE = "(\\+25261[0-9]{7})";

    public NumberFilter() {
        super("((?=\\+)(" +
                "\\+25261[0-9]{0,7}|" +
                "\\+25261|" +
                "\\+2526|" +
                "\\+252|" +
                "\\+25|" +
                "\\+2|" +
                "\\+" +
                "))");
    }
}
