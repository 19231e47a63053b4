/*
 * Turns a tap in the per-row options dialog into a move or remove request for the row at a fixed
 * position, given the list size when the dialog was made. Each action works out a target index
 * clamped to 0..size-1 and calls MergeMoreListener if one is set. It then always asks the view to
 * dismiss, so the dialog closes even with no listener. A tap on the root layout only dismisses.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.merge.presenter;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.view.IMergeMoreView;

public class MergeMorePresenter {
    /**
     * Both values are fixed at construction and are not updated if the list changes while the
     * dialog is open.
     */
    private int position;
    private int size;
    private IMergeMoreView mergeMoreView;
    private MergeMoreListener mergeMoreListener;

    public MergeMorePresenter(IMergeMoreView mergeMoreView, int position, int size) {
        this.mergeMoreView = mergeMoreView;
        this.position = position;
        this.size = size;
    }

    /**
     * Ids not listed here are ignored and leave the dialog open.
     */
    public void onViewClicked(int id) {
        switch (id) {
            case R.id.remove_view:
                onRemoveClicked();
                break;
            case R.id.root_layout:
                onRootClicked();
                break;
            case R.id.move_to_down_view:
                onMoveToDownClicked();
                break;
            case R.id.move_to_up_view:
                onMoveToUpClicked();
                break;
            case R.id.move_to_bottom_view:
                onMoveToBottomClicked();
                break;
            case R.id.move_to_top_view:
                onMoveToTopClicked();
                break;
        }
    }

    private void onRootClicked() {
        mergeMoreView.doDismiss();
    }

    private void onMoveToDownClicked() {
        int fromPosition = position;
        int toPosition = fromPosition + 1;
        // On the last row the target is clamped back to the row itself: position 4 with size 5
        // gives 5, then 4, so the move changes nothing.
        if (toPosition >= size) {
            toPosition = size - 1;
        }
        if (mergeMoreListener != null) {
            mergeMoreListener.onMoveToDown(fromPosition, toPosition);
        }
        mergeMoreView.doDismiss();
    }

    private void onMoveToUpClicked() {
        int fromPosition = position;
        int toPosition = fromPosition - 1;
        // On the first row the target becomes -1, which is clamped to 0, the row's own position.
        if (toPosition <= 0) {
            toPosition = 0;
        }
        if (mergeMoreListener != null) {
            mergeMoreListener.onMoveToUp(fromPosition, toPosition);
        }
        mergeMoreView.doDismiss();
    }

    private void onMoveToBottomClicked() {
        if (mergeMoreListener != null) {
            // size - 1 is the last index, so the row goes to the end, with the others moving up
            // one.
            mergeMoreListener.onMoveToBottom(position, size - 1);
        }
        mergeMoreView.doDismiss();
    }

    private void onMoveToTopClicked() {
        if (mergeMoreListener != null) {
            mergeMoreListener.onMoveToTop(position, 0);
        }
        mergeMoreView.doDismiss();
    }

    private void onRemoveClicked() {
        if (mergeMoreListener != null) {
            mergeMoreListener.onRemove(position);
        }
        mergeMoreView.doDismiss();
    }

    public void setMergeMoreListener(MergeMoreListener mergeMoreListener) {
        this.mergeMoreListener = mergeMoreListener;
    }

    public interface MergeMoreListener {
        void onMoveToDown(int fromPosition, int toPosition);

        void onMoveToUp(int fromPosition, int toPosition);

        void onMoveToBottom(int fromPosition, int toPosition);

        void onMoveToTop(int fromPosition, int toPosition);

        void onRemove(int position);
    }

}
