package com.mail.sendsafe.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. Page 0 is the first load, so the
 * first load-more asks for page 1.
 */
public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	private static final int VISIBLE_THRESHOLD = 2;
	private final LinearLayoutManager layoutManager;
	private int previousTotal = 0;
	private boolean loading = true;
	private int currentPage = 0;

	public RecyclerOnScrollListener(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		if (dy <= 0)
			return;
		int totalItemCount = layoutManager.getItemCount();
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}
		if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount - 1) {
			currentPage++;
			loading = true;
			onLoadMoreData(currentPage);
		}
	}

	public void resetValue() {
		previousTotal = 0;
		loading = true;
		currentPage = 0;
	}

	public abstract void onLoadMoreData(int currentPage);
}
