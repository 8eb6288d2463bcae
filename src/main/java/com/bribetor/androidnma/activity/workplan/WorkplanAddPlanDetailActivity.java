/*
 * Edits the detail and target text of one SubWorkplan passed in through the intent, inside a
 * dialog-sized window, and hands the object back to the caller together with its llId. onCreate
 * reads the extras and builds the form through init only when both are present. After that, the
 * save button, the cancel button and the back key decide the result. Saving trims both fields,
 * marks the plan complete through isFull and returns RESULT_OK. The other exits return
 * RESULT_CANCELED with the object as it was, and exist first asks for confirmation when the input
 * looks changed.
 */
package com.bribetor.androidnma.activity.workplan;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.domain.SubWorkplan;
import com.bribetor.components.AlertDialog;
import com.bribetor.util.Constants.TOAST_TYPE;
import com.bribetor.util.StringHelper;

public class WorkplanAddPlanDetailActivity extends BaseActivity {
	private SubWorkplan subWorkplan ;
	private int llId ;
	private EditText workplanAddDetail;
	private EditText workplanTarget ;
	private Button btnSave;
	private Button btnCancel;
	
	private boolean bIfAdd ;
	private String detail;
	private String target ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workplan_add_plan_detail);
		activity = this;

		// Sizes the window to 90% of the display width and as tall as its content, centred, so the
		// activity looks like a dialog; on a 1080-pixel-wide display the width is (int)(1080 *
		// 0.9) = 972.
		final Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = (int) (d.getWidth() * 0.9);
		this.getWindow().setAttributes(lp);
		this.getWindow().setGravity(Gravity.CENTER);
		
		subWorkplan = (SubWorkplan)getIntent().getSerializableExtra("subWorkplan") ;
		// llId defaults to -1 when the extra is absent, and -1 is the value that rejects the call,
		// so callers must send both subWorkplan and an llId other than -1.
		llId = getIntent().getIntExtra("llId", -1);
		bIfAdd = getIntent().getBooleanExtra("bIfAdd",false);
		if (subWorkplan != null && llId != -1) {
			init() ;
		} else {
			this.showToast(activity, "参数传递错误!", TOAST_TYPE.INFO,
					Toast.LENGTH_SHORT);
			finish() ;
		}
	}

	private void init() {
		commonTopBackBtn = (Button) findViewById(R.id.common_top_panel_left_btn);
		//去除返回按钮
		commonTopBackBtn.setVisibility(View.INVISIBLE);
		initCommonTopBar("计划明细");
		workplanAddDetail = (EditText) findViewById(R.id.workplan_add_detail) ;
		workplanTarget = (EditText) findViewById(R.id.workplan_target) ;
		btnSave = (Button) findViewById(R.id.workplan_add_detail_btn_ok) ;
		btnCancel = (Button) findViewById(R.id.workplan_add_detail_btn_cancel) ;
		
		// The starting values are kept in detail and target so that exist can compare the edited
		// text against them later.
		detail = subWorkplan.getWorkplanDetail() ;
		target = subWorkplan.getWorkplanTarget() ;
		workplanAddDetail.setText(detail) ;
		workplanTarget.setText(target) ;
		
		//用户点击保存返回调用
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//输入为空，提示用户
				if (workplanAddDetail.getText().toString().trim().equals("")&&workplanTarget.getText().toString().trim().equals("")) {
					final AlertDialog dialog = new AlertDialog(activity);
					dialog
							.setTitle("提示")
							.setIcon(R.drawable.common_tips)
							.setMsg("您还没有输入计划明细！")
							.setLeftBtnText("确定")
							.setLeftBtnListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Leaving after the empty-input notice returns RESULT_CANCELED
									// with the unmodified subWorkplan and its llId, so the caller
									// still receives both extras.
									intent = new Intent();
									bundle = new Bundle();
									bundle.putSerializable("subWorkplan", subWorkplan);
									bundle.putInt("llId", llId);
									intent.putExtras(bundle);
									setResult(RESULT_CANCELED, intent);
									finish();
								}
							});
				}else{
					// 获取计划明细值
					subWorkplan.setWorkplanDetail(workplanAddDetail.getText().toString().trim()) ;
					subWorkplan.setWorkplanTarget(workplanTarget.getText().toString().trim()) ;
					// bIfProperty records whether both fields now hold text; for example, a detail
					// of "visit" with an empty target is saved but flagged as not complete.
					subWorkplan.setbIfProperty(isFull(subWorkplan)) ;
					intent = new Intent();
					bundle = new Bundle();
					bundle.putSerializable("subWorkplan", subWorkplan);
					bundle.putInt("llId", llId);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish() ;
				}
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exist();
			}
		});
	}

	@Override
	public void onBackPressed() {
		exist();
	}
	 
	/**
	 * 判断用户是否已经修改明细数据，提醒用户
	 */
	private void exist() {

		boolean changed ;
		// An llId of -100 is handled as an entry with no prior text, so any non-blank input counts
		// as a change. Otherwise a field counts only if it started non-blank and now differs after
		// trimming: an original "A" edited to "B" or cleared prompts, while a field that was blank
		// at the start never does.
		if(llId == -100){
			changed =  !(workplanAddDetail.getText().toString().trim().equals("")&&workplanTarget.getText().toString().trim().equals(""));
		}else{
			changed = (StringHelper.isNotBlank(detail)&&!detail.equals(workplanAddDetail.getText().toString().trim()))||
			(StringHelper.isNotBlank(target)&&!target.equals(workplanTarget.getText().toString().trim())) ;
		}
		if(changed){
			// Confirming discards the edits: the result carries the subWorkplan unchanged, because
			// only the save path writes the fields back. The negative button just closes the
			// prompt and keeps the activity open.
			new Builder(activity).setTitle("提示").setMessage("离开后您填写的数据将会丢弃，您确定要离开吗?").setPositiveButton("确定",
					 new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							intent = new Intent();
							bundle = new Bundle(); 
							bundle.putSerializable("subWorkplan", subWorkplan);
							bundle.putInt("llId", llId);
							intent.putExtras(bundle);
							setResult(RESULT_CANCELED, intent);
							activity.finish() ;
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}else{
			intent = new Intent();
			bundle = new Bundle();
			bundle.putSerializable("subWorkplan", subWorkplan);
			bundle.putInt("llId", llId);
			intent.putExtras(bundle);
			setResult(RESULT_CANCELED, intent);
			finish() ;
		}
	}
	
	 /**
	  * Returns true only when both the detail and the target are non-blank according to
	  * StringHelper, checking the detail first.
	  */
	 public static boolean isFull(SubWorkplan data){
		 if(StringHelper.isBlank(data.getWorkplanDetail())){
			 return false ;
		 }else if(StringHelper.isBlank(data.getWorkplanTarget())){
			 return false ;
		 }
		 return true ;
	 }
}
