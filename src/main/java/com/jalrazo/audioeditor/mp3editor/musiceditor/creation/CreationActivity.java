/*
 * Screen that holds the creation tabs: a ViewPager with a SmartTabLayout strip over it and a back
 * button. A CreationPresenter is built from the launching intent and sends back the fragment list
 * and the tab to select. Clicks go to the presenter by view id, and PlayEvents from the bus go to
 * it on the main thread. Setup runs in order: initUI builds the views and the empty adapter, then
 * initData creates the presenter and registers for events.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.jalrazo.audioeditor.mp3editor.musiceditor.R;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;
import com.jalrazo.audioeditor.mp3editor.musiceditor.base.event.Bus;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.adapter.CreationPagerAdapter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.event.PlayEvent;
import com.jalrazo.audioeditor.mp3editor.musiceditor.creation.presenter.CreationPresenter;
import com.jalrazo.audioeditor.mp3editor.musiceditor.play.AudioPlayActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreationActivity extends AudioPlayActivity implements ICreationView {

    private ImageView backView;
    private ViewPager creationViewPager;
    private CreationPagerAdapter creationPagerAdapter;
    private SmartTabLayout smartTabLayout;
    private CreationPresenter creationPresenter;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The presenter must already exist, since it is created in initData and not in initUI.
            creationPresenter.onViewClicked(view.getId());
        }
    };

    @Override
    protected void initUI() {
        super.initUI();
        // The superclass setup runs before setContentView, and the view lookups run after it,
        // because findViewById needs the inflated layout.
        setContentView(R.layout.activity_creation);

        backView = (ImageView) findViewById(R.id.back_view);
        backView.setOnClickListener(onClickListener);

        smartTabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);

        creationViewPager = (ViewPager) findViewById(R.id.creation_view_pager);
        creationPagerAdapter = new CreationPagerAdapter(getSupportFragmentManager());
        creationViewPager.setAdapter(creationPagerAdapter);
    }

    @Override
    protected void initData() {
        super.initData();

        creationPresenter = new CreationPresenter(this);
        // The intent carries the "FROM" extra written by start(), and the presenter reads the
        // screen's starting state from it.
        creationPresenter.initData(getIntent());

        // Registering after the presenter exists means onPlayEvent never sees a null presenter.
        // Unregistering happens in onDestroy.
        Bus.registerEventFor(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayEvent(PlayEvent event) {
        creationPresenter.onPlayEvent(event);
    }

    @Override
    public void doFinish() {
        finish();
    }

    @Override
    public void onInitFinish(List<BaseFragment> fragments) {
        // The adapter is filled before setViewPager, so the tab strip builds its tabs from the
        // full fragment list.
        creationPagerAdapter.setData(fragments);
        smartTabLayout.setViewPager(creationViewPager);
    }

    @Override
    public void setCurrentItem(int position) {
        creationViewPager.setCurrentItem(position);
    }

    public static void start(Context context, int from) {
        Intent intent = new Intent(context, CreationActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers that are not an Activity, such as an application
        // context, start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FROM", from);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.unregisterEventFor(this);
    }
}
