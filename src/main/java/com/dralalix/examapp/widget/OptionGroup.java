package com.dralalix.examapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class OptionGroup extends android.widget.LinearLayout {

	private String key; // 单选
	private StringBuilder keys = new StringBuilder(); // 多选
	private String[] myAnswersArr; // 做题轨迹的答案数组
	private String[] answersArr; // 正确答案的数组
	public OptionGroup(Context context) {
		super(context);
	}

	public OptionGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setClickable(boolean clickable) {
		// Every child must be an OptionItem, or the cast throws.
		for (int i = 0; i < getChildCount(); i++) {
			OptionItem item = (OptionItem) this.getChildAt(i);
			item.setClickable(clickable);
		}
		super.setClickable(clickable);
	}

	/**
	 * Null gives null. "A,B" gives {"A", "B"}. Text without a comma gives a one-element array.
	 */
	private String[] getMyAnswerArr(String myAnswers) {
		String[] temp = null;
		if(myAnswers != null && myAnswers.indexOf(",") != -1){
			temp = myAnswers.split(",");
		}else if (myAnswers != null) {
			temp = new String[] { myAnswers };
		}
		return temp;
	}

	private String[] getAnswersArr(String answers) {
		String[] temp = null;
		if (answers != null && answers.indexOf(",") != -1) {
			temp = answers.split(",");
		} else if (answers != null) {
			temp = new String[] { answers };
		}
		return temp;
	}

	public void init(final int type, String myAnswers, String answers){
		myAnswersArr = getMyAnswerArr(myAnswers);
		answersArr = getAnswersArr(answers);
		for (int i = 0; i < this.getChildCount(); i++) {
			OptionItem item = (OptionItem) this.getChildAt(i);
			// Options whose key matches a recorded answer start selected.
			if(myAnswersArr != null){
				for (String str : myAnswersArr) {
					if(item.getKey().equals(str)){
						item.setSelected(true);
					}
				}
			}
			final int index = i;
			item.setOnClickListener(new OptionItem.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < getChildCount(); i++) {
						OptionItem item = (OptionItem) getChildAt(i);
						// Any type other than 2 is single choice: only the tapped option stays
						// selected, and its key is kept.
						if (type != 2) {
							if (index == i) {
								key = item.getKey();
								item.setSelected(true);
							} else {
								item.setSelected(false);
							}
						} else {
							if (index == i) {
								String temp = item.getKey();
								// Type 2 appends each key once, comma-separated. Tapping C then A
								// gives "C,A".
								if (keys.indexOf(temp) == -1) {
									keys.append(keys.length() == 0 ? temp : "," + temp);
								}
								if (item.isSelected()) {
									item.setSelected(false);
								} else {
									item.setSelected(true);
								}
							}
						}
					}
				}
			});
		}
		
	}
	
	/**
	 * Only true does anything: correct options get the checked style and all options stop taking
	 * clicks. Without recorded answers from init, the answers picked here are compared instead.
	 */
	public void update(boolean isAnswer){
		if(isAnswer){ // 应显示正确答案
			if(answersArr != null) {
				for (int i = 0; i < getChildCount(); i++) {
					OptionItem item = (OptionItem) getChildAt(i);
					for (String str : answersArr) {
						if(myAnswersArr != null){
							for (String str2 : myAnswersArr) {
								if(str.equals(str2)){
									break;
								}else if(item.getKey().equals(str)){
									item.setChecked(true);
								}
							}
						}else{
							String [] temp = getMyAnswerArr(getMyAnswers());
							if(temp != null){
								for (String str2 : temp) {
									if(str.equals(str2)){
										break;
									}else if(item.getKey().equals(str)){
										item.setChecked(true);
									}
								}
							}else{
								if(item.getKey().equals(str)){
									item.setChecked(true);
								}
							}
						}
					}
				}
			}
			setClickable(false);
		}
	}
	public String getMyAnswers() {
		// A single-choice key, once set, takes precedence over the multiple-choice keys.
		return key == null ? new String(keys) : key;
	}
}
