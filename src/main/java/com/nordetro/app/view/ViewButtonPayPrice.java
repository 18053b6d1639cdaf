/*
 * Adds nothing to TextView: all three constructors pass straight to the superclass, so the class
 * behaves exactly like a TextView under its own type name.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ViewButtonPayPrice extends TextView{


    public ViewButtonPayPrice(final Context context) {
        super( context );
    }

    public ViewButtonPayPrice(final Context context, final AttributeSet attrs) {
        super( context, attrs );
    }

    public ViewButtonPayPrice(final Context context, final AttributeSet attrs, final int defStyle) {
        super( context, attrs, defStyle );
    }

}
