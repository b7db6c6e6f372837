package com.syrorex.webapp.toolbar;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NotificationRecyclerDecoration extends RecyclerView.ItemDecoration {

    private final int bottomSpace;

    /** bottomSpace: space in pixels below the last item, so it is not covered at the end of the list */
    public NotificationRecyclerDecoration(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = bottomSpace;
        }
    }
}
