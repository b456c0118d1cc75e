/*
 * Gives an ImageView a pulse: the view is brought to the front and scaled about its centre from 90
 * to 100 percent, inside an AnimationSet that does not share interpolators.
 */
package com.cyrerel.speed;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class ImagePulser {

	private ImageView view;
	
	public void pulse(ImageView target) {
		view = target;
		
		view.bringToFront();
		
		
		// The pivot uses the view's current size, so a view not yet laid out pivots at 0,0; the
		// zero duration makes the scale jump at once.
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, view.getWidth()/2, view.getHeight()/2);
		scale.setDuration(0);
		scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				view.bringToFront();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(scale);
		view.startAnimation(set);		
	}
	
}
