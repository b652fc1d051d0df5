/*
 * One exam option. The constructor inflates item_exam_options into this FrameLayout and forwards
 * taps on the inflated view to the listener given to setOnClickListener. init fills the key label
 * and option text, and getKey reads the key back, with Contacts.YES giving "A" and Contacts.NO
 * giving "B". setSelected and setChecked both mark the key label and swap its background.
 */
package com.dralalix.examapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.R;

public class OptionItem extends FrameLayout {
	
	private TextView tv_options;
	private TextView btn_key;
	private View view;

    private OnClickListener listener;
    
    /**
     * This overloads View.setOnClickListener, because it takes this class's own interface. Taps
     * reach only the inflated child, which is clickable through its listener.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
	public OptionItem(Context context) {
		this(context, null);
	}
	
	public OptionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = LayoutInflater.from(context).inflate(R.layout.item_exam_options, null);
		btn_key = view.findViewById(R.id.item_options_key);
		tv_options = view.findViewById(R.id.item_options_name);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		super.addView(view);
	}
	
	public void init(String key, String value) {
		btn_key.setText(key);
		tv_options.setText(value);
	}
	
	public String getKey() {
		String key = btn_key.getText().toString();
		if (key.equals(Contacts.YES)) {
			key = "A";
		}else if (key.equals(Contacts.NO)) {
			key = "B";
		}
		return key;
	}

	@Override
	public void setClickable(boolean clickable) {
		// Taps are caught by the inflated child, so it is the child that must stop being
		// clickable.
		view.setClickable(clickable);
		super.setClickable(clickable);
	}
	
	@Override
	public void setSelected(boolean selected) {
		btn_key.setSelected(selected);
		if (selected) {
			btn_key.setBackgroundResource(R.drawable.bg_key_selected);
		}else {
			btn_key.setBackgroundResource(R.drawable.bg_key_normal);
		}
		super.setSelected(selected);
	}
	
	/**
	 * Unlike setSelected, this leaves the item's own selected state unchanged, so isSelected()
	 * does not reflect it.
	 */
	public void setChecked(boolean checked) {
		btn_key.setSelected(checked);
		if (checked) {
			btn_key.setBackgroundResource(R.drawable.bg_key_checked);
		}else{
			btn_key.setBackgroundResource(R.drawable.bg_key_normal);
		}
	}
	
	public interface OnClickListener {
		public void onClick(View view);
	}
}
