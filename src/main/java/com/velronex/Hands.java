/*
 * Custom RelativeLayout that centers its content and inflates the hands layout into itself when
 * created from XML with attributes.
 */
package com.velronex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.velronex.TrueSuiteMobile.R;

public class Hands extends RelativeLayout {
    public Hands(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER);

        // Setup the custom layout.
        LayoutInflater.from(context).inflate(R.layout.hands, this, true);
    }
}
