/*
 * Pattern for typing in progress: it accepts any prefix of 25261 followed by up to seven digits,
 * e.g. 2526 or 252611234, while REGEXP_FINAL_VALIDATE requires all twelve digits.
 */
package com.selretia.hormuudapp.core.core.filter;

import com.jallania.corelib.utils.RegExpValidator;

public class EVCNumberFilter extends RegExpValidator {

    public static String REGEXP_FINAL_VALIDATE = "(25261[0-9]{7})";

    public EVCNumberFilter() {
        super("((?=2)(" +
                "25261[0-9]{0,7}|" +
                "25261|" +
                "2526|" +
                "252|" +
                "25|" +
                "2" +
                "))");
    }
}
