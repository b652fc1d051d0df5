/*
 * Holds a ViewPager whose pages come from the url list, while a posted Runnable advances it one
 * page every CYCLE_DELAY milliseconds and wraps back to the first. setCycleImages must run before
 * any page is built, since page creation and clicks go through the listener it stores. The timer
 * is restarted when images are set and when the view is attached, and removed on detach.
 */
package com.dralalix.examapp.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager: one image per url, loaded through the listener, moving on to the next every few
 * seconds while shown.
 */
public class CycleView extends FrameLayout {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long CYCLE_DELAY = 4000;

    private final ViewPager viewPager;
    private final List<String> imageUrls = new ArrayList<>();
    private ImageCycleViewListener listener;

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(position, v);
                }
            });
            container.addView(imageView);
            listener.displayImage(imageUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so replacing the url
            // list leaves no old image in place.
            return POSITION_NONE;
        }
    };

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // Wraps at the end: with 3 images, item 2 moves to (2 + 1) % 3 = 0. It reposts itself
            // only while there are at least two images, so a single image stops the cycle.
            if (imageUrls.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrls.size());
                postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public CycleView(Context context) {
        this(context, null);
    }

    public CycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(pagerAdapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the given images from the first one on, replacing any shown before.
     */
    public void setCycleImages(List<String> urls, ImageCycleViewListener listener) {
        this.listener = listener;
        imageUrls.clear();
        imageUrls.addAll(urls);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        // Removing first keeps only one pending cycle, so calling this repeatedly does not speed
        // up the turning.
        removeCallbacks(cycle);
        postDelayed(cycle, CYCLE_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the countdown from the attach, so a view shown again after detaching resumes
        // cycling.
        removeCallbacks(cycle);
        postDelayed(cycle, CYCLE_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending Runnable stops the self-reposting loop while the view is off
        // screen.
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }
}
