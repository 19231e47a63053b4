/*
 * Lets the user pick audio from tabbed pages and shows how many items are picked so far. A
 * presenter built in initData receives the launch intent, then calls back setTitle,
 * showAudioSelected and onInitDataFinish, and the last of these fills the pager with its pages and
 * binds the tab strip. The activity listens on the event bus for selection changes and rewrites
 * the next label from the shared AudioSelectedCache count. It registers with the bus in initData
 * and unregisters in onDestroy.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseActivity;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.adapter.SelectPagerAdapter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.cache.AudioSelectedCache;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.event.SelectAudioEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.select.presenter.SelectPresenter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectActivity extends BaseActivity implements ISelectView {

    private ImageView backView;
    private TextView titleView;
    private TextView nextView;
    private SmartTabLayout smartTabLayout;
    private ViewPager selectViewPager;
    private SelectPagerAdapter selectPagerAdapter;
    private RelativeLayout audioSelectedLayout;

    private SelectPresenter selectPresenter;

    /**
     * Back and next share this listener, which passes on only the view id, so the presenter
     * decides the action. It uses selectPresenter, which is assigned in initData.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectPresenter.onViewClicked(v.getId());
        }
    };

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_select);

        backView = (ImageView) findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);

        titleView = (TextView) findViewById(R.id.title_view);

        nextView = (TextView) findViewById(R.id.next_view);
        nextView.setOnClickListener(onClickListener);

        smartTabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);

        selectViewPager = (ViewPager) findViewById(R.id.select_view_pager);
        // Keeps up to two pages on each side of the current one alive, so neighbouring tabs keep
        // their fragments and loaded lists while the user swipes.
        selectViewPager.setOffscreenPageLimit(2);
        selectPagerAdapter = new SelectPagerAdapter(getSupportFragmentManager());
        selectViewPager.setAdapter(selectPagerAdapter);

        audioSelectedLayout = (RelativeLayout) findViewById(R.id.audio_selected_layout);
        addAudioSelectedFragment();
    }

    private void addAudioSelectedFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // The tag lookup stops a second copy being added when the activity is recreated and the
        // fragment manager has already restored the first one.
        Fragment fragment = fragmentManager.findFragmentByTag("AUDIO_SELECTED_FRAGMENT");
        if (fragment != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.audio_selected_layout, AudioSelectedFragment.instance(), "AUDIO_SELECTED_FRAGMENT");
        // Allowing state loss lets the commit go through even if the activity's state was already
        // saved, instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void initData() {
        selectPresenter = new SelectPresenter(this);
        selectPresenter.initData(getIntent());

        Bus.registerEventFor(this);
    }

    /**
     * This runs on the main thread because it writes to a view. For example, with 3 items in the
     * cache the next label is formatted with 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectAudioEvent(SelectAudioEvent selectAudioEvent) {
        nextView.setText(String.format(getString(R.string.select_audio_next), AudioSelectedCache.instance().size()));
    }

    @Override
    public void doFinish() {
        finish();
    }

    @Override
    public void showAudioSelected() {
        nextView.setText(String.format(getString(R.string.select_audio_next), AudioSelectedCache.instance().size()));
        nextView.setVisibility(View.VISIBLE);
        audioSelectedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onInitDataFinish(List<BaseFragment> fragmentList) {
        // The adapter gets its pages first because the tab strip builds its tabs from the pager's
        // adapter when setViewPager is called.
        selectPagerAdapter.setData(fragmentList);
        smartTabLayout.setViewPager(selectViewPager);
    }

    public int getFrom() {
        return selectPresenter.getFrom();
    }

    @Override
    public void onBackPressed() {
        // Back inside the file browser goes up one folder; at its top, or on another tab, it
        // closes the screen.
        List<BaseFragment> pages = selectPagerAdapter.getFragmentList();
        // The current item indexes the adapter's list, so the check applies only when the visible
        // page is the file browser. If pressBack returns false, the press falls through to the
        // default.
        if (pages != null && pages.get(selectViewPager.getCurrentItem()) instanceof FileBrowserFragment
                && ((FileBrowserFragment) pages.get(selectViewPager.getCurrentItem())).pressBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering selection events to a destroyed activity
        // whose views are gone.
        Bus.unregisterEventFor(this);
        selectPresenter.onDestroy();
    }

    public static void start(Context context, int from) {
        Intent intent = new Intent(context, SelectActivity.class);
        // The new-task flag allows starting from a context that is not an activity. The FROM extra
        // travels inside the intent that initData hands to the presenter.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FROM", from);
        context.startActivity(intent);
    }
}
