package com.mail.sendsafe.swipeviews;

/** Swipe for the sent rows (SentmailAdapter): a swipe to the start reveals the row's delete button. */
public class ItemTouchHelperCallbackSent extends ItemTouchHelperCallback {
}
