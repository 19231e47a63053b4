/*
 * Supplies a ViewPager with pages from a list of BaseFragment set through setData, and each tab is
 * titled by that fragment's getTitle. A null list yields no pages and an empty title, and a
 * position beyond the list throws from List.get. getFragmentList returns the same list reference
 * held here.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.BaseFragment;

import java.util.List;

public class SelectPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragmentList;

    public SelectPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setData(List<BaseFragment> fragmentList) {
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }

    public List<BaseFragment> getFragmentList() {
        return fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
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
