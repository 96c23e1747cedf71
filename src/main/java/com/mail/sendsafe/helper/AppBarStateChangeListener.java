/*
 * Converts each app bar offset into a collapse fraction and one of three states. Subclasses get
 * onStateChanged only when the state changes, and onOffsetChanged on every offset report.
 */
package com.mail.sendsafe.helper;

import android.support.design.widget.AppBarLayout;

/**
 * Turns the app bar's offset into a state (expanded, collapsed, between) and a collapse fraction
 * from 0 (expanded) to 1 (collapsed).
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

	public enum State {
		EXPANDED, COLLAPSED, IDLE
	}

	/**
	 * Starts IDLE, so the first report while expanded counts as a change and fires EXPANDED.
	 */
	private State mCurrentState = State.IDLE;
	private float mCurrentOffset = 0;

	@Override
	public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		int range = appBarLayout.getTotalScrollRange();
		// A zero scroll range gives 0, which avoids dividing by zero. With a range of 200 and an
		// offset of -50, the fraction is 0.25.
		mCurrentOffset = range == 0 ? 0 : Math.abs(verticalOffset) / (float) range;
		// An offset of 0 means EXPANDED and a fraction of 1 means COLLAPSED; anything between is
		// IDLE, as -50 of 200 would be.
		State state = verticalOffset == 0 ? State.EXPANDED : mCurrentOffset >= 1 ? State.COLLAPSED : State.IDLE;
		if (state != mCurrentState) {
			mCurrentState = state;
			onStateChanged(appBarLayout, state);
		}
		// Called on every offset, even when the state is unchanged.
		onOffsetChanged(state, mCurrentOffset);
	}

	public float getCurrentOffset() {
		return mCurrentOffset;
	}

	public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

	public abstract void onOffsetChanged(State state, float offset);
}
