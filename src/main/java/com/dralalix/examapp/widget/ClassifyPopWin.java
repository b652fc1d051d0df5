/*
 * A drop-down chooser tied to a TextView. The constructor builds a focusable PopupWindow whose
 * content is a ListView of the given strings, puts the first string in the TextView, and opens the
 * popup under the TextView when it is tapped. Tapping a row stores its position, notifies the
 * listener, copies the row text into the TextView and dismisses the popup. getCurrentIndex and
 * getCurrentItem then report that row.
 */
package com.dralalix.examapp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.framework.jcodecraeer.base.BaseListAdapter;
import com.framework.jcodecraeer.base.ViewHolder;
import com.dralalix.examapp.R;
import com.dralalix.examapp.utils.ToastUtils;

import java.util.List;

public class ClassifyPopWin {

	private TextView referView ;
	private ListView contentView ;
	private PopupWindow popupWindow ;
	private MyAdapter adapter ;
	private OnItemClickListener listener ;
	
	/**
	 * Position of the last tapped row; it stays 0 until a tap, which matches the first string the
	 * constructor shows in the anchor.
	 */
	private int currentSelectedItem ;
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}
	
	public ClassifyPopWin(Context context , TextView referView , int width , List<String> subjects){
		this.referView = referView ;
		
		contentView = (ListView) LayoutInflater.from(context).inflate(R.layout.view_classify_pop, null) ;
		popupWindow = new PopupWindow(contentView) ;
		popupWindow.setWidth(width);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT) ;
		popupWindow.setContentView(contentView) ;
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_classify)) ;
		// With a background drawable set, outside touches dismiss the popup, and focus lets it
		// take key events such as back.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true) ;
		popupWindow.setAnimationStyle(R.style.PopAnim) ;
		popupWindow.update();
		
		adapter = new MyAdapter(context , subjects) ;
		contentView.setAdapter(adapter) ;
		// A null or empty list leaves the anchor text as it was.
		if(subjects != null && !subjects.isEmpty()){
			referView.setText(subjects.get(0));
		}
		referView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the constructor's list captured by this listener, so an empty list gives
				// a toast instead of an empty popup.
				if(subjects == null || subjects.size() == 0){
					ToastUtils.showToast("无相关数据！");
					return ;
				}
				popupWindow.showAsDropDown(ClassifyPopWin.this.referView) ;
			}
		});
		
	}
	
	/**
	 * The anchor may differ from the TextView passed to the constructor; nothing is shown when the
	 * adapter has no rows.
	 */
	public void show(View referView){
		if(isEmpty()){
			return ;
		}
		popupWindow.showAsDropDown(referView) ;
	}
	
	public boolean isEmpty(){
		return this.adapter.isEmpty() ;
	}
	
	public int getCurrentIndex(){
		return this.currentSelectedItem ;
	}
	
	public String getCurrentItem(){
		return adapter.getItem(getCurrentIndex()) ;
	}
	
	private class MyAdapter extends BaseListAdapter<String>{

		public MyAdapter(Context context, List<String> datas) {
			super(context, datas);
		}
		
		@Override
		public int itemLayoutRes() {
			return R.layout.item_classify_list ;
		}

		@Override
		public void onBind(final int position, final String item, ViewHolder holder) {
			// The row's root view is cast to TextView, so the root of item_classify_list must be a
			// TextView.
			TextView view = (TextView) holder.getConvertView() ;
			view.setText(item);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is stored before the listener runs, so the listener can already
					// read the new getCurrentIndex and getCurrentItem.
					currentSelectedItem = position ;
					if(listener != null) listener.onItemClick(position) ;
					referView.setText(item);
					popupWindow.dismiss() ;
				}
			});
		}
	}
	
	public interface OnItemClickListener{
		void onItemClick(int index) ;
	}
	
}
