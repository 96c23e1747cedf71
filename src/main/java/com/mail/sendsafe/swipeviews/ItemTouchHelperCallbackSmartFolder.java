package com.mail.sendsafe.swipeviews;

/**
 * Swipe for the smart-folder rows: like the other lists, a swipe to the start slides the row
 * content aside to show its edit and delete buttons; rows are not moved.
 */
public class ItemTouchHelperCallbackSmartFolder extends ItemTouchHelperCallback {
}
