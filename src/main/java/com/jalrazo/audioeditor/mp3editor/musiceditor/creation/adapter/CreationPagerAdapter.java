/*
 * Supplies a pager with the given fragments as its pages and titles each page from its fragment's
 * getTitle. FragmentStatePagerAdapter may destroy and restore the state of pages that are off
 * screen.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.creation.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;

import java.util.List;

public class CreationPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragmentList;

    public CreationPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<BaseFragment> fragmentList){
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public BaseFragment getItem(int position) {
        // Returns null only when no list is set, and in that case getCount is 0, so the pager
        // requests no pages.
        return fragmentList == null ? null : fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentList != null ? fragmentList.get(position).getTitle() : "";
    }
}
