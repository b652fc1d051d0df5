/*
 * Runs an exam session: it loads the answer sheet, shows one question per pager page and submits
 * the answers on leaving. Loading first asks for saved history for the exam id. On code 1, pages
 * are rebuilt from the history's info array; on any other code, or when that array is empty, the
 * fresh question list is requested. Both paths end in initExamHall. Pages report edits by local
 * broadcast, which updates the adapter and marks the session as needing submission. Back and quit
 * both go through saveExamInfo, which submits only after an edit and offers a retry when the
 * server rejects the answers.
 */
package com.dralalix.examapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.dialog.AlertDialog;
import com.framework.jcodecraeer.dialog.LoadingDialog;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.toolbox.NetUtils;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.adapter.ExamPagerAdapter;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Exam;
import com.dralalix.examapp.model.ExaminationPager;
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.helper.PageTransformer;
import com.dralalix.examapp.widget.helper.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;

public class ExaminationHallActivity extends MyActivity {
	private Exam exam;
	private LoadingDialog loadingDialog;
	private ExamPagerAdapter adapter;
	private ViewPager mViewPager;
	private MyReceiver receiver;
	/**
	 * Set only by the broadcast receiver, so an exam that is opened and left without edits is
	 * never submitted.
	 */
	private boolean isNeedHandup;

