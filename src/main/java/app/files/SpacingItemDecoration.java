/*
 * Adds a bottom offset of spacePx pixels to each RecyclerView item except the last, so the gap
 * appears only between rows.
 */
package app.files;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a fixed vertical gap (in pixels) below every row except the last.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacePx;

    public SpacingItemDecoration(int spacePx) {
        this.spacePx = spacePx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // A view with no adapter position gets no gap; with 5 items, positions 0 to 3 get spacePx
        // and position 4 gets none.
        if (position != RecyclerView.NO_POSITION && position < count - 1) {
            outRect.bottom = spacePx;
        }
    }
}
