package com.taldavex.smarttrend.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls OnScrollEnd() when the last item of a non-empty list is visible. Callers guard against
 * loading twice themselves.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int itemCount = layoutManager.getItemCount();
        if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
            // Posted, because callers change the adapter, which is not allowed inside a scroll
            // callback.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    OnScrollEnd();
                }
            });
        }
    }

    public abstract void OnScrollEnd();
}
