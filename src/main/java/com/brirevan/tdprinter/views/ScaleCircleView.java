/*
 * Scale selector that paints four circles labelled 0.1, 1, 10 and 100, evenly spaced along a
 * horizontal (orientation 0) or vertical (orientation 1) axis and joined by gray segments.
 * Geometry comes from the width and height passed to the constructor, not from measurement: radius
 * and centers are computed once, and onDraw repaints from selectedIndex. A touch-down inside a
 * circle's square bounds updates selectedIndex and currentScale and then always notifies the
 * listener, while setScaleViewIndex applies the same index-to-scale mapping from code.
 */
package com.brirevan.tdprinter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brirevan.tdprinter.R;

public class ScaleCircleView extends View {

    private float viewWidth;
    private float viewHeight;
    /**
     * One fifth of the view's cross-axis size, set once in the constructor.
     */
    private int radius; // 小圆圈半径

    private float circle1X;  // 圆圈1
    private float circle1Y;

    private float circle2X;  // 圆圈2
    private float circle2Y;

    private float circle3X;  //圆圈3
    private float circle3Y;

    private float circle4X;  //圆圈4
    private float circle4Y;

    //圆圈边框宽度
    private float ringWidth;

    //标识符
    int selectedIndex;

    //当前缩放
    private float currentScale;
    // 画笔
    Paint paint = null;

    //设置缩放比例变化回调借口
    private OnScaleChangeListener listener;

    //设置水平还是垂直
    private int orientation;



    //自定义一个缩放比例接口
    public interface OnScaleChangeListener {
        /**
         * position is the selected circle index 0 to 3 and currentScale its scale; onTouchEvent
         * decides when it fires.
         */
        void onScaleChanged(int position, float currentScale);
    }

    public float getCurrentScale() {
        return currentScale;
    }

    /**
     * width and height are fixed here and drive all geometry, so a later resize does not move the
     * circles. An orientation other than 0 or 1 leaves radius and every center at 0.
     */
    public ScaleCircleView(Context context, int width, int height, int position, OnScaleChangeListener listener,int orientation) {
        super(context);
        ringWidth =5;
        viewWidth = width;
        viewHeight = height;
        setScaleViewIndex(position);
        this.orientation = orientation;
        if(orientation == 0){
            // For a horizontal 800x100 view the radius is 100/5 = 20.
            radius = height/5;
        }else if(orientation == 1){
            radius = width/5;
        }
        this.listener = listener;

        layoutCircles(this.orientation);

    }
    //调整圆圈和尺子布局
    private void layoutCircles(int orientation){

        // Horizontal centers sit in the middle of each quarter of the width: for width 800 they
        // are 100, 300, 500 and 700, all at y = height/2.
        if(orientation == 0){
            circle1X = viewWidth/8;
            circle1Y = viewHeight/2;

            // viewWidth/8 plus viewWidth/4 equals 3/8 of the width, the middle of the second
            // quarter.
            circle2X = circle1X+viewWidth/4;
            circle2Y = circle1Y;

            circle3X = 5*viewWidth/8;
            circle3Y = circle1Y;

            circle4X = 7*viewWidth/8;
            circle4Y = circle1Y;

        }else if(orientation == 1){
            // The vertical case mirrors the horizontal one down the height, with every center at x
            // = width/2.
            circle1X = viewWidth/2;
            circle1Y = viewHeight/8;

            circle2X = circle1X;
            circle2Y = viewHeight/8+viewHeight/4;

            circle3X = circle1X;
            circle3Y = 5*viewHeight/8;

            circle4X = circle1X;
            circle4Y = 7*viewHeight/8;
        }

    }


    //画尺子
    private void drawRuler(Canvas canvas, Paint paint) {
        // Receives the paint after drawCircles has used it, so color and stroke width are set
        // again here.
        int orientation = this.orientation;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2.0f);
        if(orientation == 0){
            // Segments run edge to edge between neighbours: with the 800x100 example they span 120
            // to 280, 320 to 480 and 520 to 680.
            canvas.drawLine(circle1X+radius,circle1Y,circle2X-radius,circle2Y,paint);
            canvas.drawLine(circle2X+radius,circle2Y,circle3X-radius,circle3Y,paint);
            canvas.drawLine(circle3X+radius,circle3Y,circle4X-radius,circle4Y,paint);
        }else{
            // Vertical segments likewise start one radius below a center and stop one radius above
            // the next.
            canvas.drawLine(circle1X,circle1Y+radius,circle2X,circle2Y-radius,paint);
            canvas.drawLine(circle2X,circle2Y+radius,circle3X,circle3Y-radius,paint);
            canvas.drawLine(circle3X,circle3Y+radius,circle4X,circle4Y-radius,paint);

        }

