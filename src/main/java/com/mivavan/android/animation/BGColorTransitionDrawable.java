package com.mivavan.android.animation;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Background that fades from the first colour layer to the second. Cross-fading is on, so the
 * first layer fades out while the second fades in; without it the first would stay drawn under a
 * transparent second layer.
 */
public class BGColorTransitionDrawable extends TransitionDrawable {

    public BGColorTransitionDrawable(Drawable[] layers) {
        super(layers);
        setCrossFadeEnabled(true);
    }
}
