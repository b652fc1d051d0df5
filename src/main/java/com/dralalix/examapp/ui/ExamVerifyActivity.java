/*
 * Lets the user pick one exam from a server-supplied list and unlock it with a verification code
 * before opening the exam hall. The Exam passed in the intent supplies the title and the ids used
 * by both requests. Once the classify button has been laid out, its width sizes the code field and
 * the popup, and then the exam list is fetched. Names from the list feed the popup, and ids go
 * into a parallel list. Confirming checks the code on the server and, on success, forwards the
 * Exam with the chosen exam id and name.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.dialog.LoadingDialog;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.toolbox.NetUtils;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Exam;
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.ClassifyPopWin;
import com.dralalix.examapp.widget.CycleView;

import java.util.ArrayList;
import java.util.List;

public class ExamVerifyActivity extends MyActivity {
	private LoadingDialog loadingDialog;
	private CycleView cycleView;
	private TextView tv_classify;
	/**
	 * Built only after a non-empty list arrives; it stays null otherwise.
	 */
	private ClassifyPopWin pop;
	/**
	 * Exam ids from the last list response, in the same order as the names given to the popup, so
	 * the popup's current index picks the matching id.
	 */
	private List<String> ids;
	private EditText edit_verify_code;
	private Exam exam;

	@Override
	public int layoutResID() {
		return R.layout.activity_exam_verify;
	}

	@Override
	public void initialize() {
		// The launching screen must supply an Exam under the key "Exam"; its title, major id, exam
		// type id and subject id are all read here or in later requests.
		exam = (Exam) getIntent().getSerializableExtra("Exam");
		setMyTitle(exam.getTitle());
		cycleView = getView(R.id.cycleView_exam_verify_banner);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cycleView.getLayoutParams();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Banner height is a quarter of the screen width, e.g. a 1080 px wide screen gives 270 px.
		params.height = screenWidth / 4;
		cycleView.setLayoutParams(params);

		tv_classify = getView(R.id.btn_show_classify);
		edit_verify_code = getView(R.id.edit_input_verify_code);

		// Widths are zero until the first layout pass, so both the sizing and the list request
		// wait for it.
		tv_classify.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout () {
				// Removed first so that later layout passes neither resize the field again nor
				// repeat the request.
				tv_classify.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int width = tv_classify.getWidth();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) edit_verify_code.getLayoutParams();
				params.width = width;
				edit_verify_code.setLayoutParams(params);
				getExamList(width, exam.getMajorId(), exam.getExamTypeId() + "");
			}
		});
	}

	private void showLoadingDialog(String text) {
		// The dialog is built once and reused; later calls only change its text before showing it.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this).builder()
					.setCancelabe(true)
					.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setLoadingText(text);
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void getExamList(final int width, String majorId, String examTypeId) {
		showLoadingDialog("加载中...");
		RequestParams params = new RequestParams(this);
		params.addFormDataPart("mid", majorId);
		params.addFormDataPart("syid", examTypeId);
		HttpRequest.post("https://203.0.113.1/index.php?g=app&m=examination", params, new JsonHttpRequestCallback() {
			@Override
			protected void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				int code = Integer.valueOf(jsonObject.getString(Api.CODE));
				// Code 401 sends the user to the login screen and closes this one.
				if (code == 401) {
					startJCActivity(LoginActivity.class);
					finish();
				} else {
					// Replaced on every non-401 response before the empty check, so an empty
					// result leaves ids empty and Confirm then reports that there are no
					// questions.
					ids = new ArrayList<>();
					List<String> datas = new ArrayList<>();
					JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
					// Returning here still lets onFinish dismiss the loading dialog.
					if(jsonArray == null || jsonArray.isEmpty())
						return;
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						datas.add(json.getString("name"));
						ids.add(json.getString("id"));
					}
					pop = new ClassifyPopWin(ExamVerifyActivity.this, tv_classify, width, datas);
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				// Only a missing connection is reported; other failures pass without a message.
				if (!NetUtils.isConnected(ExamVerifyActivity.this)) {
					ToastUtils.showToast("连接不到网络！");
				}
			}

			@Override
			public void onFinish () {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	public void onClick_Confirm (View view) {
		// Also covers a list request that has not returned yet, when ids is still null.
		if (ids == null || ids.isEmpty()) {
			ToastUtils.showToast("没有相关试题！");
			return;
		}
		String code = edit_verify_code.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtils.showToast("请输入验证码！");
			return;
		}
		checkCode(code);
	}

	private void checkCode(String code) {
		showLoadingDialog("正在验证...");
		RequestParams params = new RequestParams(this);
		params.addFormDataPart("code", code);
		// The code is checked against the exam's subject id, not against the exam id chosen in the
		// popup.
		params.addFormDataPart("id", exam.getSubjectId());
		HttpRequest.post("https://203.0.113.1/index.php?g=app&m=subject_item&a=code", params, new JsonHttpRequestCallback() {
			@Override
			protected void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				int code = Integer.valueOf(jsonObject.getString(Api.CODE));
				if (code == 1) {
					// Writes the chosen id and name into this screen's Exam before passing it on;
					// this screen stays open behind the hall.
					exam.setExamId(ids.get(pop.getCurrentIndex()));
					exam.setTitle(pop.getCurrentItem());
					Intent intent = new Intent(ExamVerifyActivity.this, ExaminationHallActivity.class);
					intent.putExtra("Exam", exam);
					startActivity(intent);
				}else{
					String msg = jsonObject.getString(Api.MSG);
					ToastUtils.showToast(msg);
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
			@Override
			public void onFinish () {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}
}
