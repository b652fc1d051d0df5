/*
 * Lists books, each row showing a cover image and a title that highlights the current search
 * keyword. Every row is forced to a fixed height of half the screen width.
 */
package com.dralalix.examapp.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.jcodecraeer.base.BaseRecyclerAdapter;
import com.framework.jcodecraeer.base.RecyclerHolder;
import com.dralalix.examapp.R;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.model.Book;
import com.dralalix.examapp.utils.GlideLoader;
import com.dralalix.examapp.utils.HighLightUtils;

public class MallRecyclerViewAdapter extends BaseRecyclerAdapter<Book> {

    private String key_word;

    /**
     * Rebinds all rows so the new keyword is highlighted.
     */
    public void setKey_word(String key_word) {
        this.key_word = key_word;
        notifyDataSetChanged();
    }

    /**
     * Computed once when the adapter is created. For example, a 1080-pixel-wide display gives
     * 540-pixel rows; later width changes do not update it.
     */
    private int height=AppController.getAppContext().getResources().getDisplayMetrics().widthPixels/2;

    @Override
    public int itemViewId() {
        return R.layout.item_mall_list;
    }

    @Override
    public void onBind(RecyclerHolder viewHolder, int RealPosition, Book data) {
        // New layout params are set on every bind, so recycled rows also get the fixed height at
        // full width.
        viewHolder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,height));

        ImageView imageView= viewHolder.findView(R.id.item_mall_image);
        GlideLoader.showImage(imageView,data.getImg());

        TextView title= viewHolder.findView(R.id.item_mall_title);
        HighLightUtils.setHighLightText(title,data.getTitle(),key_word);
    }
}
