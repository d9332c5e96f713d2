/*
 * A FrameLayout that first measures as usual. Then, in fit mode with a positive ratio, it measures
 * again with exact sizes cut down to that ratio. setAspectRatio and setResizeMode request a new
 * layout so onMeasure runs with the new values. Until a ratio is set, videoAspectRatio is 0 and
 * the first measurement stands.
 */
package com.welrivia.messenger.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Sizes its content to a width-to-height ratio; RESIZE_MODE_FIT keeps the whole content inside.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    public static final int RESIZE_MODE_FIT = 0;

    private float videoAspectRatio;
    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    /** A content turned by 90 or 270 degrees shows with width and height swapped. */
    public void setAspectRatio(float widthHeightRatio, int unappliedRotationDegrees) {
        // For example, 16:9 (about 1.78) turned by 90 degrees becomes 0.5625.
        float ratio = unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270 ? 1 / widthHeightRatio : widthHeightRatio;
        if (videoAspectRatio != ratio) {
            videoAspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (resizeMode != RESIZE_MODE_FIT || videoAspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        // In a 1080x1920 area, a ratio of 1.78 is wider than 0.5625, so height becomes 1080 / 1.78
        // = 607 after truncation. A narrower ratio keeps the height and cuts the width instead.
        if (videoAspectRatio > (float) width / height) {
            height = (int) (width / videoAspectRatio);
        } else {
            width = (int) (height * videoAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
