package com.bravatix.weatheralarm.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages near the centre shrink, fade slightly and tilt, and pages beyond one width away are
 * hidden.
 */
public class MainPageTransformer implements ViewPager.PageTransformer {
    private float mRot;
    private static final float MIN_SCALE = 0.65f;
    private static final float MAX_ROT = -30.f; //rotation in degrees at the page edge
    private static final float MIN_ALPHA = 0.8f;


    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 1) {
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                // Rotation grows linearly with distance. Position 1 tilts -30 degrees and position
                // -1 tilts +30.
                mRot = (MAX_ROT * position);
                // Pulls the shrunk page back toward the centre to close part of the gap that
                // scaling leaves.
                view.setTranslationX(horzMargin - vertMargin / 2);
                view.setRotation(mRot);
            } else {
                mRot = (MAX_ROT * position);
                view.setTranslationX(-horzMargin + vertMargin / 2);
                view.setRotation(mRot);
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Maps scale 0.65..1 onto alpha 0.8..1. A scale of 0.8 gives 0.8 + 0.15/0.35*0.2,
            // which is about 0.886.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) /
                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }


}
