/*
 * Uses three flags to turn the ViewPager visibility hint and the resume/pause lifecycle into two
 * callbacks: isPrepared opens once view and activity exist, isFirstVisible lets onFirstUserVisible
 * fire once, and isPaused marks a return to the foreground. Subclasses give a layout id and fill
 * views in onBind, then use the getView helpers, which need the inflated root.
 */
package com.framework.jcodecraeer.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载 Fragment：视图建好且第一次对用户可见时调用 onFirstUserVisible()，之后每次重新可见（切回该页，或界面回到前台）调用 onUserVisible()。
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;
    private boolean isPrepared;
    private boolean isFirstVisible = true;
    private boolean isPaused;

    protected abstract int layoutResID();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutResID(), container, false);
        onBind(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        // The hint may have been set before the view existed; this catches that case so a page
        // visible from the start still gets its first call.
        if (getUserVisibleHint()) {
            checkFirstVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints arriving before onActivityCreated are ignored here and handled by the check there.
        if (isVisibleToUser && isPrepared) {
            if (isFirstVisible) {
                checkFirstVisible();
            } else {
                onUserVisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a resume that follows a pause counts, so the first onResume after creation does not
        // fire onUserVisible.
        if (isPaused && getUserVisibleHint()) {
            onUserVisible();
        }
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    private void checkFirstVisible() {
        if (isFirstVisible) {
            isFirstVisible = false;
            onFirstUserVisible();
        }
    }

    protected void onBind(View view, Bundle savedInstanceState) {
    }

    //第一次对用户可见
    protected void onFirstUserVisible() {
    }

    //再次对用户可见
    protected void onUserVisible() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // Usable only after onCreateView has set rootView.
        return (T) rootView.findViewById(id);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    public void startJCActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
