package art.quanse.yincai.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Video tile of the big classroom: holds TXCloudVideoView slots (the TXCloudVideoView children
 * given in the layout, or one made here) and hands them out per user id. A slot belongs to the
 * user id set on it; a slot without a user id is free and hidden.
 */
public class BigTICVideoRootView extends FrameLayout {

    private final List<TXCloudVideoView> videoViews = new ArrayList<>();

    public BigTICVideoRootView(Context context) {
        super(context);
    }

    public BigTICVideoRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private List<TXCloudVideoView> views() {
        if (videoViews.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof TXCloudVideoView) {
                    videoViews.add((TXCloudVideoView) child);
                }
            }
            if (videoViews.isEmpty()) {
                TXCloudVideoView view = new TXCloudVideoView(getContext());
                view.setVisibility(GONE);
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                videoViews.add(view);
            }
        }
        return videoViews;
    }

    /** The local user: the first slot is given to this user id. */
    public void setUserId(String userId) {
        views().get(0).setUserId(userId);
    }

    public TXCloudVideoView getCloudVideoViewByIndex(int index) {
        List<TXCloudVideoView> views = views();
        return index >= 0 && index < views.size() ? views.get(index) : null;
    }

    /** The slot of userId, or null when the user has none. */
    public TXCloudVideoView getCloudVideoViewByUseId(String userId) {
        if (userId == null) {
            return null;
        }
        for (TXCloudVideoView view : views()) {
            if (userId.equals(view.getUserId())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Shows userId's slot, giving the user a free slot first when needed; null when all slots
     * belong to other users.
     */
    public TXCloudVideoView onMemberEnter(String userId) {
        TXCloudVideoView view = getCloudVideoViewByUseId(userId);
        if (view == null) {
            for (TXCloudVideoView free : views()) {
                if (free.getUserId() == null || free.getUserId().isEmpty()) {
                    view = free;
                    view.setUserId(userId);
                    break;
                }
            }
        }
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
        return view;
    }

    /** Frees and hides userId's slot. */
    public void onMemberLeave(String userId) {
        TXCloudVideoView view = getCloudVideoViewByUseId(userId);
        if (view != null) {
            view.setUserId(null);
            view.setVisibility(GONE);
        }
    }
}
