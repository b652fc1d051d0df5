/*
 * Shows a full-screen pager of three fixed images. onCreate wraps each entry of images in its own
 * ImageView, loaded through GlideLoader, and hands the list to the inner MyAdapter. The adapter
 * reuses these same views as its pages and never creates new ones. Only the last page responds to
 * a tap: it starts SplashScreen, finishes this activity and sets AppController.isFirst to false.
 */
package com.dralalix.examapp;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.utils.GlideLoader;

import java.util.ArrayList;
import java.util.List;

public class GuidePage extends AppCompatActivity {

    private ViewPager guideView;
    /**
     * The order of this array sets the page order. onCreate reads exactly indexes 0 to 2, so the
     * array must hold at least three entries.
     */
    private int[] images={ R.mipmap.page_first, R.mipmap.page_second, R.mipmap.page_third};
    private List<ImageView> views;


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window format and the fullscreen flag are set before setContentView, so the first
        // layout is already drawn with them.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        //全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        guideView=findViewById(R.id.viewPager_guide);
        views =new ArrayList<> ();
        ImageView img1=new ImageView(this);
        img1.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideLoader.showImage(img1,images[0]);
        views.add(img1);
        ImageView img2=new ImageView(this);
        img2.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideLoader.showImage(img2,images[1]);
        views.add(img2);
        ImageView img3=new ImageView(this);
        img3.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideLoader.showImage(img3,images[2]);
        views.add(img3);
        // The adapter shares this list, so the three pages are built once and kept for the life of
        // the activity.
        guideView.setAdapter(new MyAdapter(views));
    }
    /**
     * Serves the prebuilt views instead of creating pages. The page key returned by
     * instantiateItem is the view itself, which isViewFromObject and destroyItem both rely on.
     */
    private class MyAdapter extends PagerAdapter{
        private List<ImageView> views;
        public MyAdapter (List<ImageView> views){
            this.views=views;
        }
        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This works only because instantiateItem returns the view itself as the key.
            return view==object;
        }
        @Override
        public ImageView instantiateItem(ViewGroup container, int position) {
            ImageView child=views.get(position);
            // The same view instance is added again each time its page comes back. This works only
            // because destroyItem removed it first, since a View that already has a parent cannot
            // be added to another ViewGroup.
            container.addView(child);
            // 最后一页点击后进入启动页
            if(position==views.size()-1){
                child.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(GuidePage.this, SplashScreen.class));
                        finish();
                        // finish() does not stop this method, so the flag is still cleared after
                        // the activity is asked to close.
                        AppController.isFirst=false;
                    }
                });

            }else{
                // Clears any listener so that only the last page navigates, even when views are
                // rebound.
                child.setOnClickListener(null);
            }
            return child;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching the page here lets instantiateItem add the same view again later.
            container.removeView((View) object);
        }
    }

}