        // The mm captions are drawn only in the horizontal layout, two radii below each center.
        if(this.orientation == 0){
            paint.setColor(getResources().getColor(R.color.circle_stroke));
            paint.setStrokeWidth(1.0f);
            // Caption height is two thirds of the radius, the same size the circle labels use.
            paint.setTextSize(radius/1.5f);
            canvas.drawText("mm",0,2,circle1X-0.75f*radius,circle1Y+2*radius,paint);
            canvas.drawText("mm",0,2,circle2X-0.75f*radius,circle2Y+2*radius,paint);
            canvas.drawText("mm",0,2,circle3X-0.75f*radius,circle3Y+2*radius,paint);
            canvas.drawText("mm",0,2,circle4X-0.75f*radius,circle4Y+2*radius,paint);

        }

    }


    //画四个小圆
    private void drawCircles(Canvas canvas,Paint paint,int position) {

        //选择第一个圆圈
        if(position == 0){
            // The selected circle is drawn as a stroke_color ring with its label in that color;
            // the others become solid text_normal discs with white labels.
            paint.setColor(getResources().getColor(R.color.stroke_color));
            paint.setStrokeWidth(ringWidth);
            paint.setTextSize(radius/1.5f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(circle1X, circle1Y, radius, paint);
            // Switching to FILL_AND_STROKE before the unselected circles is what makes them filled
            // discs.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(2.0f);
            // Each label's baseline is radius/4 below its center, and its x offset is tuned per
            // text, with 100 shifted farther left by radius/2.2.
            canvas.drawText("0.1",0,3,circle1X-radius/3.0f-ringWidth,circle1Y+radius/4,paint);

            paint.setColor(getResources().getColor(R.color.text_normal));
            canvas.drawCircle(circle2X, circle2Y, radius, paint);
            canvas.drawCircle(circle3X, circle3Y, radius, paint);
            canvas.drawCircle(circle4X, circle4Y, radius, paint);

            paint.setColor(Color.WHITE);
            canvas.drawText(" 1 ",0,3,circle2X-radius/3,circle2Y+radius/4,paint);
            canvas.drawText("1 0",0,3,circle3X-radius/3-ringWidth,circle3Y+radius/4,paint);
            canvas.drawText("100",0,3,circle4X-radius/2.2f-ringWidth,circle4Y+radius/4,paint);
        }
        //选择第二个圆圈
        if(position == 1){
            paint.setColor(getResources().getColor(R.color.stroke_color));
            paint.setStrokeWidth(ringWidth);
            paint.setTextSize(radius/1.5f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(circle2X, circle2Y, radius, paint);
            paint.setStrokeWidth(2.0f);
            canvas.drawText(" 1 ",0,3,circle2X-radius/3,circle2Y+radius/4,paint);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            paint.setColor(getResources().getColor(R.color.text_normal));
            canvas.drawCircle(circle1X, circle1Y, radius, paint);
            canvas.drawCircle(circle3X, circle3Y, radius, paint);
            canvas.drawCircle(circle4X, circle4Y, radius, paint);

            paint.setColor(Color.WHITE);
            canvas.drawText("0.1",0,3,circle1X-radius/3-ringWidth,circle1Y+radius/4,paint);
            canvas.drawText("1 0",0,3,circle3X-radius/3-ringWidth,circle3Y+radius/4,paint);
            canvas.drawText("100",0,3,circle4X-radius/2.2f-ringWidth,circle4Y+radius/4,paint);
        }

        //选择第三个圆圈
        if(position == 2){
            paint.setColor(getResources().getColor(R.color.stroke_color));
            paint.setStrokeWidth(ringWidth);
            paint.setTextSize(radius/1.5f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(circle3X, circle3Y, radius, paint);
            paint.setStrokeWidth(2.0f);
            canvas.drawText("1 0",0,3,circle3X-radius/3-ringWidth,circle3Y+radius/4,paint);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            paint.setColor(getResources().getColor(R.color.text_normal));
            canvas.drawCircle(circle1X, circle1Y, radius, paint);
            canvas.drawCircle(circle2X, circle2Y, radius, paint);
            canvas.drawCircle(circle4X, circle4Y, radius, paint);

            paint.setColor(Color.WHITE);
            canvas.drawText("0.1",0,3,circle1X-radius/3-ringWidth,circle1Y+radius/4,paint);
            canvas.drawText(" 1 ",0,3,circle2X-radius/3,circle2Y+radius/4,paint);
            canvas.drawText("100",0,3,circle4X-radius/2.2f-ringWidth,circle4Y+radius/4,paint);
        }

        //选择第四个圆圈
        if(position == 3){
            paint.setColor(getResources().getColor(R.color.stroke_color));
            paint.setStrokeWidth(ringWidth);
            paint.setTextSize(radius/1.5f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(circle4X, circle4Y, radius, paint);
            paint.setStrokeWidth(2.0f);
            canvas.drawText("100",0,3,circle4X-radius/2.2f-ringWidth,circle4Y+radius/4,paint);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            paint.setColor(getResources().getColor(R.color.text_normal));
            canvas.drawCircle(circle1X, circle1Y, radius, paint);
            canvas.drawCircle(circle2X, circle2Y, radius, paint);
            canvas.drawCircle(circle3X, circle3Y, radius, paint);

            paint.setColor(Color.WHITE);
            canvas.drawText("0.1",0,3,circle1X-radius/3-ringWidth,circle1Y+radius/4,paint);
            canvas.drawText(" 1 ",0,3,circle2X-radius/3,circle2Y+radius/4,paint);
            canvas.drawText("1 0",0,3,circle3X-radius/3-ringWidth,circle3Y+radius/4,paint);
        }



    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A fresh Paint each frame keeps color and style from the previous frame from carrying
        // over; circles are painted before the ruler segments.
        canvas.drawColor(Color.WHITE);
        paint = new Paint();
        paint.setAntiAlias(true); //设置抗锯齿
        //绘制圆
        drawCircles(canvas, paint, selectedIndex);

        //绘制尺子刻度
        drawRuler(canvas, paint);
    }


    /**
     * Only ACTION_DOWN is handled. Each hit test is a square of side 2*radius around a center, so
     * taps in a circle's corners also count; all four checks run, and the last match wins.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            float clickX = event.getX();
            float clickY = event.getY();

            //点击第1个圆圈时，缩放比例为0.1
            if (clickX > circle1X - radius && clickX < circle1X   + radius
                    && clickY > circle1Y - radius && clickY < circle1Y + radius) {
                Log.i("tag", "你点击了第1个圆形");

               // onDraw reads only selectedIndex, so currentScale can be set after invalidate and
               // is still current for the listener call below.
               selectedIndex=0;
               invalidate();
                currentScale = 0.1f;

            }

            //点击第2个圆圈时，缩放比例为1
            if (clickX > circle2X-radius  && clickX < circle2X+radius
                    && clickY > circle2Y - radius && clickY < circle2Y + radius) {
                Log.i("tag", "你点击了第2个圆形");
                selectedIndex=1;
                 invalidate();
                currentScale = 1;

            }

            //点击第3个圆圈时，缩放比例为10
            if (clickX > circle3X-radius && clickX < circle3X+radius
                    && clickY > circle3Y - radius && clickY < circle3Y+radius) {
                Log.i("tag", "你点击了第3个圆形");
                selectedIndex = 2;
                 invalidate();
                 currentScale = 10;

            }

            //点击第4个圆圈时，缩放比例为100
            if (clickX > circle4X - radius && clickX < circle4X  + radius
                    && clickY > circle4Y - radius && clickY < circle4Y + radius) {
                Log.i("tag", "你点击了第4个圆形");
                selectedIndex = 3;
                 invalidate();
                currentScale = 100;
            }

            // Fires on every touch-down, even one that misses all circles, in which case it
            // repeats the current selection; there is no null check, so the constructor must be
            // given a listener.
            listener.onScaleChanged(selectedIndex,currentScale);
        }

        // The superclass result decides whether the rest of the gesture is delivered; nothing in
        // this method depends on those later events.
        return super.onTouchEvent(event);
    }


    /**
     * Indices 0 to 3 select 0.1, 1, 10 or 100 and request a redraw; any other index leaves
     * selection and scale unchanged, and the listener is never called from here.
     */
    public void setScaleViewIndex(int index){
        switch (index){
            case 0:
                selectedIndex = index;
                invalidate();
                currentScale = 0.1f;
                break;
            case 1:
                selectedIndex = index;
                invalidate();
                currentScale = 1f;
                break;
            case 2:
                selectedIndex = index;
                invalidate();
                currentScale = 10;
                break;
            case 3:
                selectedIndex = index;
                invalidate();
                currentScale = 100;
                break;
            default:
                break;

        }
    }

}
