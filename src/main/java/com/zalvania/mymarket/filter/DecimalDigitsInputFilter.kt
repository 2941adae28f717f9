package com.zalvania.mymarket.filter

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets through only edits that leave a plain decimal number with at most digitsBefore digits
 * before the point and digitsAfter after it; (5, 2) accepts "12345.67" and rejects "123456".
 */
class DecimalDigitsInputFilter(digitsBefore: Int, digitsAfter: Int) : InputFilter {

    private val mPattern = Regex("[0-9]{0,$digitsBefore}(\\.[0-9]{0,$digitsAfter})?")

    override fun filter(source: CharSequence, start: Int, end: Int,
                        dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        // null keeps the edit as typed; "" drops it.
        return if (mPattern.matches(result)) null else ""
    }
}
