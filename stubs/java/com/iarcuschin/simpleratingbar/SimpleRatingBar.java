// Stand-in for SimpleRatingBar (not served here), written for this project.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A small star rating bar for layouts, drawn by the platform's RatingBar.
 */
public class SimpleRatingBar extends RatingBar {

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
    }
}
