/*
 * Calls onLoadMore() when a scroll ends at rest with the last adapter row completely visible, but
 * only if the most recent scroll event moved the content forward (dy > 0). onScrolled records the
 * direction and onScrollStateChanged checks it on idle.
 */
package art.quanse.yincai.wrapper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore() when the list, scrolled upwards, comes to rest with its last row fully shown.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private boolean isSlidingUpward = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isSlidingUpward
                && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int itemCount = manager.getItemCount();
            if (itemCount > 0 && manager.findLastCompletelyVisibleItemPosition() == itemCount - 1) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the sign of the latest event counts, so a small backward nudge just before the list
        // stops suppresses loading.
        isSlidingUpward = dy > 0;
    }

    public abstract void onLoadMore();
}
