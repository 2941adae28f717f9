/* Stand-in for PinView (com.chaos.view, not served here): the field the OTP is typed into, an AppCompatEditText. */
package com.chaos.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PinView extends AppCompatEditText {
    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
