package com.lanrara.dac.utils;

import android.content.Context;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Glide transformation that crops a picture to the circle in its centre, for chat photos.
 */
public class CircleTransform extends CropCircleTransformation {

    public CircleTransform(Context context) {
        super(context);
    }
}
