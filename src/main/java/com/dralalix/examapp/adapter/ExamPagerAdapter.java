/*
 * Supplies a ViewPager with one ExamContentFragment per ExaminationPager, keyed by position. The
 * pages come from the adapter's own list, which is filled from the caller's list. updateData swaps
 * one entry and asks the pager to refresh. getFinalDatas returns that same live list, including
 * any replaced entries.
 */
package com.dralalix.examapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dralalix.examapp.model.ExaminationPager;
import com.dralalix.examapp.ui.fragment.ExamContentFragment;

import java.util.ArrayList;
import java.util.List;

public class ExamPagerAdapter extends FragmentPagerAdapter{

    private List<ExaminationPager> pagerModes=new ArrayList<>();

    public ExamPagerAdapter(FragmentManager fm,List<ExaminationPager> pagerModes) {
        super(fm);
        // Adding into a separate list means adding to or removing from the caller's list later
        // does not change the page count.
        this.pagerModes.addAll(pagerModes);
    }

    public void updateData(int position,ExaminationPager pager){
        // List.set throws IndexOutOfBoundsException unless 0 <= position < getCount().
        pagerModes.set(position,pager);
        notifyDataSetChanged();
    }

    public List<ExaminationPager> getFinalDatas(){
        return pagerModes;
    }

    @Override
    public Fragment getItem(int position) {
        return ExamContentFragment.getInstance(position,pagerModes.get(position));
    }

    @Override
    public int getCount() {
        return pagerModes.size();
    }
}
