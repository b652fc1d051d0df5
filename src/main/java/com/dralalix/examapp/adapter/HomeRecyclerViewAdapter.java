/*
 * Builds the home feed list. A header holds a rotating banner and a grid of subject categories,
 * and news rows follow it. setBanners and setProjects fill the header. Tapping a category opens
 * SubjectClassifyActivity carrying that ClassifyModel. Each row's title and intro highlight the
 * current search keyword, and the banner pulls its images through displayImage.
 */
package com.dralalix.examapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.framework.jcodecraeer.base.BaseRecyclerAdapter;
import com.framework.jcodecraeer.base.RecyclerHolder;
import com.dralalix.examapp.R;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.model.ClassifyModel;
import com.dralalix.examapp.model.HomeNews;
import com.dralalix.examapp.ui.SubjectClassifyActivity;
import com.dralalix.examapp.utils.GlideLoader;
import com.dralalix.examapp.utils.HighLightUtils;
import com.dralalix.examapp.widget.CycleView;

import java.util.List;

public class HomeRecyclerViewAdapter extends BaseRecyclerAdapter<HomeNews> implements CycleView.ImageCycleViewListener {

    private CycleView cycleView;
    private GridView gridView;
    private HomeGridProjectAdapter adapter;

    /**
     * Search keyword passed to HighLightUtils for every row; it stays null until setKey_word is
     * called.
     */
    private String key_word;

    /**
     * Rebinds every row so the new keyword's highlighting appears immediately.
     */
    public void setKey_word(String key_word) {
        this.key_word = key_word;
        notifyDataSetChanged();
    }

    public HomeRecyclerViewAdapter(final Context context){

        // The header is inflated once per adapter, and its banner and grid are kept as fields so
        // later data calls can reach them.
        View view_header= LayoutInflater.from(context).inflate(R.layout.header_home_list,null);

        cycleView= view_header.findViewById(R.id.cycleView_home_banner);

        gridView= view_header.findViewById(R.id.gridView_home_subject);
        adapter=new HomeGridProjectAdapter(context);
        gridView.setAdapter(adapter);

        adapter.setOnItemClickListener(new HomeGridProjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int poition, ClassifyModel item) {
                // Uses the Context given to the constructor; the tapped category travels under
                // ClassifyModel.KEY.
                context.startActivity(new Intent(context, SubjectClassifyActivity.class).putExtra(ClassifyModel.KEY,item));
            }
        });

        // Registering the header here puts it in the list as the header view, ahead of the news
        // rows.
        setHeaderView(view_header);

    }

    public void setBanners(List<String> banner_urls){
        // Passing this adapter makes it the banner's image loader and click listener.
        cycleView.setCycleImages(banner_urls,this);
    }

    public void setProjects(List<ClassifyModel> datas){
        adapter.addDatas(datas);
    }

    @Override
    public int itemViewId() {
        return R.layout.item_home_list;
    }

    @Override
    public void onBind(RecyclerHolder viewHolder, int RealPosition, HomeNews data) {

        TextView title= viewHolder.findView(R.id.item_home_title);
        TextView content= viewHolder.findView(R.id.item_home_content);

        // Both title and intro get the same keyword, so a match in either is highlighted.
        HighLightUtils.setHighLightText(title,data.getTitle(),key_word);
        HighLightUtils.setHighLightText(content,data.getIntro(),key_word);

        ImageView imageView= viewHolder.findView(R.id.item_home_image);
        GlideLoader.showImage(imageView,data.getImg());

    }

    @Override
    public void displayImage(String imageURL, ImageView imageView) {
        // Called by CycleView for each banner image; loading with the application context keeps
        // the Glide request independent of any single activity.
        Glide.with(AppController.getAppContext()).load(imageURL).crossFade().into(imageView);
    }

    @Override
    public void onImageClick(int position, View imageView) {

    }


}
