package com.mail.sendsafe.swipeviews;

/** A list row whose swipe reveals action buttons of this width. */
public interface Extension {

	float getActionWidth();
}
