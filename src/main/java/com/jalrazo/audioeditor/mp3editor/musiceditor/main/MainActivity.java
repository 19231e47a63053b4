/*
 * Builds the home screen of six feature tiles, sets each tile's height from the screen width and
 * sends every tile click to MainPresenter by view id. The presenter is made in initData and is
 * also told of each resume, while permission results go to PermissionManager. The static start
 * method is how the launcher opens this screen, passing the application context.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.PermissionManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.common.ScreenManager;
import com.jalrazo.audioeditor.mp3editor.musiceditor.main.presenter.MainPresenter;

public class MainActivity extends BaseActivity implements IMainView {

    private LinearLayout trimAudioLayout;
    private LinearLayout mergeAudioLayout;
    private LinearLayout audioConverterLayout;
    private LinearLayout videoToAudioLayout;
    private LinearLayout myCreationsLayout;
    private LinearLayout moreLayout;

    private MainPresenter mainPresenter;

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_main);

        trimAudioLayout = findViewById(R.id.trim_audio_layout);
        // Every tile shares one listener. The onClickListener field is already set here because
        // instance initializers run during construction, before any lifecycle method.
        trimAudioLayout.setOnClickListener(onClickListener);
        mergeAudioLayout = findViewById(R.id.merge_audio_layout);
        mergeAudioLayout.setOnClickListener(onClickListener);
        audioConverterLayout = findViewById(R.id.audio_converter_layout);
        audioConverterLayout.setOnClickListener(onClickListener);
        videoToAudioLayout = findViewById(R.id.video_to_audio_layout);
        videoToAudioLayout.setOnClickListener(onClickListener);
        myCreationsLayout = findViewById(R.id.my_creations_layout);
        myCreationsLayout.setOnClickListener(onClickListener);
        moreLayout = findViewById(R.id.more_layout);
        moreLayout.setOnClickListener(onClickListener);

        // Tile width is half of what remains after taking 20, 10 and 20 dp off the screen width.
        // For example, with a 1080 px screen where dp2px gives 60 and 30, width is (1080 - 150) /
        // 2 = 465.
        int width = (ScreenManager.getScreenWidth()
                - ScreenManager.dp2px(20)
                - ScreenManager.dp2px(10)
                - ScreenManager.dp2px(20)) / 2;
        // Height is 0.875 of that width, truncated, so 465 gives 406. Only the height is written,
        // and the casts need each tile's parent to be a LinearLayout.
        int height = (int) (width * 0.875F);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) trimAudioLayout.getLayoutParams();
        layoutParams.height = height;
        // Setting the params back is what makes the new height take effect in layout.
        trimAudioLayout.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) mergeAudioLayout.getLayoutParams();
        layoutParams.height = height;
        mergeAudioLayout.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) audioConverterLayout.getLayoutParams();
        layoutParams.height = height;
        audioConverterLayout.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) videoToAudioLayout.getLayoutParams();
        layoutParams.height = height;
        videoToAudioLayout.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) myCreationsLayout.getLayoutParams();
        layoutParams.height = height;
        myCreationsLayout.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) moreLayout.getLayoutParams();
        layoutParams.height = height;
        moreLayout.setLayoutParams(layoutParams);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This relies on initData having created mainPresenter, which picks the action from
            // the view id.
            mainPresenter.onViewClicked(v.getId());
        }
    };

    @Override
    protected void initData() {
        mainPresenter = new MainPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the presenter decides whether to show the rating dialog.
        mainPresenter.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        // NEW_TASK is required because callers may pass a non-Activity context, such as the
        // application context.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

}
