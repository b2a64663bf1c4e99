/*
 * Draws an animated half-circle gauge: a gray upper half-disc, a red wedge swept clockwise from
 * the left edge, and a white inner half-disc that turns both into a ring, with white spokes
 * cutting the ring and the percentage printed at the centre. Both updateValue and setNewValue
 * clamp the input to 0–100, map it to 0–180 degrees (×1.8), then build and start a ValueAnimator.
 * Each animation frame calls invalidate, and onDraw reads the animator's current value as the red
 * sweep, so the animator field is what links the setters to drawing.
 */
package me.mapit.honda.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import me.mapit.honda.R;

public class CustomChartCanvas extends View{

    private Paint _paintChartGray = new Paint();
    private Paint _paintChartRed = new Paint();
    private Paint _paintChartWhite = new Paint();
    private Paint _paintChartWhiteLines = new Paint();
    private Paint _paintChartText = new Paint();
    private Path _path = new Path();
    /**
     * Target sweep of the red arc in degrees, 0 to 180; updateValue starts its next animation from
     * here, not from the angle currently drawn.
     */
    private float _kmRevisionAngle = 0;
    /**
     * Kept unclamped for the text, so 130 prints "130%" while the arc stops at 180 degrees.
     */
    private float _percentage = 0;
    /**
     * Side of the square the gauge fits in, recomputed in every onDraw as the smaller of the
     * view's width and height.
     */
    private float width,height;
    /**
     * onDraw takes the sweep from this animator's current value; each setter replaces it with a
     * new one.
     */
    private ValueAnimator animation = ValueAnimator.ofFloat(0, 0);

    public float get_kmRevisionAngle() {
        return _kmRevisionAngle;
    }

    public CustomChartCanvas(Context context) {
        super(context);
        init(null, 0);
    }

    public CustomChartCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomChartCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle)
    {
        _paintChartGray.setColor(getContext().getResources().getColor(R.color.colorGrayLight2));
        _paintChartGray.setAntiAlias(true);
        _paintChartRed.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        _paintChartRed.setAntiAlias(true);
        _paintChartWhite.setColor(Color.WHITE);
        _paintChartWhite.setAntiAlias(true);
        _paintChartWhiteLines.setColor(Color.WHITE);
        _paintChartWhiteLines.setAntiAlias(true);
        _paintChartWhiteLines.setStrokeWidth(3);
        _paintChartWhiteLines.setStyle(Paint.Style.STROKE);
        _paintChartText.setColor(Color.BLACK);
        _paintChartText.setAntiAlias(true);
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        _paintChartText.setTextSize(textSize);
        _paintChartText.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Sweeps from the last target to the new one over 500 ms: after 50 (90 degrees), calling with
     * 75 sweeps 90 to 135 degrees. A call made mid-animation restarts from the previous target,
     * not from where the arc was drawn.
     */
    public void updateValue(float value){
        float angleStart = _kmRevisionAngle;
        _percentage = value;

        if(value > 100) {
            value = 100;
        }else if(value < 0) {
            value = 0;
        }
        animation = ValueAnimator.ofFloat(angleStart, value * 1.8f);
        _kmRevisionAngle = value * 1.8f;
        animation.setDuration(500);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                invalidate();
            }
        });
        animation.start();
    }

    /**
     * Unlike updateValue, always grows from 0 over 1500 ms; 40 sweeps 0 to 72 degrees.
     */
    public void setNewValue(float value){
        _percentage = value;
        if(value > 100) {
            value = 100;
        }else if(value < 0) {
            value = 0;
        }
        _kmRevisionAngle = value * 1.8f;
        animation = ValueAnimator.ofFloat(0, _kmRevisionAngle);
        animation.setDuration(1500);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                invalidate();
            }
        });
        animation.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        if(width > height)
        {
            width = height;
        }
        else if(height > width)
        {
            height = width;
        }
        // Centres the square horizontally and drops the arc's box by a quarter side. For a 400×300
        // view: side 300, l = 50, r = 350, t = 75, so the arc's flat edge lies at y 225. For a
        // 300×400 view: l = 0, t = 50 + 75 = 125.
        float r = getWidth();
        float t = height/4;
        float b = (getHeight());
        float l = 0;
        if(getWidth() != width)
        {
            l = (getWidth() - width)/2;
            r = getWidth() - l;
        }
        if(getHeight() != height)
        {
            t = (getHeight() - height)/2 + height/4;
            b = getHeight();
        }
        RectF rect1 = new RectF(l, t, r, t + height);
        RectF rect2 = new RectF(l, t, r, t + height);
        // Inset by a quarter side on every edge, so the white half-disc leaves a ring a quarter
        // side thick.
        RectF rect3 = new RectF(l + width/4, t + width/4 ,r - width/4, t + height - width/4 +1);
        // Order matters: gray background, then red from 9 o'clock by the animated angle, then
        // white covering the middle of both.
        canvas.drawArc(rect1, -180, 180, true, _paintChartGray);
        canvas.drawArc(rect2, -180, (Float) animation.getAnimatedValue(), true, _paintChartRed);
        canvas.drawArc(rect3, -180, 180, true, _paintChartWhite);
        float centerX = l + width / 2;
        float centerY = t + height / 2;
        float centerRadius = width / 2;
        // Spokes every 5 degrees out to the outer radius cut the ring into segments; i = 72
        // repeats the i = 0 spoke.
        for(double i = 0; i <= 72; i+= 1) {
            double angle = 2 * Math.PI * i / 72.0;
            float toX = (float) (centerX + centerRadius * Math.cos(angle));
            float toY = (float) (centerY + centerRadius * Math.sin(angle));
            canvas.drawLine(centerX, centerY, toX, toY, _paintChartWhiteLines);
        }
        Rect bounds = new Rect();
        canvas.getClipBounds(bounds);
        // The int cast truncates, so 42.9 shows as "42%".
        String percentageText = (int)_percentage + "%";
        // bounds is overwritten with the text's measured box; half its width is taken off the
        // centre, and the baseline sits on the arc's flat edge.
        _paintChartText.getTextBounds(percentageText, 0, percentageText.length(), bounds);
        canvas.drawText(percentageText, centerX - bounds.width()/2.0f, centerY, _paintChartText);
        canvas.drawPath(_path, _paintChartGray);
        canvas.drawPath(_path, _paintChartRed);
        canvas.drawPath(_path, _paintChartWhite);
        canvas.drawPath(_path, _paintChartWhiteLines);
        canvas.drawPath(_path, _paintChartText);
    }
}
