// Stand-in for the meteor view library (not served by the registries): an ImageView that shows
// the meteor image loaded into it.
package com.hoanganhtuan95ptit.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MeteorView extends ImageView {
    public MeteorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
