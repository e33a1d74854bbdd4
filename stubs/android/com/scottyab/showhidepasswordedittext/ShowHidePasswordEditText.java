// Stand-in for the show/hide password field library class of this name, which is not served by Maven Central.
package com.scottyab.showhidepasswordedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** A password field; the app only reads its text. */
public class ShowHidePasswordEditText extends AppCompatEditText {
    public ShowHidePasswordEditText(Context context) {
        super(context);
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
