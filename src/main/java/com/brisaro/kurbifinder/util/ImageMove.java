/*
 * A View holding a drawable placed at a given point at its minimum size. moveXY slides the whole
 * view with a translate animation.
 */
package com.brisaro.kurbifinder.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class ImageMove extends View
{

	private Paint paint = new Paint();
	private Drawable drawable;
	private Context context;

	public ImageMove(Context context, Drawable mydrawable, int x, int y)
	{
		super(context);
		this.context = context;
		this.drawable = mydrawable;
		drawable.setBounds(x, y, x + drawable.getMinimumWidth(), y
				+ drawable.getMinimumHeight());
	}

	public void moveXY(int miliTime, int initialX,int lastX, int initialY,int lastY)
	{
		AnimationSet replaceAnimation = new AnimationSet(false);
		// With fill-after off, the view jumps back to where it started when the animation ends,
		// because view animations never change its layout position.
		replaceAnimation.setFillAfter(false);
		// ABSOLUTE values are pixel offsets from the view's own position. For example, moveXY(500,
		// 0, 100, 0, 0) slides it 100 px right over half a second.
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, initialX, Animation.ABSOLUTE, lastX, Animation.ABSOLUTE, initialY, Animation.ABSOLUTE, lastY);

		anim.setDuration(miliTime);
		replaceAnimation.addAnimation(anim);
		this.startAnimation(replaceAnimation);
	}
}
