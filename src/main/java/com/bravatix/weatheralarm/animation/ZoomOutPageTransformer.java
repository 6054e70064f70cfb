/*
 * Sets scale, translation and alpha for each ViewPager page from its position, where 0 is centred
 * and ±1 is one page width to either side.
 */
package com.bravatix.weatheralarm.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages leaving the centre shrink and fade; pages beyond one width away are hidden.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            // 已完全移出屏幕
            view.setAlpha(0);
        } else {
            // The scale falls linearly with distance but stops at MIN_SCALE. Position 0.1 gives
            // 0.9 and alpha 0.5 + 0.05/0.15 × 0.5 ≈ 0.67. Position 0.5 gives 0.85 and alpha 0.5.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // 缩小后向中间靠拢，减小页面间的空隙
            float horzMargin = view.getWidth() * (1 - scaleFactor) / 2;
            // For a page 1000 wide at position 0.1, horzMargin is 50, so the page to the right
            // shifts 50 left toward the centre.
            view.setTranslationX(position < 0 ? horzMargin : -horzMargin);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // 缩放比例从MIN_SCALE到1对应透明度从MIN_ALPHA到1
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
