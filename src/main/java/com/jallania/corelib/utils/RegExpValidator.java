package com.jallania.corelib.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Edit text filter that rejects input not matching the given regular expression.
 * <pre>RegExpValidator mDigitsFilter = new RegExpValidator("[0-9]+");</pre>
 */
public class RegExpValidator implements InputFilter {

	private String mTemplate;
	
	// Regular Expression Template
	public RegExpValidator(String regExpTemplate) {
		mTemplate = regExpTemplate;
	}
	
	/**
	 * Builds the text the edit would produce and matches all of it against the template. For
	 * example, "12" plus a typed "a" gives "12a", which fails "[0-9]+".
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		String prevText = "";
		String nextText = "";
		
		// Pokud editText neni prazdny tak zkusim ho rozdelit na 2 casti
		// pred novym textem a za novym textem
		if (dest.toString().length() > 0) {
			prevText = dest.toString().substring(0, dstart);
			nextText = dest.toString().substring(dend);
		}

		// Vypoctu vysledek - spojeni existujiciho textu s novym
		String result = prevText + source.toString() + nextText;

		// Neprazdny content a neshoduje se s regexp sablonou
		if (!TextUtils.isEmpty(result) && !result.matches(mTemplate)) {
			// Ponecham puvodni nahrazovany text
			return dest.subSequence(dstart, dend);
		}
		
		// Null accepts the edit. Returning the replaced slice of dest keeps the old text. An edit
		// that leaves the field empty is always accepted.
		return null;
	}

}
