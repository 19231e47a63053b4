/*
 * Shows a full-screen dialog of options for one entry in a list of selected audios: move down, up,
 * to the bottom or to the top, or remove. Every tap, including one on the root layout, goes to a
 * MergeMorePresenter as a view id. The presenter is built with the entry's position and the list
 * size before the layout is inflated, so it already exists when the listeners are attached. It
 * closes the dialog through doDismiss, and the caller's listener reaches it through
 * setMergeMoreListener.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.merge.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.merge.presenter.MergeMorePresenter;

public class MergeMoreDialog extends Dialog implements IMergeMoreView {

    private RelativeLayout rootLayout;
    private TextView moveToDownView;
    private TextView moveToUpView;
    private TextView moveToBottomView;
    private TextView moveToTopView;
    private TextView removeView;

    private MergeMorePresenter mergeMorePresenter;

    /**
     * One listener serves all six views, and the presenter tells them apart only by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mergeMorePresenter.onViewClicked(view.getId());
        }
    };

    public MergeMoreDialog(Context context, int position, int selectedAudioListSize) {
        super(context, R.style.CommonDialogStyle);
        mergeMorePresenter = new MergeMorePresenter(this, position, selectedAudioListSize);
        init();
    }

    private void init() {
        setContentView(R.layout.merge_more_dialog);
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(onClickListener);
        moveToDownView = findViewById(R.id.move_to_down_view);
        moveToDownView.setOnClickListener(onClickListener);
        moveToUpView = findViewById(R.id.move_to_up_view);
        moveToUpView.setOnClickListener(onClickListener);
        moveToBottomView = findViewById(R.id.move_to_bottom_view);
        moveToBottomView.setOnClickListener(onClickListener);
        moveToTopView = findViewById(R.id.move_to_top_view);
        moveToTopView.setOnClickListener(onClickListener);
        removeView = findViewById(R.id.remove_view);
        removeView.setOnClickListener(onClickListener);
    }

    /**
     * Dismisses only while showing, so a repeated call does nothing.
     */
    @Override
    public void doDismiss() {
        if(isShowing()){
            dismiss();
        }
    }

    /**
     * The window is stretched to fill the screen on every show, after the base class has displayed
     * it.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

    /**
     * Passes the listener straight to the presenter; the dialog keeps no reference to it.
     */
    public void setMergeMoreListener(MergeMorePresenter.MergeMoreListener mergeMoreListener){
        mergeMorePresenter.setMergeMoreListener(mergeMoreListener);
    }

}
