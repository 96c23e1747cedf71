package com.mail.sendsafe.helper;

import android.support.v7.widget.LinearLayoutManager;

/** The paging listener of the trash and smart-folder lists (same rules: first load-more is page 1). */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerOnScrollListener {

	public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
		super(layoutManager);
	}
}
