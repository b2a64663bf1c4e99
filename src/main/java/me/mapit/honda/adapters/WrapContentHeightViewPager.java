/*
 * ViewPager that takes its height from its first child when the parent does not fix the height.
 * onMeasure lets ViewPager measure itself, re-measures child 0 with the pager's own specs and
 * passes that child's height through measureHeight, keeping the width ViewPager chose.
 */
package me.mapit.honda.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View firstChild = getChildAt(0);

        if (firstChild != null) {
            // Measured with the pager's own specs, so the child's height reflects the space
            // offered to the pager.
            firstChild.measure(widthMeasureSpec, heightMeasureSpec);
        }

        int height = measureHeight(heightMeasureSpec, firstChild);
        int width = getMeasuredWidth();

        setMeasuredDimension(width, height);

    }

    /**
     * EXACTLY returns the given size; otherwise the child's height is used, capped by the limit
     * under AT_MOST. AT_MOST 500 with a 620 child gives 500, UNSPECIFIED gives 620, and no child
     * gives 0.
     */
    private int measureHeight(int measureSpec, View firstChild) {

        int height = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            height = specSize;
        } else {

            if (firstChild != null) {
                height = firstChild.getMeasuredHeight();
            }

            if (specMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, specSize);
            }

        }

        return height;

    }



}
