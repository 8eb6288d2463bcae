/*
 * Lets the user edit the detail and target text of one SubReport passed in through the intent with
 * an llId, then returns both to the caller as the activity result. onCreate checks the extras and
 * calls init, which fills the two fields and keeps the starting values in detail and target.
 * Saving writes the trimmed text back into subReport and returns RESULT_OK. Cancel and back go
 * through exist, which compares the fields with those starting values before returning
 * RESULT_CANCELED.
 */
package com.bribetor.androidnma.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.domain.SubReport;
import com.bribetor.components.AlertDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;

public class ReportAddDetailActivity extends BaseActivity {
	/**
	 * Caller-supplied key that is sent back with every result; -1 means the extra was missing, and
	 * -100 makes exist count any input as a change.
	 */
	private int llId;

	private EditText reportAddDetail;
	private EditText reportTarget;
	private Button btnSave;
	private Button btnCancel;
	private SubReport subReport;
	/**
	 * detail and target hold the values read from subReport in init; exist compares the current
	 * field text against them to decide whether to warn.
	 */
	private String detail;
	private String target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局
		setContentView(R.layout.report_add_report_detail);
		activity = this;
		subReport = (SubReport) this.getIntent().getSerializableExtra("subReport");
		llId = getIntent().getIntExtra("llId", -1);
		// Without both extras there is nothing to edit or return, so the activity closes before
		// init touches subReport.
		if ((subReport == null) || (llId == -1)) {
			showToast(activity, "参数传递错误!", Constants.TOAST_TYPE.ALERT, 0);
			finish();
			return;
		}
		init();
	}

	private void init() {
		initCommonTopBar("汇报明细");
		commonTopBackBtn.setVisibility(View.GONE);
		commonTopOptBtn.setVisibility(View.GONE);
		this.reportAddDetail = ((EditText) findViewById(R.id.report_add_detail));
		this.reportTarget = ((EditText) findViewById(R.id.report_target));
		this.btnSave = ((Button) findViewById(R.id.report_add_detail_btn_ok));
		this.btnCancel = ((Button) findViewById(R.id.report_add_detail_btn_cancel));
		detail = subReport.getReportDetail();
		target = subReport.getReportTarget();

		this.reportAddDetail.setText(detail);
		this.reportTarget.setText(target);

		this.btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields blank after trimming means nothing is saved: the dialog's left
				// button finishes without calling setResult, so the caller gets Android's default
				// RESULT_CANCELED, and the right button keeps the user here.
				if ((reportAddDetail.getText().toString().trim().equals(""))
						&& (reportTarget.getText().toString().trim().equals(""))) {
					final AlertDialog dialog = new AlertDialog(activity);
					dialog.setTitle("提示").setIcon(R.drawable.common_tips).setMsg("你还没有输入汇报明细！")
							.setLeftBtnText("确定").setRightBtnText("取消")
							.setLeftBtnListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog.dismiss();
									finish();
								}

							}).setRightBtnListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog.dismiss();
								}
							});
				} else {
					subReport.setReportDetail(reportAddDetail.getText().toString().trim());
					subReport.setReportTarget(reportTarget.getText().toString().trim());
					// Saving is allowed with only one field filled; the flag then comes out false,
					// e.g. a detail of "x" with no target gives false from isFull.
					subReport.setbIfProperty(isFull(subReport));
					intent = new Intent();
					bundle = new Bundle();
					bundle.putSerializable("subReport", subReport);
					bundle.putInt("llId", llId);
					intent.putExtras(bundle);
					// llId is returned alongside the edited subReport.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		this.btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exist();
			}
		});
	}

	public void onBackPressed() {
		exist();
	}

	private void exist() {
		boolean changed = false;
		// For llId -100 any input counts as a change; otherwise compare with the original values
		if (llId == -100) {
			changed = (!reportAddDetail.getText().toString().trim().equals(""))
					|| (!reportTarget.getText().toString().trim().equals(""));
		} else {
			// A field counts as changed only when its starting value was not blank and differs
			// from the trimmed text, so typing into a field that started blank gives no prompt; a
			// start of "a" and text " a " trim to equal values and count as unchanged.
			changed = ((StringHelper.isNotBlank(detail)) && (!detail.equals(reportAddDetail.getText().toString()
					.trim())))
					|| ((StringHelper.isNotBlank(target)) && (!target.equals(reportTarget.getText().toString().trim())));
		}

		if (changed) {
			final AlertDialog dialog = new AlertDialog(activity);
			dialog.setTitle("提示").setIcon(R.drawable.common_tips).setMsg("离开后您填写的数据将会丢弃，您确定要离开吗?")
					.setLeftBtnText("确定").setRightBtnText("取消").setLeftBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							intent = new Intent();
							bundle = new Bundle();
							bundle.putSerializable("subReport", subReport);
							bundle.putInt("llId", llId);
							intent.putExtras(bundle);
							// subReport is modified only on save, so here it
							// goes back with its original values.
							setResult(RESULT_CANCELED, intent);
							activity.finish();
						}

					}).setRightBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
		} else {
			// Nothing changed, so the untouched subReport and llId go back with RESULT_CANCELED at
			// once.
			intent = new Intent();
			bundle = new Bundle();
			bundle.putSerializable("subReport", subReport);
			bundle.putInt("llId", llId);
			intent.putExtras(bundle);
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}

	/**
	 * Static and reads only the report it is given; returns true only when both its detail and its
	 * target are non-blank.
	 */
	public static boolean isFull(SubReport subReport) {
		if (StringHelper.isBlank(subReport.getReportDetail())) {
			return false;
		}
		if (StringHelper.isBlank(subReport.getReportTarget())) {
			return false;
		}
		return true;
	}

}
