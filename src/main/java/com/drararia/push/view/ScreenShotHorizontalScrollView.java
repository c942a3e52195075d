package com.drararia.push.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The strip of screenshots on the detail page.
 */
public class ScreenShotHorizontalScrollView extends HorizontalScrollView {

    public ScreenShotHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
