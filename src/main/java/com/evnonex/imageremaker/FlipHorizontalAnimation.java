package com.evnonex.imageremaker;

import android.view.View;

/**
 * FlipVerticalAnimation about the vertical centre line: the view ends mirrored left to right.
 */
public class FlipHorizontalAnimation extends FlipVerticalAnimation {

    public FlipHorizontalAnimation(View fromView, View toView) {
        super(fromView, toView, false);
    }
}
