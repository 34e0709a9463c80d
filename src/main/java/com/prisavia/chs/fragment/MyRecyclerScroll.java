/*
 * Scroll listener that calls hide or show after the list has moved more than MINIMUM pixels in one
 * direction. It also calls onLoadMore with the next page number when the end of the list comes
 * near. The LinearLayoutManager passed in must be the one attached to the RecyclerView being
 * scrolled.
 */
package com.prisavia.chs.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

public abstract class MyRecyclerScroll extends RecyclerView.OnScrollListener {
    private static final String TAG = MyRecyclerScroll.class.getSimpleName();
    static final float MINIMUM = 25;
    int scrollDist = 0;
    boolean isVisible = true;
    private int previousTotal = 0;
    private boolean loading = false;
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManager;

    public MyRecyclerScroll(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The check runs before this callback's dy is added, so the toggle fires one callback
        // late. For example, while visible, scrolling 10, 10 and then 10 pixels reaches 30, and
        // hide is called on the fourth callback.
        if (isVisible && scrollDist > MINIMUM) {
            hide();
            scrollDist = 0;
            isVisible = false;
        } else if (!isVisible && scrollDist < -MINIMUM) {
            show();
            scrollDist = 0;
            isVisible = true;
        }

        // Only movement toward the other state accumulates. Movement in the opposite direction
        // neither adds to nor lowers scrollDist.
        if ((isVisible && dy>0) || (!isVisible && dy<0)) {
            scrollDist += dy;
        }

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // With 20 items, 8 on screen and the first visible at position 7, 20 − 8 = 12 ≤ 7 + 5 =
        // 12, so the next page is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            Log.d(TAG, "reach end do more...");

            // The page number is incremented before the call, so the first request is for page 2.
            onLoadMore(++current_page);
            loading = true;
        }
    }

    public abstract void hide();

    public abstract void show();

    public abstract void onLoadMore(int current_page);
}
