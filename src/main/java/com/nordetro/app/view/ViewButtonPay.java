/*
 * Draws a pay button whose height and insets scale with the host activity's screen height.
 * onMeasure fixes the height and padding, and onDraw paints a white rounded card with a black
 * outline, an optional icon chosen by the type from setButtonType, and a slanted four-sided tab
 * along the right edge. The tab uses the default accent color, switches to the alternate accent
 * for types 1 and 2, and turns grey, like the card, when the view is disabled. getContext() must
 * be a BaseActivity, because both callbacks cast it to read screenHeight().
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nordetro.app.BaseActivity;
import com.nordetro.app.R;

public class ViewButtonPay extends LinearLayout{
    /**
     * Selects the icon and the tab color. 0 draws no icon, 1 and 2 draw a small centred icon, and
     * 3 to 7 draw a full-height icon; any other value draws no icon.
     */
    private int buttonType = 0;
    public ViewButtonPay(final Context context) {
        super( context );
    }

    public ViewButtonPay(final Context context, final AttributeSet attrs) {
        super( context, attrs );
    }
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = ((BaseActivity)getContext()).screenHeight();
        // The height is 330/4000 of the screen height, whatever the parent offered. For example, a
        // 2000 px screen gives 165 px. The width stays as the superclass measured it.
        height = (int) (((height/4000.0f)*330.0f));
        setMeasuredDimension(getMeasuredWidth(), height);
        int paddingRight = (int) ((((BaseActivity)getContext()).screenHeight()/4000.0f)*40);
        setBackgroundColor(Color.TRANSPARENT);
        // A left padding of a fifth of the width keeps children clear of the icon area. The right
        // padding of 40/4000 screen height (20 px at 2000) keeps them clear of the tab.
        setPadding( getMeasuredWidth()/5, 0, paddingRight, 0 );

    }

    public void setButtonType(int buttonType){
        // The new type only shows on the next draw, because this setter does not request one
        // itself.
        this.buttonType = buttonType;
    }

    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        int screenHeight = ((BaseActivity)getContext()).screenHeight();
        int cl = (Color.parseColor("#b2cb39"));
        if(buttonType==1 || buttonType ==2){
            cl = (Color.parseColor("#FF7300"));
        }

        if(!isEnabled()){
            cl = (Color.parseColor("#cccccc"));
        }

        // The card inset is 45/4000 of the screen height, which is 22 px on a 2000 px screen.
        int space = (int) ((screenHeight/4000.0f)*45);



        // The corner radius is two fifths of the canvas height less the inset, so at height 165
        // with inset 22 it is 66 - 22 = 44.
        int roundValue2 = ((int) (((float)canvas.getHeight())/5*2))-space;
        int cl2 = (Color.parseColor("#ffffff"));

        if(!isEnabled()){
            cl2 = (Color.parseColor("#cccccc"));
        }

        RectF rectF = new RectF((float) space, (float) space, canvas.getWidth() - (float)space, canvas.getHeight() - (float) space);
        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The fill pass and the outline pass share this stroke width of 10/4000 screen height.
        rectPaint.setStrokeWidth((int) ((screenHeight/4000.0f)*10));
        rectPaint.setAntiAlias(true);
        rectPaint.setDither(true);
        rectPaint.setFilterBitmap(true);
        rectPaint.setColor(cl2);
        canvas.drawRoundRect(rectF,roundValue2,roundValue2, rectPaint);

        // The same rect and paint are reused with STROKE style to outline the card in black over
        // the fill.
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF,roundValue2,roundValue2, rectPaint);

        if(buttonType>0){
            // wd is the full height, and wd2 is three fifths of it for the small icons. lt centres
            // the small icon: at height 165, wd2 = 33*3 = 99 and lt = (165 - 99)/2 = 33.
            int wd = canvas.getHeight();
            int wd2 = (canvas.getHeight()/5)*3;
            int lt = (wd -( (wd/5)*3))/2;
            if(buttonType==1){
                Bitmap icon = BitmapController.getCrop(getContext(), R.drawable.icon_pay_ad, wd2, wd2);
                canvas.drawBitmap(icon, lt, lt, null);
                // The bitmap is recycled right after drawing and is requested again on every draw.
                icon.recycle();
            }else
            if(buttonType==2){
                Bitmap icon = BitmapController.getCrop(getContext(), R.drawable.icon_facebook, wd2, wd2);
                canvas.drawBitmap(icon, lt, lt, null);
                icon.recycle();
            }else
            if(buttonType==3){
                // Pack types 3 to 7 draw a square as tall as the view at the top-left corner.
                Bitmap icon = BitmapController.getCrop(getContext(), R.drawable.icon_pay_pack1, wd, wd);
                canvas.drawBitmap(icon, 0, 0, null);
                icon.recycle();
            }else
            if(buttonType==4){
                Bitmap icon = BitmapController.getCrop(getContext(), R.drawable.icon_pay_pack2, wd, wd);
                canvas.drawBitmap(icon, 0, 0, null);
                icon.recycle();
            }else
            if(buttonType==5){
                Bitmap icon = BitmapController.getCrop(getContext(), R.drawable.icon_pay_pack3, wd, wd);
                canvas.drawBitmap(icon, 0, 0, null);
                icon.recycle();
            }else
            if(buttonType==6){
                Bitmap icon = BitmapController.getCrop(getContext(), R.drawable.icon_pay_pack4, wd, wd);
                canvas.drawBitmap(icon, 0, 0, null);
                icon.recycle();
            }else
            if(buttonType==7){
                Bitmap icon = BitmapController.getCrop(getContext(), R.drawable.icon_pay_pack5, wd, wd);
                canvas.drawBitmap(icon, 0, 0, null);
                icon.recycle();
            }
        }


        int space2 = (int) ((screenHeight/4000.0f)*10);
        Paint paint = new Paint();
        paint.setStrokeWidth(space2);
        paint.setColor(cl);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        // At a 2000 px screen (factor 0.5), with width W and height H, the corners are
        // a=(W-260,20), b=(W-20,5), c=(W-25,H-5) and d=(W-235,H-10). The top edge is 240 px wide
        // and the bottom 210 px, so the tab leans.
        int xa = canvas.getWidth()-((int) ((screenHeight/4000.0f)*520));
        int xb = canvas.getWidth()-((int) ((screenHeight/4000.0f)*40));
        int xc = canvas.getWidth()-((int) ((screenHeight/4000.0f)*50));
        int xd = canvas.getWidth()-((int) ((screenHeight/4000.0f)*470));
        int ya = (int) ((screenHeight/4000.0f)*40);
        int yb = (int) ((screenHeight/4000.0f)*10);
        int yc = canvas.getHeight()-(int) ((screenHeight/4000.0f)*10);
        int yd = canvas.getHeight()-((int) ((screenHeight/4000.0f)*20));
        Point a = new Point(xa, ya);
        Point b = new Point(xb, yb);
        Point c = new Point(xc, yc);
        Point d = new Point(xd, yd);
        Path path = new Path();

        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(a.x, a.y);
        path.lineTo(b.x, b.y);
        path.lineTo(c.x, c.y);
        path.lineTo(d.x, d.y);
        path.lineTo(a.x, a.y);
        path.close();

        canvas.drawPath(path, paint);

        // The same path is stroked in black over its fill to outline the tab.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }
}
