package com.mail.sendsafe.swipeviews;

/**
 * Swipe for the trash rows: a swipe to the start slides the row content aside, no further than the
 * width of its restore and delete buttons. Rows cannot be dragged.
 */
public class ItemTouchHelperCallbackTrash extends ItemTouchHelperCallback {
}
