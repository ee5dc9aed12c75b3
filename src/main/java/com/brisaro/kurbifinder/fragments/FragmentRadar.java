/*
 * Shows a radar screen that follows one selected beacon, chosen by the static major and minor, by
 * moving a beacon image and stretching the radar area as its distance changes. onCreateView builds
 * the views through init, starts the phone signal animation, records the radar area's height after
 * layout and starts a timer. Each second the timer copies the device list from the service in
 * ActivityRegisteredSensor. When the selected beacon is both stored and seen, changeState picks a
 * distance band, updates the labels and calls scaleView and moveImageView on the UI thread. The
 * from, to and fromYValue fields carry the last scale and position from tick to tick, so each
 * animation starts where the previous one left off.
 */
package com.brisaro.kurbifinder.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisaro.kurbifinder.activity.ActivityRegisteredSensor;
import com.brisaro.kurbifinder.model.Device;
import com.brisaro.kurbifinder.util.CustomDrawableView;
import com.brisaro.kurbifinder.util.SensorDatabase;
import com.brisaro.smartfinder.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentRadar extends Fragment {

	private RelativeLayout rootRelativewLayout,radarRelativewLayout;
	private TextView textRadarUzaklik,textmax,textmin;
	private ImageView imagePhone;


	/**
	 * Offsets for the beacon image's move. init sets both X values to the same number, so the
	 * image only moves vertically; fromYValue keeps the last target Y so the next move starts from
	 * it.
	 */
	float fromXValue = 0.0f;
	float fromYValue = 0.0f;
	float toXValue = 0.0f;
	float toYValue = 0.0f;
	/**
	 * from is the vertical scale last started on the radar area and to is the target for the
	 * current band; scaleView copies to into from only when it actually starts an animation.
	 */
	float from = 1f, to = 0f;
	
	
	public FragmentRadar() {
	}

	private SensorDatabase database;
	private Timer timer;
	private List<Device> sensors;
	private CustomDrawableView imgBeacon;
	private int displayWidth,displayHeight;
	private int beaconLayoutHeight;
	private Device mydevice;
	private double distance;
	/**
	 * Identify the beacon this screen follows. They are read in init and on every timer tick and
	 * are not assigned in this class, so they must be set before the view is created.
	 */
	public static int major;
	public static int minor;
	
	private RelativeLayout.LayoutParams params;
	/**
	 * Ekran özellkilerimin oluşturulduğu metod.
	 * @param vi
	 */
	public void init(View vi){
		
		rootRelativewLayout = (RelativeLayout)vi.findViewById(R.id.rootRelativewLayout);
		textRadarUzaklik = (TextView)vi.findViewById(R.id.textRadarUzaklik); 
		imagePhone = (ImageView)vi.findViewById(R.id.imagePhone);
		radarRelativewLayout = (RelativeLayout)vi.findViewById(R.id.radarRelativewLayout);
		textmax = (TextView)vi.findViewById(R.id.textmax);
		textmin = (TextView)vi.findViewById(R.id.textmin);
		
		database = new SensorDatabase(getActivity());
		// mydevice is null when the pair is not in the database, and beaconControl then adds no
		// beacon image.
		mydevice = database.getDevice(major, minor);
		sensors = new ArrayList<Device>();
		
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		displayWidth = display.getWidth();
		// displayHeight leaves out the 180-pixel phone image and is the span that changeState maps
		// a band's distance onto.
		displayHeight = display.getHeight()-phoneImageHeight;
		// beaconImageWidth is a constant 128, so it is already set here even though it is declared
		// later. With a display width of 1080 this gives 1080/4 - 128/4 = 270 - 32 = 238.
		fromXValue = (displayWidth/4)-(beaconImageWidth/4);
		toXValue = (displayWidth/4)-(beaconImageWidth/4);
		Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Bariol_Bold.otf");
		textRadarUzaklik.setTypeface(type);
		textmax.setTypeface(type);
		textmin.setTypeface(type);

		beaconControl();
	}
	
	/**
	 * ekran geçişlerinde 1 kere çalışır.
	 */
	public void phoneAnimation(){
		// Frames of 100, 500 and 300 ms loop because one-shot is off, giving a 900 ms cycle.
		AnimationDrawable frameAnimation = new AnimationDrawable();
		// Add the frames to the animation
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.phone_with_signal_1), 100);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.phone_with_signal_2), 500);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.phone_with_signal_3), 300);
		frameAnimation.setOneShot(false);
		imagePhone.setBackgroundDrawable(frameAnimation);
		// Start the animation
		frameAnimation.start();
	}

	private final int beaconImageWidth = 128,beaconImageHeight = 128;
	private final int phoneImageHeight = 180;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_radar, container,false);
		
		init(rootView);
		phoneAnimation();
		
		// The radar area's height is only known after layout, so a one-time listener reads it;
		// until then beaconLayoutHeight is 0, and any positive distance gives a negative Y target
		// that changeState clamps to 0.
		ViewTreeObserver vto = radarRelativewLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				beaconLayoutHeight = radarRelativewLayout.getHeight();	
				ViewTreeObserver obs = rootRelativewLayout.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
			}
		});

		// Called after init so the database, list and views exist when the first tick runs 250 ms
		// later.
		start();
		
		return rootView;
	}


	/**
	 * Sensor Service'den gelen Sensor listesini alması için belirldiğimiz
	 * periyot.
	 */
	private void start() {
		// TimerTask runs on the timer's background thread, which is why every view change below is
		// posted to the UI thread.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (ActivityRegisteredSensor.service != null) {

					sensors.clear();
					sensors.addAll(ActivityRegisteredSensor.service.getDevices());
					List<Device> registered = database.getAllDevice();
					
					if (registered != null) {
						// flag stays true unless the selected major/minor is both stored in the
						// database and among the devices the service has seen. While it stays
						// true, the 11–30 m band is shown with the radar's last distance.
						boolean flag = true;
						for (Device d : registered) {
							// A match needs the pair to be stored, seen by the service and equal
							// to the selected pair; if the service lists the same pair twice,
							// changeState runs once per copy.
							for(int i=0;i<sensors.size();i++){
								if (d.getMajor() == sensors.get(i).getMajor() && d.getMinor() == sensors.get(i).getMinor()) 
									if ( major==d.getMajor() && minor==d.getMinor()) {
									flag = false;
	
									// Exceptions thrown while posting the update are dropped here,
									// so an uncaught exception cannot end the timer's thread.
									try { 
										changeState(sensors.get(i));
									} catch (Exception e) {

									}
								}
							}
						}
						//liste boş ise uzaklıktan fırlatılmıştır.
						if(flag){
							try{
								// Views and animators belong to the UI thread, as in changeState.
								getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
								//siyah
								textColorChangeAnimation();
								
								textmin.setText("11m");
								textmax.setText("30m ~");
								
								if(distance>30) distance=30;
								
								toYValue = (float)(beaconLayoutHeight - (displayHeight/30)*distance);
								to = 1f;
			
								if (from != to){
									scaleView(radarRelativewLayout, from, to);
								}
								}
								});
							}catch(Exception e){}
						}
					}
				}
			}
		}, 250, 1000);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the refresh started in onCreateView; a new view starts its own.
		timer.cancel();
	}

	/**
	 * Her bir sensor değerine göre durum değiştirmeyi sağlar.Yaklaşıp uzaklaşmalarda text ve Huni renk,şeffaflık değişimleri.
	 * @param device Device
	 */
	private void changeState(final Device device) {
		
		// The device is captured as final, so the UI runnable reads this device object even after
		// the next tick clears and refills sensors.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			@SuppressLint("DefaultLocale")
			public void run() {
				
				// Formatting with the default locale can give "2,50 m"; the replace turns it into
				// "2.50 m".
				String txt = String.format("%.2f m", device.getDistance()).replace(",", ".");
				textRadarUzaklik.setText(txt);
				
				Drawable d = getResources().getDrawable(R.drawable.background_pastel);
				radarRelativewLayout.setBackgroundDrawable(d);	

				// Kept in the field so the timer's not-seen branch can reuse the last reading.
				distance = device.getDistance();
				// Bands are half-open, and each divides displayHeight by its upper limit, so
				// nearer bands give each metre more pixels and a larger vertical scale: 22, 11, 5,
				// 2, then 1. Zero, negative and 11 m or more fall to the last band.
				if (distance > 0 && distance<1){
					
					//siyah
					textColorChangeAnimation();
					
					textmin.setText("0m");
					textmax.setText("1m");
					
					toYValue = (float)(beaconLayoutHeight - (displayHeight/1)*distance);
					to = 22f;

					if (from != to){
						scaleView(radarRelativewLayout, from, to);	
					}
						
				}else if(distance >= 1 && distance <3){
					
					//siyah
					textColorChangeAnimation();
					
					textmin.setText("1m");
					textmax.setText("3m");
					
					// Worked case: with displayHeight 1740 and beaconLayoutHeight 1500, a 2 m
					// reading gives 1740/3 = 580 (integer division), 580*2 = 1160 and 1500 - 1160
					// = 340.
					toYValue = (float)(beaconLayoutHeight - (displayHeight/3)*distance);
					to = 11f;

					if (from != to){
						scaleView(radarRelativewLayout, from, to);							
					}

				}else if(distance >= 3 && distance <6){
					
					
					//siyah
					textColorChangeAnimation();

					textmin.setText("3m");
					textmax.setText("6m");
					
					toYValue = (float)(beaconLayoutHeight - (displayHeight/6)*distance);
					to = 5f;

					if (from != to){
						scaleView(radarRelativewLayout, from, to);
					}
						
				}else if(distance >= 6 && distance <11){
					

					//siyah
					textColorChangeAnimation();

					textmin.setText("6m");
					textmax.setText("11m");
					
					toYValue = (float)(beaconLayoutHeight - (displayHeight/11)*distance);
					to = 2f;

					if (from != to){
						scaleView(radarRelativewLayout, from, to);
					}	
				}else{
					//siyah

					textColorChangeAnimation();
					
					textmin.setText("11m");
					textmax.setText("30m ~");
					
					if(distance>30) distance=30;

					toYValue = (float)(beaconLayoutHeight - (displayHeight/30)*distance);
					to = 1f;

					if (from != to){
						scaleView(radarRelativewLayout, from, to);
					}
				}

				// A large distance can make the target negative; it is clamped to 0.
				if(toYValue<0) toYValue=0;
				
				Log.d("beacon_pin",""+displayWidth+"x"+displayHeight+" -> fromXValue:"+fromXValue+" - toXValue:"+toXValue+" | fromYValue:"+fromYValue+" - toYValue:"+toYValue);
				moveImageView((int)fromXValue,(int) toXValue, (int)fromYValue,(int) toYValue);
				// Storing the rounded target makes the next move's start offset equal to this
				// move's end offset.
				fromYValue = (int)toYValue;
				
			}
		});
	}

	public void beaconControl() {
		if(mydevice!=null){
			// Looks up the drawable whose resource name is stored in the device record.
			int imageRes = getActivity().getResources().getIdentifier(mydevice.getImage(), "drawable", getActivity().getPackageName());
			imgBeacon = new CustomDrawableView(getActivity(),getActivity().getResources().getDrawable(imageRes),(int)fromXValue,(int)fromYValue,"beacon");
			rootRelativewLayout.addView(imgBeacon);
		}
	}

	private boolean isScaleFinish = true;
	/**
	 * Mevcut görünümü dikeyde animasyonla ölçekler.
	 * @param v
	 * @param startScale
	 * @param endScale
	 */
	public void scaleView(View v, float startScale, float endScale) {
		// Scales only Y, pivoting on the view's bottom-right corner, so the area stretches upward
		// from its bottom edge.
		Animation anim = new ScaleAnimation(1f, 1f, 
		startScale, endScale,
		Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
		// fillAfter keeps the end scale after the 3-second run, so the next animation must start
		// from that scale, which from supplies.
		anim.setFillAfter(true);
		anim.setDuration(3000);
		
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isScaleFinish = true;
			}
		});

		// While an animation runs, requests are ignored and from stays unchanged, so the next tick
		// with a different target retries from the last started scale.
		if(isScaleFinish){
			Log.d("scale","x : "+startScale+" - y : "+endScale);
			isScaleFinish = false;
			v.startAnimation(anim);	
			from = to;
		}
		
	}
	

	
	/**
	 * Text rengini animasyonla beyazdan siyaha geçirir.
	 */
	private void textColorChangeAnimation(){

    	Integer colorFrom,colorTo;
		// A new animator on each call restarts the white-to-black fade on every update, about once
		// a second, with the ValueAnimator default duration.
		colorFrom = getResources().getColor(R.color.white);
		colorTo = getResources().getColor(R.color.black);
		
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

		    @Override
		    public void onAnimationUpdate(ValueAnimator animator) {
		    	textRadarUzaklik.setTextColor(((Integer)animator.getAnimatedValue()).intValue());
		    }
		});

		colorAnimation.start();
		
	}


	/**
	 * beacon imageViewinin yerini değiştirmeyi sağlayan animation methodu.
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 */
	public void moveImageView(int fromX,int toX,int fromY,int toY) {
		// The translation is not kept after its 1-second run; its values are absolute pixel
		// offsets from the image's layout position, and because the X start and end are equal only
		// Y changes.
		AnimationSet replaceAnimation = new AnimationSet(false);
		replaceAnimation.setFillAfter(false);
		TranslateAnimation trans = new TranslateAnimation(
				Animation.ABSOLUTE, fromX,
				Animation.ABSOLUTE, toX,
				Animation.ABSOLUTE, fromY,
				Animation.ABSOLUTE, toY);
		trans.setDuration(1000);
		replaceAnimation.addAnimation(trans);
		imgBeacon.startAnimation(replaceAnimation);
		Log.d("beacon","fromX:"+fromX+" - toX:"+toX+" | fromY:"+fromY+" - toY:"+toY);
		
	}

}
