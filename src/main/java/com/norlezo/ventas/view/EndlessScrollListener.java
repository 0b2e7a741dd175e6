package com.norlezo.ventas.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when the list is scrolled near its end. Pages count from 1, the page
 * already shown when the listener is set, so the first call asks for page 2. A new page is asked
 * for only after the list has grown since the last request.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many items may still be below the last visible one when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final StaggeredGridLayoutManager mLayoutManager;
    private int mCurrentPage = 1;
    private int mPreviousTotalItemCount = 0;
    private boolean mLoading = true;

    public EndlessScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItemPosition = getLastVisibleItem(mLayoutManager.findLastVisibleItemPositions(null));

        // The list was emptied (a reload), so paging starts over.
        if (totalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = 1;
            mPreviousTotalItemCount = totalItemCount;
            mLoading = totalItemCount == 0;
        }

        // The page asked for has arrived.
        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
        }

        if (!mLoading && lastVisibleItemPosition + VISIBLE_THRESHOLD >= totalItemCount) {
            mCurrentPage++;
            mLoading = true;
            onLoadMore(mCurrentPage);
        }
    }

    private int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int position : lastVisibleItemPositions) {
            if (position > maxSize) {
                maxSize = position;
            }
        }
        return maxSize;
    }
}
