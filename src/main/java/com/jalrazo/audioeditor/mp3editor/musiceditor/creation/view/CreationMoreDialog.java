package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.presenter.CreationMorePresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.bean.Audio;

/**
 * Full-screen option sheet for one saved audio: share, delete, delete all, details. Every click,
 * including one on the root layout, is passed by view id to the presenter.
 */
public class CreationMoreDialog extends Dialog implements ICreationMoreView {

    private RelativeLayout rootLayout;
    private TextView shareView;
    private TextView deleteView;
    private TextView deleteAllView;
    private TextView detailsView;

    private Activity activity;

    private CreationMorePresenter creationMorePresenter;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            creationMorePresenter.onViewClicked(view.getId());
        }
    };

    /**
     * The presenter is built before init() wires the click listener, so a click never finds it
     * null.
     */
    public CreationMoreDialog(Activity activity, int position, Audio audio, int from) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
        creationMorePresenter = new CreationMorePresenter(this, position, audio, from);
        init();
    }

    private void init() {
        setContentView(R.layout.creation_more_dialog);
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(onClickListener);
        shareView = findViewById(R.id.share_view);
        shareView.setOnClickListener(onClickListener);
        deleteView = findViewById(R.id.delete_view);
        deleteView.setOnClickListener(onClickListener);
        deleteAllView = findViewById(R.id.delete_all_view);
        deleteAllView.setOnClickListener(onClickListener);
        detailsView = findViewById(R.id.details_view);
        detailsView.setOnClickListener(onClickListener);
    }

    @Override
    public void doDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * The confirm and details dialogs are opened on the activity, not on this dialog.
     */
    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * The size is set after super.show(), so the window fills the screen and a tap outside the
     * option rows lands on root_layout.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }
}
