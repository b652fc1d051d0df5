package com.dralalix.examapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;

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
			// Options whose key matches a recorded answer start selected, their keys kept as if tapped.
			if(myAnswersArr != null){
				for (String str : myAnswersArr) {
					if(item.getKey().equals(str)){
						item.setSelected(true);
						if (type == 2) keys.append(keys.length() == 0 ? str : "," + str); else key = str;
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
								// Type 2 keeps the chosen keys comma-separated in tapping order (C then
								// A gives "C,A"); tapping a chosen option again takes its key out.
								if (item.isSelected()) {
									item.setSelected(false);
									keys = new StringBuilder(("," + keys + ",").replace("," + temp + ",", ",").replaceAll("^,|,$", ""));
								} else {
									keys.append(keys.length() == 0 ? temp : "," + temp);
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
	 * Only true does anything: right options that were not chosen get the checked style and all
	 * options stop taking clicks. Without recorded answers from init, the answers picked here are
	 * compared instead.
	 */
	public void update(boolean isAnswer){
		if(isAnswer){ // 应显示正确答案
			if(answersArr != null) {
				String[] mine = myAnswersArr != null ? myAnswersArr : getMyAnswerArr(getMyAnswers());
				for (int i = 0; i < getChildCount(); i++) {
					OptionItem item = (OptionItem) getChildAt(i);
					for (String str : answersArr) {
						if (item.getKey().equals(str) && (mine == null || !Arrays.asList(mine).contains(str))) {
							item.setChecked(true);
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