	private void showLoadingDialog(String text) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this).builder()
					.setCancelabe(true)
					.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setLoadingText(text);
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if(loadingDialog!=null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onCreate (@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Contacts.ACTION);
		receiver = new MyReceiver();
		// Registered for the activity's whole life and removed in onDestroy, so page updates are
		// received only while this screen exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	public int layoutResID() {
		return R.layout.activity_examination_hall;
	}

	@Override
	public void initialize() {
		exam = (Exam) getIntent().getSerializableExtra("Exam");
		setMyTitle(exam.getTitle());

		mViewPager = getView(R.id.view_examination_paper);
		ViewPagerScroller scroller = new ViewPagerScroller(this);
		// Page changes animate over 800 ms instead of the pager's default duration.
		scroller.setScrollDuration(800);
		scroller.initViewPagerScroll(mViewPager);
		mViewPager.setPageTransformer(true, new PageTransformer());

		initExamFromHistory();
	}

	@Override
	public void onClick_Quit(View view) {
		saveExamInfo();
	}

	private void initExamFromHistory() {
		// This dialog stays up through the history request and any fallback request; initExamHall
		// or a failure callback dismisses it, since onFinish here does nothing extra.
		showLoadingDialog("正在初始化数据...");
		RequestParams params = new RequestParams(this);
		params.addFormDataPart("eid", exam.getExamId());
		HttpRequest.post("https://203.0.113.1/index.php?g=app&m=writeread&a=examination_show", params, new JsonHttpRequestCallback() {
			@Override
			protected void onSuccess (JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				int code = Integer.valueOf(jsonObject.getString(Api.CODE));
				if(code == 1){
					initExamHall(true, jsonObject);
				}else{
					initExam();
				}
			}
			@Override
			public void onFailure (int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				// Both toasts can appear for a single failure when the error is a network error
				// and there is also no connection.
				if(errorCode == ERROR_RESPONSE_NETWORK){
					ToastUtils.showToast("网络不给力！");
				}
				if(!NetUtils.isConnected(ExaminationHallActivity.this)){
					ToastUtils.showToast("连接不到网络！");
				}
				// Dismissed here because onFinish in this callback leaves the dialog alone.
				dismissLoadingDialog();
			}
			@Override
			public void onFinish () {
				super.onFinish();
			}
		});
	}

	/**
	 * isHistory selects where the entries sit: under result.info for saved history, or directly
	 * under result for a fresh list. Entries with type "0" are skipped, so entries of types 0, 1
	 * and 2 give two pages.
	 */
	private void initExamHall(boolean isHistory, JSONObject jsonObject) {
		List<ExaminationPager> pagers = new ArrayList<>();
		JSONArray jsonArray;
		if(isHistory){
			JSONObject json = jsonObject.getJSONObject(Api.RESULT);
			jsonArray = json.getJSONArray("info");
		}else{
			jsonArray = jsonObject.getJSONArray(Api.RESULT);
		}
		// When no pages are built the adapter stays null, so onClick_Next reports the last
		// question and saveExamInfo closes without submitting.
		if (jsonArray == null || jsonArray.isEmpty()) {
			// Only an empty history falls back to the fresh question list
			if (isHistory) {
				initExam();
			}
		} else {
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject info = jsonArray.getJSONObject(i);
				if(!info.getString("type").equals("0")){
					ExaminationPager examinationPager = new ExaminationPager();
					examinationPager.load(info);
					pagers.add(examinationPager);
				}
			}
			adapter = new ExamPagerAdapter(getSupportFragmentManager(), pagers);
			mViewPager.setAdapter(adapter);
		}
		// On the empty-history path this runs right after initExam starts, so the dialog closes
		// before the fresh list arrives.
		dismissLoadingDialog();
	}

	/**
	 * No dialog is opened here; this request relies on the one opened in initExamFromHistory.
	 */
	private void initExam() {
		RequestParams params = new RequestParams(this);
		params.addFormDataPart("eid", exam.getExamId());
		HttpRequest.post("https://203.0.113.1/index.php?g=app&m=questions_answers", params, new JsonHttpRequestCallback() {
			@Override
			protected void onSuccess (JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				initExamHall(false, jsonObject);
			}
			@Override
			public void onFailure (int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				dismissLoadingDialog();
			}
		});
	}

	private void saveExamInfo() {
		// If no page has reported an edit, there is nothing to submit, so the screen just closes.
		if(!isNeedHandup){
			finish();
			return;
		}
		List<ExaminationPager> infos = null;
		if(adapter != null){
			infos = adapter.getFinalDatas();
		}
		// No loaded pages also means the screen closes without a request.
		if(infos == null || infos.size() == 0){
			finish();
			return;
		}
		showLoadingDialog("正在提交考试信息...");
		RequestParams params = new RequestParams(this);
		params.addFormDataPart("cid", exam.getExamId());
		params.addFormDataPart("eid", exam.getExamId());
		// All pages are serialized into one JSON string for the info field.
		params.addFormDataPart("info", JSON.toJSONString(infos));
		HttpRequest.post("https://203.0.113.1/index.php?g=app&m=writeread&a=writeread", params, new JsonHttpRequestCallback() {
			@Override
			protected void onSuccess (JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				int code = Integer.valueOf(jsonObject.getString(Api.CODE));
				// Only code 1 closes the screen; any other code keeps it open and asks whether to
				// resubmit.
				if(code == 1){
					ToastUtils.showToast("提交成功！");
					finish();
				}else {
					showFailureDialog();
				}
			}
			@Override
			public void onFinish () {
				super.onFinish();
				dismissLoadingDialog();
			}
		});

	}

	private void showFailureDialog() {
		new AlertDialog(this).builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(false)
				.setTitle("提交失败")
				.setMsg("是否重新提交？")
				.setPositiveButton("重新提交", new View.OnClickListener() {
					@Override
					public void onClick (View v) {
						try {
							// Retrying reruns the whole submit path, including the isNeedHandup
							// and empty checks, and reads the adapter's data again.
							saveExamInfo();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel closes the screen without submitting.
						finish();
					}
				}).show();
	}

	@Override
	public void onBackPressed () {
		// Back is routed through the same submit path as quit instead of closing at once.
		saveExamInfo();
	}

	public void onClick_Previous(View view) {
		int curIndex = mViewPager.getCurrentItem();
		if (curIndex == 0) {
			ToastUtils.showToast("已经是第一题了！");
		} else {
			mViewPager.setCurrentItem(--curIndex, true);
		}
	}

	public void onClick_Next(View view) {
		int curIndex = mViewPager.getCurrentItem();
		// A pager with no adapter yet counts as already being on the last question.
		if (adapter == null || curIndex == (adapter.getCount() - 1)) {
			ToastUtils.showToast("已经是最后一题了！");
		} else {
			mViewPager.setCurrentItem(++curIndex, true);
		}
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive (Context context, Intent intent) {
			if (Contacts.ACTION.equals(intent.getAction())) {
				// Position defaults to -1 when the extra is missing and is passed to updateData
				// unchanged.
				int position = intent.getIntExtra(Contacts.POSITION, -1);
				ExaminationPager examinationPager = (ExaminationPager) intent.getSerializableExtra(Contacts.EXAMINATION_PAGER);
				adapter.updateData(position, examinationPager);
				isNeedHandup = true;
			}
		}
	}
}
