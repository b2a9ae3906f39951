/*
 * Builds a centered horizontal bar from the buttonbar layout holding a skip button and a next
 * button. Each button is shown only when its title attribute is set in XML. The constructor reads
 * both titles from one styled attribute array and hides any button without a title. If neither
 * title is set, it hides the whole bar. The getters look the buttons up by id on each call, so
 * they work only after the layout has been inflated.
 */
package com.velronex;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velronex.TrueSuiteMobile.R;
import com.velronex.TrueSuiteMobile.ResourceIds;

public class ButtonBar extends LinearLayout {
    public ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Setup the custom layout.
        LayoutInflater.from(context).inflate(R.layout.buttonbar, this, true);

        // Configure child views based on the supplied attributes.
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.attributeIds, 0, 0);
        // Counts the titled buttons; it stays 0 when both attributes are absent, which hides the
        // bar below.
        int numVisibleButtons = 0;

        // Index 0: skip button title
        String skipTitle = attributes.getString(0);

        if (skipTitle != null) {
            getSkipButton().setText(skipTitle);
            ++numVisibleButtons;
        } else {
            getSkipButton().setVisibility(GONE);
        }

        // Index 1: next button title
        String nextTitle = attributes.getString(1);

        if (nextTitle != null) {
            getNextButton().setText(nextTitle);
            ++numVisibleButtons;
        } else {
            getNextButton().setVisibility(GONE);
        }

        // Recycled only after both reads, since the array must not be read once it is recycled.
        attributes.recycle();

        if (numVisibleButtons == 0) {
            setVisibility(GONE);
        }

        setWeightSum(1f);
    }

    public final Button getSkipButton() {
        return (Button) findViewById(R.id.skip_button);
    }

    public final Button getNextButton() {
        return (Button) findViewById(R.id.next_button);
    }
}
