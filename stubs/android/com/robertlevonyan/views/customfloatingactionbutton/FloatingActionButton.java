// Stand-in for the custom floating action button library class of this name, which is not served by Maven Central.
package com.robertlevonyan.views.customfloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/** A round action button; the app uses only View methods on it. */
public class FloatingActionButton extends AppCompatImageButton {
    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
