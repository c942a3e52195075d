package com.drararia.push.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * One screenshot in the strip; a tap on it opens the screenshots full size.
 */
public class ScreenShotsImageView extends ImageView {

    public ScreenShotsImageView(Context context) {
        super(context);
    }
}
