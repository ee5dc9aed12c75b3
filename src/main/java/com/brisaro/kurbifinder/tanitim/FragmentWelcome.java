/*
 * Builds an animated intro page. The whole layout fades in while the main image and the text slide
 * in with a translate animation. When the fade ends, two hidden images appear and start their own
 * animations, and a looping three-frame phone drawable starts on the first image's background. The
 * phoneAnimation field links the two stages: onCreateView's fade listener fills and starts it, and
 * imageAnimationListener stops it when an image animation ends.
 */
package com.brisaro.kurbifinder.tanitim;

import android.app.Fragment;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisaro.smartfinder.R;

public class FragmentWelcome extends Fragment {

	private RelativeLayout lin_lay;
	private AnimationDrawable phoneAnimation;

    /**
     * Attached to both image animations, so whichever finishes first stops the frame loop; the
     * second stop() call has nothing left to stop.
     */
    private Animation.AnimationListener imageAnimationListener = new Animation.AnimationListener()
    {
    	@Override
		public void onAnimationStart(Animation animation) { }
    	@Override
		public void onAnimationRepeat(Animation animation) { }
    	@Override
		public void onAnimationEnd(Animation animation)
    	{
    		phoneAnimation.stop();
    	}
    };
    
    /**
     * The text is stored under the key "page" in the argument Bundle, which the framework keeps
     * when it recreates the fragment.
     */
    public static FragmentWelcome newInstance(String text) 
    {

        FragmentWelcome f = new FragmentWelcome();
        Bundle b = new Bundle();
        b.putString("page", text);

        f.setArguments(b);

        return f;
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Typeface type;
		View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);

		final ImageView img1 = (ImageView) rootView.findViewById(R.id.img1);
		// Both images stay hidden until the fade-in ends, then the fade listener shows them.
		img1.setVisibility(View.GONE);
    	final ImageView img2 = (ImageView) rootView.findViewById(R.id.img2);
    	img2.setVisibility(View.GONE);
		final ImageView iv = (ImageView) rootView.findViewById(R.id.imageView1);
		final TextView text = (TextView) rootView.findViewById(R.id.textTanitim);
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
		anim.reset();
		lin_lay = (RelativeLayout) rootView.findViewById(R.id.lin_lay);
		lin_lay.clearAnimation();
		lin_lay.startAnimation(anim);
		// Created empty here so both listeners refer to the same object; its frames are added only
		// when the fade ends.
		phoneAnimation = new AnimationDrawable();//animasyonu belirliyoruz
		anim.setAnimationListener(new Animation.AnimationListener() 
	    {
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation)
			{
				img1.setVisibility(View.VISIBLE);
				img2.setVisibility(View.VISIBLE);
				Animation img1_Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.img1_animation);
		        Animation img2_Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.img2_animation);

		        img1_Anim.setAnimationListener(imageAnimationListener);
		        img2_Anim.setAnimationListener(imageAnimationListener);

		        img1.startAnimation(img1_Anim);
		        img2.startAnimation(img2_Anim);

				phoneAnimation.addFrame(getResources().getDrawable(R.drawable.phone_with_signal_1),100 );//resmi sürelerle belirliyoruz
				phoneAnimation.addFrame(getResources().getDrawable(R.drawable.phone_with_signal_2),500 );
				phoneAnimation.addFrame(getResources().getDrawable(R.drawable.phone_with_signal_3),300 );

				// One cycle lasts 100 + 500 + 300 = 900 ms and repeats until
				// imageAnimationListener calls stop().
				phoneAnimation.setOneShot(false);//animasyonun tekrarlanıp tekrarlanmayacagı
				img1.setBackgroundDrawable(phoneAnimation);
				phoneAnimation.start();
			}
	    });
		

		type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Bariol_Bold.otf");
		text.setTypeface(type);
		// The same Animation instance is started on both iv and text, so they move together with
		// shared timing.
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate);
		anim.reset();
		iv.clearAnimation();
		iv.startAnimation(anim);
		text.clearAnimation();
		text.startAnimation(anim);
			
		return rootView;
	}
}
