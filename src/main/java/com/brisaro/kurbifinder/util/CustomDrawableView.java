/*
 * Wraps one Drawable in a custom View and paints it in onDraw. The constructor used decides where
 * it lands.
 */
package com.brisaro.kurbifinder.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * onDraw paints only the drawable, at the bounds set by the five-argument constructor (the
 * three-argument one keeps the drawable's own bounds).
 */
public class CustomDrawableView extends View
{
  
  private Paint paint;
  
  private String myText;
  
  private Drawable drawable;
  
  private Context context;
  
  private int x1;
  private int y1;

  public CustomDrawableView(Context context, Drawable mydrawable,
  String text)
  {
    super(context);
    myText = text;
  
    paint = new Paint();
    this.context = context;
    this.drawable = mydrawable;
  }

  public CustomDrawableView(Context context, Drawable mydrawable,
      int x, int y, String text)
  {
    super(context);
    myText = text;
    x1 = x;
    y1 = y;
    paint = new Paint();
    this.context = context;
    this.drawable = mydrawable;
    // Bounds use the drawable's minimum size. For example, x=10, y=20 with a 40x30 drawable gives
    // bounds (10,20)-(50,50), measured from the view's top-left corner.
    drawable.setBounds(x, y, x + drawable.getMinimumWidth(), y
        + drawable.getMinimumHeight());
  }
  
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    drawable.draw(canvas);
  }
}
