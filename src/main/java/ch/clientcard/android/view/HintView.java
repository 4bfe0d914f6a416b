/*
 * Paints the overlay colour over the whole view except one circle. setPosition and setRadius store
 * that circle and request a redraw, and onDraw rebuilds a single path from them each time.
 */
package ch.clientcard.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import ch.clientcard.android.R;

/**
 * Dims everything but a clear circle around the view an intro step points at. Clickable, so
 * taps on the overlay reach its listener.
 */
public class HintView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mX;
    private int mY;
    private int mRadius;

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.hint_overlay));
        setClickable(true);
    }

    public void setPosition(int x, int y) {
        mX = x;
        mY = y;
        invalidate();
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without reset, each frame would add its shapes to the previous frame's path.
        mPath.reset();
        // With even-odd fill, points inside both the rectangle and the circle stay unpainted. With
        // the default radius of 0, the whole view is dimmed.
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mPath.addCircle(mX, mY, mRadius, Path.Direction.CW);
        canvas.drawPath(mPath, mPaint);
    }
}
