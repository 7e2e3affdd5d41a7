/*
 * In-place geometry helpers on RectF and Rect: scaling about the center, rotating a rectangle's
 * position about a pivot, and stacking one rectangle's height below another.
 */
package app.galtevex.cn.lansong.util;

import android.graphics.Rect;
import android.graphics.RectF;

public class  RectUtil {
    public static void scaleRect(RectF rect, float  scale) { //expand a rectangular scope of the width and height
        float w = rect.width();
        float h = rect.height();
        // Half the size change goes to each side, keeping the center fixed. Scale 2 on width 100
        // gives dw 50, so the width becomes 200; a scale below 1 shrinks the rectangle.
        float dw = (scale * w - w) / 2F;
        float dh = (scale * h - h) / 2F;
        rect.left -= dw;
        rect.top -= dh;
        rect.right += dw;
        rect.bottom += dh;
    }

    public static void rotateRect(RectF rect, float centerx,float  centery,float degree){
        float xo=rect.centerX();
        float yo=rect.centerY();
        float  cos= (float) Math.cos(Math.toRadians(degree));
        float  sin= (float) Math.sin(Math.toRadians(degree));
        float  dx=xo-centerx;
        float  dy=yo-centery;


         xo= centerx +dx*cos - dy*sin ;
         yo= centery+dx*sin+dy*cos ;

        // Only the center moves; width and height stay the same. For example, center (10,0), pivot
        // (0,0) and 90 degrees give a new center (0,10), an offset of (-10,10).
        rect.offset(xo - rect.centerX(), yo-rect.centerY());
    }

    /**
     *  rect1 and rect2 vertical connection
     * @param rect1 rectangle that is extended
     * @param rect2 rectangle appended below rect1
     * @param space gap between the two rectangles
     */
    public static void rectAddV(RectF rect1,RectF  rect2,int  space){
        if(rect1==null  || rect2 ==null){
            return;
        }

        float   left=rect1.left;
        float   top=rect1.top;
        float   right=rect1.right;
        float   bottom=rect1.bottom;
        // The width becomes the larger of the two. For example, rect1 (0,0,100,50) with rect2 120
        // wide and 30 high and space 10 becomes (0,0,120,90).
        if(rect1.width()<=rect2.width()){
            right=left+rect2.width();
        }

        bottom+=(space+rect2.height());

        rect1.set(left,top,right,bottom);
    }

    public static void rectAddV(Rect rect1,Rect rect2,int  space,int minH){
        if(rect1==null  || rect2 ==null){
            return;
        }

        int   left=rect1.left;
        int   top=rect1.top;
        int   right=rect1.right;
        int   bottom=rect1.bottom;
        if(rect1.width()<=rect2.width()){
            right=left+rect2.width();
        }

        // rect2 counts as at least minH tall, so a short or empty rect2 still adds minH plus
        // space.
        bottom+=(space+ Math.max(rect2.height(),minH));

        rect1.set(left,top,right,bottom);
    }
}
