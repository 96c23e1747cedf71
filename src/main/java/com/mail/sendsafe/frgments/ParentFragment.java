package com.mail.sendsafe.frgments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.mail.sendsafe.R;

/**
 * Base of the main screen's fragments: the name and action bar colour the host shows for them, and
 * the hook a row click in their list reaches.
 */
public class ParentFragment extends Fragment {

	public String getFragmentName() {
		return "";
	}

	public int getFragmentActionBarColor() {
		return R.color.colorPrimary;
	}

	public void onFragmentChildClick(View view) {
	}

	public void walletDialog() {
	}

	/** The host activity of these fragments. */
	public interface OnFragmentInteractionListener {
	}
}
