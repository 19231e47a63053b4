/*
 * Shows a full-screen dialog with a no button and an ok button whose clicks go to a
 * RatingPresenter. The presenter is created and initialised from the constructor, so its setup
 * runs when the dialog is built, not when it is shown.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.rating;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.rating.presenter.RatingPresenter;

/**
 * The presenter calls getContext() through IRatingView, and Dialog's own public getContext()
 * provides it.
 */
public class RatingDialog extends Dialog implements IRatingView {

    private TextView noView;
    private TextView okView;

    private RatingPresenter ratingPresenter;

    public RatingDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        init();
    }

    private void init() {
        initUI();
        initData();
    }

    private void initUI() {
        setContentView(R.layout.rating_dialog);
        noView = findViewById(R.id.no_view);
        // Both buttons share one listener, and the presenter picks the action by view id.
        noView.setOnClickListener(onClickListener);
        okView = findViewById(R.id.ok_view);
        okView.setOnClickListener(onClickListener);
    }

    private void initData() {
        // The presenter is created after initUI. This is safe because the click listener only
        // reads ratingPresenter when a click happens.
        ratingPresenter = new RatingPresenter(this);
        ratingPresenter.initData();
    }

    @Override
    public void doDismiss() {
        // Calling dismiss only while showing makes repeated calls a no-op.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ratingPresenter.onViewClicked(view.getId());
        }
    };
}
