/*
 * Adds no behaviour of its own; it only passes the XML inflation constructor to DialogPreference.
 */
package com.alnoro.eortologio;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class ColorPreference extends DialogPreference {

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
