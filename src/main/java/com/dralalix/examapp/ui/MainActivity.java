/*
 * Main tabbed screen: four fragments in a ViewPager, driven by a bottom RadioGroup. Checking a
 * radio button moves the pager to the matching index, and swiping the pager clicks the radio child
 * at the same position, so the two controls stay in step. Indices 0–3 must match both the order of
 * the fragments list and the order of the RadioGroup's children. Before the tabs appear, onCreate
 * triggers auto-login and onStart may open the guide pages or the splash screen.
 */
package com.dralalix.examapp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.framework.jcodecraeer.base.BaseActivity;
import com.framework.jcodecraeer.toolbox.SPUtils;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.GuidePage;
import com.dralalix.examapp.R;
import com.dralalix.examapp.SplashScreen;
import com.dralalix.examapp.adapter.MainPagerAdapter;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.ui.fragment.ExamFragment;
import com.dralalix.examapp.ui.fragment.HomeFragment;
import com.dralalix.examapp.ui.fragment.MallFragment;
import com.dralalix.examapp.ui.fragment.PersonalFragment;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;

    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private HomeFragment homeFragment;
    private ExamFragment examFragment;
    private MallFragment mallFragment;
    private PersonalFragment personalFragment;

    private boolean isGuide;

    @Override
    protected void onStart() {
        // The preference defaults to true, so the first launch opens GuidePage and stores false.
        // Later starts open SplashScreen only while AppController.isFirst is true, and the flag is
        // then cleared so repeated onStart calls do not reopen it.
        isGuide = (boolean) SPUtils.get(this, Contacts.IS_GUIDE, true);
        if (isGuide) {
            startJCActivity(GuidePage.class);
            SPUtils.put(MainActivity.this, Contacts.IS_GUIDE, false);
        } else if (AppController.isFirst) {
            startJCActivity(SplashScreen.class);
            AppController.isFirst = false;
        }
        super.onStart();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setImmersionSystemBar(getResources().getColor(R.color.colorPrimaryDark));
        // 自动登录
        UserControl.autoLogin();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_main;
    }

    @Override
    public void initialize() {
        viewPager = getView(R.id.viewpager_content_main);
        radioGroup = getView(R.id.layout_bottom_group);
        radioGroup.setOnCheckedChangeListener(this);
        RadioButton rb = getView(R.id.radio_home);
        // The pager is assigned above, so the listener fired by this click calls setCurrentItem on
        // a non-null view. The adapter itself is attached afterwards in initViewPager.
        rb.performClick(); // 开始时将第一个设置为check状态
        // 初始化ViewPager
        initViewPager();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // 添加四个fragment
        homeFragment = new HomeFragment();
        examFragment = new ExamFragment();
        mallFragment = new MallFragment();
        personalFragment = new PersonalFragment();

        fragments.add(homeFragment);
        fragments.add(examFragment);
        fragments.add(mallFragment);
        fragments.add(personalFragment);

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mainPagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // A limit of 3 keeps all four pages alive, since no page is more than three positions from
        // the current one.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_home:
                // Passing false switches pages without the scroll animation.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.radio_exam:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.radio_mall:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.radio_personal:
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

    private class PageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Clicking the radio at the new position fires onCheckedChanged, which asks for the
            // page the pager is already showing, so the two listeners settle on the same index.
            MainActivity.this.radioGroup.getChildAt(position).performClick();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
