/*
 * Draws a play button as a tall rounded card. An accent rounded rectangle fills the view, and a
 * light inner card inset slightly over it turns white while a finger is down. A right-pointing
 * accent triangle sits centred horizontally near the top. onTouchEvent keeps the pressed flag and
 * requests redraws, onDraw reads the flag, and both callbacks need a BaseActivity context for
 * screenHeight().
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.nordetro.app.BaseActivity;

public class ViewButtonPlay extends LinearLayout{

    /**
     * This flag is true from ACTION_DOWN until the next up, move or cancel event, and only onDraw
     * reads it.
     */
    boolean isDown = false;
    public ViewButtonPlay(final Context context) {
        super( context );
    }

    public ViewButtonPlay(final Context context, final AttributeSet attrs) {
        super( context, attrs );
    }
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = ((BaseActivity)getContext()).screenHeight();
        // The height is 700/4000 of the screen height, for example 350 px on a 2000 px screen. The
        // width stays as the superclass measured it.
        height = (int) (((height/4000.0f)*700.0f));
        setMeasuredDimension(getMeasuredWidth(), height);

        setBackgroundColor(Color.TRANSPARENT);
        int paddingBottom = (int) ((((BaseActivity)getContext()).screenHeight()/4000.0f)*50);
        setPadding( 0, 0, 0, paddingBottom );
    }


    public void onDraw(final Canvas canvas) {



        int screenHeight = ((BaseActivity)getContext()).screenHeight();
        int cl = (Color.parseColor("#FF7300"));

        // The corner radii come from 290/4000 of the screen height rather than from this view's
        // height. At 2000 px, _tr = 145 and the outer radius _space = 58.
        int _tr = (int) ((screenHeight/4000.0f)*290);
        int _space = (int) (_tr/5.0f*2);


        RectF rectF = new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
        Paint rectPaint = new Paint();

        rectPaint.setAntiAlias(true);
        rectPaint.setDither(true);
        rectPaint.setFilterBitmap(true);
        rectPaint.setColor(cl);
        canvas.drawRoundRect(rectF,_space,_space, rectPaint);


        int space = (int) ((screenHeight/4000.0f)*8);



        // The inset is 8/4000 of the screen height, so at 2000 px it is 4 and the inner radius is
        // 58 - 4 = 54.
        int roundValue2 = ((int) (_tr/5.0f*2))-space;
        int cl2 = (Color.parseColor("#ECECEC"));

        if(isDown){
            cl2 = (Color.parseColor("#ffffff"));
        }


        rectF = new RectF((float) space, (float) space, canvas.getWidth() - (float)space, canvas.getHeight() - (float) space);
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setDither(true);
        rectPaint.setFilterBitmap(true);
        rectPaint.setColor(cl2);
        canvas.drawRoundRect(rectF,roundValue2,roundValue2, rectPaint);


        // This stroke width is a fixed 4 px and does not scale with the screen.
        int space2 = 4;
        Paint paint = new Paint();
        paint.setStrokeWidth(space2);
        paint.setColor(cl);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        // At a 2000 px screen the corners are a=(W/2-60,25), b=(W/2+60,125) and c=(W/2-60,225).
        // This gives a vertical left edge with the tip at mid-height on the right.
        int xa = canvas.getWidth()/2-((int) ((screenHeight/4000.0f)*120));
        int xb = canvas.getWidth()/2+((int) ((screenHeight/4000.0f)*120));
        int xc = canvas.getWidth()/2-((int)((screenHeight/4000.0f)*120));
        int ya = (int) ((screenHeight/4000.0f)*50);
        int yb = (int) ((screenHeight/4000.0f)*250);
        int yc = (int) ((screenHeight/4000.0f)*450);
        Point a = new Point(xa, ya);
        Point b = new Point(xb, yb);
        Point c = new Point(xc, yc);
        Path path = new Path();

        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(a.x, a.y);
        path.lineTo(b.x, b.y);
        path.lineTo(c.x, c.y);
        path.lineTo(a.x, a.y);
        path.close();

        canvas.drawPath(path, paint);




        // The superclass draws last, so anything it paints lands over the shapes.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent  event) {
        // Any move clears the pressed look, even a small drag inside the view. Returning super's
        // result leaves click handling to the framework.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isDown = false;
            invalidate();
        }else
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isDown = true;
            invalidate();
        }

        return super.onTouchEvent(event);

    }
}
