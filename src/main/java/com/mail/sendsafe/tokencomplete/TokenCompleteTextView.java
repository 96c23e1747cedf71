package com.mail.sendsafe.tokencomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

/**
 * A text field that turns entries into chips. The served TokenAutoComplete library
 * (com.splitwise:tokenautocomplete) does the work; this class lets a screen finish the pending
 * entry as the keyboard's Done key would.
 */
public abstract class TokenCompleteTextView<T> extends com.tokenautocomplete.TokenCompleteTextView<T> {

	public TokenCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Turns the text typed after the last chip into a chip and hides the keyboard. */
	public void handleDone() {
		onEditorAction(this, EditorInfo.IME_ACTION_DONE, null);
	}
}
