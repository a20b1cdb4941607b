package com.elrovo.api;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * An AnimationListener whose callbacks all do nothing. Subclasses override only the ones they need.
 */
public class SimpleAnimationListener implements AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
