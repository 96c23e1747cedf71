/*
 * Flips between two views in two 150 ms halves. The visible view turns edge-on, 0 to 90 degrees,
 * then is hidden, and the other view turns in from -90 to 0, for 300 ms in all.
 */
package com.mail.sendsafe.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/** Turns a row's avatar over: to its back (the selected mark) or again to its front. */
public class FlipAnimator {

	private static final long HALF = 150;

	public static void flipView(Context context, final View back, final View front, boolean showBack) {
		// showBack decides which view turns out and which turns in.
		final View from = showBack ? front : back;
		final View to = showBack ? back : front;
		from.setVisibility(View.VISIBLE);
		// Both views start flat, with the target hidden, so an interrupted earlier flip cannot
		// leave one half-rotated.
		from.setRotationY(0);
		to.setVisibility(View.GONE);
		ObjectAnimator out = ObjectAnimator.ofFloat(from, "rotationY", 0f, 90f).setDuration(HALF);
		out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				from.setVisibility(View.GONE);
				// Resets the hidden view's rotation so it appears flat the next time it is shown.
				from.setRotationY(0);
				to.setVisibility(View.VISIBLE);
				to.setAlpha(1);
				ObjectAnimator.ofFloat(to, "rotationY", -90f, 0f).setDuration(HALF).start();
			}
		});
		out.start();
	}
}
