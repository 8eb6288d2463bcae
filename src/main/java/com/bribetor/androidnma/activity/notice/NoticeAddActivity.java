/*
 * Lets a user compose and publish a notice: it gets the notice types the user may publish, either
 * from Cache.publishableType or, when none are cached, from NoticeClient.getNoticeType in
 * InitParasAsy, and fills the type spinner through setDefault. The form collects title, content,
 * range, SMS and push flags into fields that SumbitAsy later passes to NoticeClient.noticeAdd. A
 * custom range is chosen in ConDeptSelActivity; on return, onActivityResult reads the shared
 * Cache.conUnitSel and Cache.conPersonSel maps and flattens them into comma-separated userId and
 * names strings. Attachments come back from FileUploadActivity and share one objectId.
 * Cache.publishableType and Cache.hasPublicRight are static and outlive this screen, so a later
 * opening can skip the fetch or close at once.
 */
package com.bribetor.androidnma.activity.notice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConDeptSelActivity;
import com.bribetor.androidnma.activity.file.FileUploadActivity;
import com.bribetor.androidnma.client.FileClient;
import com.bribetor.androidnma.client.NoticeClient;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.FileInfo;
import com.bribetor.androidnma.domain.NoticePublicType;
import com.bribetor.components.AlertDialog;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.crouton.Style;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 发布公告
 */
public class NoticeAddActivity extends BaseActivity {
	// 公共属性
	private Button backButton;
	private LinearLayout filesLayout;
	private LinearLayout mAttachLL;
	private ScrollView scrollView;
	/**
	 * Id of the type to preselect, read from the NOTICETYPE extra; it may be null, in which case
	 * the first entry is selected.
	 */
	private String noticeType;
	/**
	 * Shown only in the toast that setDefault raises when the requested type is not among the
	 * publishable ones.
	 */
	private String titleName;
	private String count; // 前台传进来
	private String issueState;
	// 发布公告前搜集的参数数据
	private EditText publishTypeEditText; // 公告类型
	private CheckBox isSmsCheckBox; // 是否发送短信
	private CheckBox isMessageCheckBox; // 是否推送消息
	private RadioButton smsRadioButton; // 需要短信
	private RadioButton noSmsRadioButton; // 不需要短信
	private RelativeLayout smsRL;
	private Button btnOk; // 提交
	private TextView fileView; // 添加附件
	private EditText title;
	private EditText noticeRangeView;
	private EditText defineText; // 自定义范围
	private RelativeLayout defineView; // 自定义范围
	private EditText content;
	// 初始化公告类型后返回的结果
	private ResponseObject initParamInfo;
	// 提交公告返回的结果
	private ResponseObject subMitInfo;
	// 提交公告
	private String noticeTitle; // 公告标题
	/**
	 * An empty string means no type is chosen. The placeholder entry at spinner index 0 also has
	 * the id "", so submit rejects it.
	 */
	private String publishTypeId = ""; // 发布类型
	private String publishTypeName; // 发布类型名称
	private String publishRelation = ""; // 发布类型是否是关联单位
	/**
	 * Range codes sent to the server: "1" = 本部门, "2" = 本单位, "3" = 自定义 (custom, which requires
	 * userId).
	 */
	private String noticeRange = "1";// 发布范围
	private String noticeContent;// 公告内容
	/**
	 * "00A" when the SMS box is checked and "00B" when it is not; the default matches a checked
	 * box.
	 */
	private String smsString = "00A"; // 是否发送短信
	private String isMessgaeSend = "1"; // 是否推送消息
	private ImageView fileIconImageView;
	private TextView fileNameTv;
	private ImageView fileDeleteBtn;
	// 公告类型;
	private NoticePublicType[] type;
	private ImageButton publishTypeImageButton; // 发布类型按钮
	private ImageButton noticeRangeBtn; // 发布范围按钮
	private ArrayAdapter<NoticePublicType> adapter;
	// 选择发布范围
	private Spinner publishTypeSpinner;
	private Spinner rangeSpinner;
	// 公告发布范围
	private final String[] range_type = { "本单位", "本部门", "自定义" };
	private List<FileInfo> fileList = new ArrayList<FileInfo>();
	private NoticeClient client;
	private ImageButton defineBtn;
	/**
	 * Matches case 111 in onActivityResult.
	 */
	private int REQUEST_CODE_FILE = 111;
	/**
	 * The literal 000 is octal zero, so this is 0 and matches case 0 in onActivityResult.
	 */
	private int REQUEST_CODE_USER = 000;
	/**
	 * Attachment group id returned by FileUploadActivity. It is passed back on every later upload
	 * so that all files share it, and it is reset to "" when the last file is removed.
	 */
	private String objectId = "";
	/**
	 * Comma-separated display names of the custom range; it holds the same entries in the same
	 * order as userId.
	 */
	private String names = "";
	private String userId = "";
	/**
	 * Running tag counter for the views in filesLayout: loadAttach raises it once per spacer and
	 * once per file row, and removeAttach lowers it once per view it removes.
	 */
	private int pos = 0; // 容器id号
	/**
	 * Both maps are keyed first by an org id and then by contact key; conPerSel's outer key is
	 * compared with Cache.ORG_ID to decide whether entries belong to another org.
	 */
	private Map<String, LinkedHashMap<String, Contact>> conUnitSel = new HashMap<String, LinkedHashMap<String, Contact>>();// 选择后返回的单位
	private Map<String, LinkedHashMap<String, Contact>> conPerSel = new HashMap<String, LinkedHashMap<String, Contact>>();// 选择后返回的人员
	private boolean bIfRelativeNotice = false; // 判断是否是发布关联公告，如果是，则选择范围只能是自定义

	/**
	 * Reads the launch extras, builds the form, and then chooses one of three paths: close if
	 * Cache says the user has no rights, fetch the types if none are cached, or rebuild the
	 * spinner from the cached types.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.notice_add);
		activity = this;
		noticeType = getIntent().getStringExtra("NOTICETYPE");
		titleName = getIntent().getStringExtra("TITLENAME");
		count = getIntent().getStringExtra("COUNT");
		// 初始化页面控件
		initView();
		client = new NoticeClient();
		// NEED_SEND_INFO：1：需要 ,0：不需要；
		// IS_RELATION：1：是关联单位公告，只能选择自定义发送范围
		if (Cache.hasPublicRight == -1) {
			// hasPublicRight is set to -1 by InitParasAsy when no type is publishable, so later
			// openings end here without a request.
			this.showToast(activity, "您没有公告发布权限!",
					Constants.TOAST_TYPE.INFO, 0);
			this.finish();
		} else if (Cache.publishableType == null
				|| Cache.publishableType.length < 1) {
			// The network path ends in setDefault, called from InitParasAsy.onPostExecute once the
			// types arrive.
			new InitParasAsy().execute("");
		} else {
			int i = 0;
			boolean bIfFindPower = false;
			int defaultIndex = 0;
			if (noticeType != null) {
				// The cached array already contains the placeholder at index 0 (it is copied from
				// type in InitParasAsy), so the index found here lines up with the spinner
				// positions without any offset.
				for (i = 0; i < Cache.publishableType.length; i++) {
					if (Cache.publishableType[i].getId().equals(noticeType)) {
						bIfFindPower = true;
						publishTypeId = noticeType;
						defaultIndex = i;
						break;
					}
				}
			}
			// Builds fresh NoticePublicType copies so the spinner's array is separate from the
			// array in Cache.
			this.type = new NoticePublicType[Cache.publishableType.length];
			for (i = 0; i < Cache.publishableType.length; i++) {
				NoticePublicType noticePublicType = new NoticePublicType(
						Cache.publishableType[i].getId(),
						Cache.publishableType[i].getTypeName(),
						Cache.publishableType[i].getRelation(),
						Cache.publishableType[i].getPowerUpload());
				type[i] = noticePublicType;
			}
			setDefault(bIfFindPower, defaultIndex, type);
		}
		// 点击附件Text
		View frontTxtView = this.findViewById(R.id.notice_add_txt);
		// filesLayout is registered for a context menu in initView, so this long click opens the
		// attachment source menu built in onCreateContextMenu.
		frontTxtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filesLayout.performLongClick();
			}
		});
	}

	/**
	 * Finds every view and wires its listener. Any exception is printed and swallowed, so a
	 * failure part-way leaves the later views unset.
	 */
	private void initView() {
		try {
			// 初始化标题
			this.initCommonTopBar("公告发布");
			this.commonTopOptBtn.setVisibility(View.GONE);
			this.commonTopBackBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// 判断是否有数据
					if (!NoticeAddActivity.this.back()) {
						NoticeAddActivity.this.finish();
					}
				}
			});
			this.publishTypeEditText = (EditText) this
					.findViewById(R.id.notice_publish_type_ed);
			this.publishTypeSpinner = (Spinner) this
					.findViewById(R.id.notice_publish_type);
			this.publishTypeEditText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					publishTypeSpinner.performClick(); // 跳转公告发布类型spinner
				}
			});
			this.publishTypeImageButton = (ImageButton) this
					.findViewById(R.id.notice_publish_type_btn);
			this.publishTypeImageButton
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							publishTypeSpinner.performClick(); // 跳转公告发布类型spinnr
						}
					});
			// Keeps publishTypeId, the attachment link's visibility and the range state in step
			// with the chosen type.
			publishTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					 try {
						 NoticePublicType npt = (NoticePublicType)publishTypeSpinner.getSelectedItem();
			             String s = npt.getId();
			             publishTypeId = s;
			             // A powerUpload of "1" shows the attachment link. When the link is
			             // INVISIBLE, the submit handler clears objectId so no attachments are
			             // sent.
			             if (npt.getPowerUpload().equals("1")) {
			    		     fileView.setVisibility(View.VISIBLE);
			             } else {
			    		     fileView.setVisibility(View.INVISIBLE);
			             }
			             // A relation of "1" forces the custom range: earlier selections are
			             // dropped and the contact picker opens at once.
			             if (npt.getRelation().equals("1")) {
		    			     defineView.setVisibility(View.VISIBLE);
		    			     noticeRange = "3";
		    			     noticeRangeView.setText("自定义");
		    			     bIfRelativeNotice = true;
		    			     // 清空数据
		    			     defineText.setText("");
		    			     userId = "";
		    			     names = "";
		    			     conUnitSel.clear();
		    			     conPerSel.clear();
		    			     copyMapData(conUnitSel,Cache.conUnitSel,false);
		    			     copyMapData(conPerSel,Cache.conPersonSel,false);
		    			     intent = new Intent(activity, ConDeptSelActivity.class);
		    	 	         // bIfRelativeNotice was set to true just above, so the picker here
		    	 	         // always gets the multi-unit and local-unit flags.
		    	 	         if (bIfRelativeNotice) {
		    	 	             intent.putExtra("bIfChooseMutiUnit", true);
		    	 	             intent.putExtra("bIflocalunit", true);
		    	 	         }
		    	 	         activity.startActivityForResult(intent, REQUEST_CODE_USER);
			             } else {
			    	         // When the user leaves a relation type, the custom range it forced is
			    	         // cleared and the range falls back to 本单位 (code "2", spinner index
			    	         // 0).
			    	         if (bIfRelativeNotice) {
			    		         defineText.setText("");
			    		         userId = "";
			    		         names = "";
			    		         conUnitSel.clear();
			    		         conPerSel.clear();
			    		         defineView.setVisibility(View.GONE);
			    		         noticeRange = "2";
			    		         noticeRangeView.setText("本单位");
			    		         rangeSpinner.setSelection(0);
			    	         }
			                 bIfRelativeNotice = false;
			             }
			             publishTypeName = npt.getTypeName();
			             publishRelation = npt.getRelation();
			             publishTypeEditText.setText(npt.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
		             }
		             public void onNothingSelected(AdapterView<?> parent) {
		               
		             }
			     }
			);
			this.title = (EditText) this.findViewById(R.id.meeting_apply_proposer);
			this.defineView = (RelativeLayout) findViewById(R.id.notice_range_defin_view);
			this.defineText = (EditText) findViewById(R.id.notice_range_defin_text);
			// With the cursor hidden and input type 0, the field cannot be typed into; it only
			// shows names and opens the picker when clicked.
			this.defineText.setCursorVisible(false);
			this.defineText.setInputType(0); // 设置为不可编辑
			this.defineText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes both selection maps to copyMapData before opening ConDeptSelActivity;
					// the result comes back under request code 0.
					copyMapData(conUnitSel,Cache.conUnitSel,false);
					copyMapData(conPerSel,Cache.conPersonSel,false);
					intent = new Intent(activity, ConDeptSelActivity.class);
					if (bIfRelativeNotice) {
						intent.putExtra("bIfChooseMutiUnit", true);
						intent.putExtra("bIflocalunit", true);
					}
					activity.startActivityForResult(intent, REQUEST_CODE_USER);
				}
			});
			this.smsRL = (RelativeLayout) this
					.findViewById(R.id.sms_add_splited_state_ll);
			this.isSmsCheckBox = (CheckBox) this
					.findViewById(R.id.notice_add_send_sms);
			this.isMessageCheckBox = (CheckBox) this
					.findViewById(R.id.notice_add_send_message);
			// 给发送短信和推送消息选项绑定事件
			isSmsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// smsString follows the box: checked gives "00A", unchecked gives
							// "00B".
							if (isChecked) {
								smsString = "00A";
							} else {
								smsString = "00B";
							}
						}
					});
			isMessageCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The push flag is sent as "1" when checked and "0" when not.
							if (isChecked) {
								isMessgaeSend = "1";
							} else {
								isMessgaeSend = "0";
							}
						}
					});
			this.content = (EditText) this
					.findViewById(R.id.meeting_apply_contains);
			this.fileView = (TextView) this.findViewById(R.id.notice_add_txt);
			this.noticeRangeView = (EditText) this
					.findViewById(R.id.notice_range_view);
			this.noticeRangeView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// For a relation type, the dropdown is first moved to index 2 (自定义) so that it
					// opens on the only range allowed.
					if (publishRelation.equals("1")) {
						rangeSpinner.setSelection(2, true);
					}
					rangeSpinner.performClick();// 跳转发布范围spinner
				}
			});
			this.rangeSpinner = (Spinner) this.findViewById(R.id.notice_range_spinner);
			this.noticeRangeBtn = (ImageButton) this
					.findViewById(R.id.notice_range_btn);
			this.noticeRangeBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (publishRelation.equals("1")) {
						rangeSpinner.setSelection(2, true);
					}
					rangeSpinner.performClick(); // 跳转发布范围spinner
				}
			});
			// Item positions are 0 = 本单位, 1 = 本部门, 2 = 自定义; setSelection calls elsewhere use these
			// indexes.
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, range_type) {
			};

			typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			rangeSpinner.setAdapter(typeAdapter);
			/**
			 * 发布范围spinner
			 */
			rangeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
						// 选择项改变时发生
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// The decision uses the chosen label, not the position; the type's
							// label and relation are checked to reject fixed ranges for relation
							// notices.
							String selectedString = (String) parent.getItemAtPosition(position);
							String selectedPublicType = publishTypeEditText.getText().toString();
							if (selectedString.equals("本部门")) {
								// On a refused choice the method returns early, so noticeRange and
								// the text field keep their previous values even though the
								// spinner now shows the refused item.
								if (selectedPublicType.equals("关联单位公告") && publishRelation.equals("1")) {
									showToast(activity, "关联单位公告只能选择自定义范围!",
											Constants.TOAST_TYPE.INFO, 0);
									return;
								} else {
									defineView.setVisibility(View.GONE);
									noticeRange = "1";
									noticeRangeView.setText(selectedString);
								}
							} else if (selectedString.equals("本单位")) {
								if (selectedPublicType.equals("关联单位公告") && publishRelation.equals("1")) {
									showToast(activity, "关联单位公告只能选择自定义范围!",
											Constants.TOAST_TYPE.INFO, 0);
									return;
								} else {
									defineView.setVisibility(View.GONE);
									noticeRange = "2";
									noticeRangeView.setText(selectedString);
								}
							} else {
								// Any choice other than the two fixed ranges is the custom range;
								// it sets code "3" and opens the contact picker each time it is
								// chosen.
								defineView.setVisibility(View.VISIBLE);
								noticeRange = "3";
								noticeRangeView.setText("自定义");
								copyMapData(conUnitSel,Cache.conUnitSel,false);
								copyMapData(conPerSel,Cache.conPersonSel,false);
								intent = new Intent(activity,ConDeptSelActivity.class);
								if (bIfRelativeNotice) {
									intent.putExtra("bIfChooseMutiUnit", true);
									intent.putExtra("bIflocalunit", true);
								}
								activity.startActivityForResult(intent, REQUEST_CODE_USER);
							}
						
						}
						// 没有选择时发生
						public void onNothingSelected(AdapterView<?> parent) {
							// With nothing selected the range falls back to code "1" (本部门).
							noticeRange = "1";
							noticeRangeView.setText("本部门");
						}
					});

			this.filesLayout = (LinearLayout) findViewById(R.id.file_contains);
			this.mAttachLL = (LinearLayout) findViewById(R.id.attach_ll);
			// Makes filesLayout open the menu from onCreateContextMenu on a long press.
			this.registerForContextMenu(this.filesLayout);
			this.defineBtn = (ImageButton) this
					.findViewById(R.id.notice_range_defin_btn);
			defineBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					defineText.performClick();
				}
			});
			this.btnOk = (Button) this.findViewById(R.id.notice_submit);
			// Validates the fields in a fixed order and reports only the first failure: title
			// empty, no type, "<" in title, custom range without contacts, content empty, ">" in
			// title.
			this.btnOk.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					noticeTitle = title.getText().toString();
					noticeContent = content.getText().toString();
					// 做非空校验
					if (noticeTitle.equals("")){
						// Focus is requested on two fields in turn, so it ends on the last one
						// called, here the title.
						content.requestFocus();
						title.requestFocus();
						showCrouton(createCrouton(activity, "公告标题不能为空!",
								Style.ALERT,R.id.meeting_apply_proposer_fl), 1000);
					}else if (publishTypeId.equals("")) {
						publishTypeEditText.requestFocus();
						showCrouton(createCrouton(activity, "请选择发布类型", Style.ALERT,R.id.notice_publish_type_ed_fl), 1000);
					} else if (noticeTitle.indexOf("<") >= 0) { // 屏蔽特殊字符
						content.requestFocus();
						title.requestFocus();
						// Selects the first "<" so the user sees the offending character, for
						// example positions 3 to 4 for a title "abc<d".
						title.setSelection(noticeTitle.indexOf("<"),noticeTitle.indexOf("<") + 1);
						showCrouton(createCrouton(activity, "请不要输入特殊字符", Style.ALERT,R.id.meeting_apply_proposer_fl), 1000);
					} else if (noticeRange.equals("3")
							&& userId.equals("")) {
						defineText.requestFocus();
						showCrouton(createCrouton(activity, "自定义范围不能为空", Style.ALERT,R.id.notice_range_defin_text_fl), 1000);
					} else if (noticeContent.equals("")) {
						title.requestFocus();
						content.requestFocus();
						showCrouton(createCrouton(activity, "公告内容不能为空",
								Style.ALERT,R.id.meeting_apply_contains_fl), 1000);

					} else if (noticeTitle.indexOf(">") >= 0) { // 屏蔽特殊字符
						title.requestFocus();
						content.requestFocus();
						title.setSelection(noticeTitle.indexOf(">"),noticeTitle.indexOf(">") + 1);
						showCrouton(createCrouton(activity, "请不要输入特殊字符", Style.ALERT,R.id.meeting_apply_proposer_fl), 1000);
					} else {
						// An INVISIBLE attachment link means the chosen type does not take
						// attachments, so any group id from an earlier type is dropped before
						// sending.
						if (fileView.getVisibility() == View.INVISIBLE) {
							objectId = "";
						}
						new SumbitAsy().execute("");
					}
				}
			});
			this.scrollView = (ScrollView) findViewById(R.id.notice_add_scroll_view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the type array to the spinner, restores a custom range left in Cache, and selects the
	 * default type. It is called either from onCreate with cached types or from InitParasAsy after
	 * a fetch.
	 */
	private void setDefault(boolean bIfFindPower, int defaultIndex,
			 NoticePublicType[] type) {
		 adapter = new ArrayAdapter<NoticePublicType>(this,
				 android.R.layout.simple_spinner_item, type);
		
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 publishTypeSpinner.setAdapter(adapter);
		
		 // Calls getUserIdAndNameByDeptId once for each entry under each key of Cache.conUnitSel.
		 if (!Cache.conUnitSel.isEmpty()) {
			 String deptId;
			 Map.Entry<String, Contact> cEntry; 
			 for (Map.Entry<String, LinkedHashMap<String, Contact>> contactEntries : Cache.conUnitSel.entrySet()) {
				deptId = contactEntries.getKey();
				for (Iterator<Entry<String, Contact>> it = contactEntries.getValue().entrySet().iterator(); it.hasNext();) {
					cEntry = it.next();
					getUserIdAndNameByDeptId(deptId,cEntry.getValue().getDeptCode());
				}
			 }
		}
		
		// The boolean third argument here is true, whereas the calls made before opening the
		// picker pass false.
		copyMapData(Cache.conUnitSel,conUnitSel,true);
		copyMapData(Cache.conPersonSel,conPerSel,true);
		
		// The ids and names are built as in onActivityResult: contacts of other orgs get the prefix
		// "ACCOUNTUSER_" and 【org】 before the name, and the trailing comma is dropped.
		if (!conPerSel.isEmpty()) {
			 userId = "";
			 names = "";
			 StringBuilder uBuilder = new StringBuilder("");
			 StringBuilder nBuilder = new StringBuilder("");
			 String deptId;
			 Map.Entry<String, Contact> cEntry; 
			 for (Iterator<Entry<String, LinkedHashMap<String, Contact>>> cmit = conPerSel.entrySet().iterator();cmit.hasNext();) {
					Entry<String, LinkedHashMap<String, Contact>> orgEntry = cmit.next();
					for (Iterator<Entry<String, Contact>> it = orgEntry.getValue().entrySet().iterator(); it.hasNext();) {
						cEntry = it.next();
						deptId = cEntry.getKey();
				        String deptName = cEntry.getValue().getDeptName();
						if (!orgEntry.getKey().equals(Cache.ORG_ID)) {
							deptId = "ACCOUNTUSER_" + deptId;
							deptName = "【" + getOrgNameByDeptId(orgEntry.getKey()) + "】" + deptName;
						}
			            uBuilder.append(deptId).append(",");
			            nBuilder.append(deptName).append(",");
					}
			 }
			 // Drops the trailing comma: with one own-org contact keyed "d1" and one contact keyed
			 // "d2" from another org, the builder holds "d1,ACCOUNTUSER_d2," and userId becomes
			 // "d1,ACCOUNTUSER_d2".
			 userId = uBuilder.substring(0, uBuilder.length() - 1);
			 names = nBuilder.substring(0, nBuilder.length() - 1);
			 defineText.setText(names);
			
			 // A restored contact list puts the form straight into the custom range (code "3",
			 // spinner index 2), and the type's name and relation are read from the current
			 // spinner item.
			 defineView.setVisibility(View.VISIBLE);
		     noticeRange = "3";
		     noticeRangeView.setText("自定义");
		     rangeSpinner.setSelection(2);
		     publishTypeName = ((NoticePublicType)publishTypeSpinner.getSelectedItem()).getTypeName();
		     publishRelation = ((NoticePublicType)publishTypeSpinner.getSelectedItem()).getRelation();
		 } else {
			 // When the caller named a type the user may not publish, the spinner falls back to
			 // index 0 and a toast asks for another type.
			 if (titleName != null && !bIfFindPower) {
			     publishTypeSpinner.setSelection(0, true);
			     this.showToast(activity, "您没有发布“" + titleName + "”的权限，请您选择其他发布类型!", Constants.TOAST_TYPE.INFO, 0);
			 } else {
		    	 publishTypeSpinner.setSelection(defaultIndex, true);
			 }
			 // Name and relation are set to "" here; the spinner's item listener sets
			 // publishRelation again when a type is selected.
			 publishTypeName = "";
			 publishRelation = "";
		 }
	}

	/**
	 * Handles two request codes: 0 for contacts from ConDeptSelActivity and 111 for uploads from
	 * FileUploadActivity. Any other code, or a result other than RESULT_OK, changes nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Rebuilds userId and names from the shared Cache maps each time the picker returns; an
		// empty person map clears both strings and the field.
		case 0:
			if (resultCode == RESULT_OK) { // 选到数据回传
				if (!Cache.conUnitSel.isEmpty()) {
					 String deptId;
					 Map.Entry<String, Contact> cEntry; 
					 for (Map.Entry<String, LinkedHashMap<String, Contact>> contactEntries : Cache.conUnitSel.entrySet()) {
						deptId = contactEntries.getKey();
						for (Iterator<Entry<String, Contact>> it = contactEntries.getValue().entrySet().iterator(); it.hasNext();) {
							cEntry = it.next();
							getUserIdAndNameByDeptId(deptId,cEntry.getValue().getDeptCode());
						}
					 }
				}
				
				copyMapData(Cache.conUnitSel,conUnitSel,true);
				copyMapData(Cache.conPersonSel,conPerSel,true);
                
				if (!conPerSel.isEmpty()) {
					 StringBuffer uBuffer = new StringBuffer();
					 StringBuffer nBuffer = new StringBuffer();
					 String deptId;
					 Map.Entry<String, Contact> cEntry; 
					 for (Map.Entry<String, LinkedHashMap<String, Contact>> contactEntries : conPerSel.entrySet()) {
						deptId = contactEntries.getKey();
						for (Iterator<Entry<String, Contact>> it = contactEntries.getValue().entrySet().iterator(); it.hasNext();) {
							cEntry = it.next();
							// Here the outer map key is the org id: contacts from Cache.ORG_ID
							// keep their plain dept id, while others get "ACCOUNTUSER_" before the
							// id and 【org name】 before the name.
							if (deptId.equals(Cache.ORG_ID)) {
						        uBuffer.append(cEntry.getValue().getDeptId()).append(",");
						        nBuffer.append(cEntry.getValue().getDeptName()).append(",");
							} else {
								uBuffer.append("ACCOUNTUSER_").append(cEntry.getValue().getDeptId()).append(",");
								nBuffer.append("【" + getOrgNameByDeptId(deptId) + "】").append(cEntry.getValue().getDeptName()).append(",");
							}
						}
					 }
					 // Both strings end with a comma at this point, which the two substring calls
					 // below remove.
					 this.userId = uBuffer.toString();
					 this.names = nBuffer.toString();
					 //去掉最后一个,号
					 this.names = names.substring(0,names.length()-1);
					 this.userId = this.userId.substring(0,this.userId.length()-1);
					 this.defineText.setText(names);
				} else {
					// An empty selection clears the custom range text, and submit then refuses
					// range "3" until contacts are chosen again.
					this.names = "";
					this.defineText.setText("");
					this.userId = "";
				}
           }
			break;
		case 111:
			if (resultCode == RESULT_OK) {
				// The returned objectId replaces the stored one; the file is appended to fileList
				// and then drawn as a row by loadAttach.
				objectId = data.getStringExtra("objectId");
				FileInfo fileInfo = (FileInfo) data.getSerializableExtra("fileInfo");
				fileList.add(fileInfo);
				loadAttach(fileInfo);
			}
			break;
		}
	}

	/**
	 * Item ids 1 to 3 become the operType passed to FileUploadActivity; item 4 only closes the
	 * menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 1, "手机拍照");
		menu.add(0, 2, 1, "本机相册");
		menu.add(0, 3, 2, "选择本地文件");
		menu.add(0, 4, 3, "取消");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
		case 2:
		case 3:// 本地文件
			// Items 1, 2 and 3 share this block; the current objectId is sent so that a new upload
			// joins the existing group.
			intent = new Intent(activity, FileUploadActivity.class);
			intent.putExtra("operType", item.getItemId());
			intent.putExtra("objectId", objectId);
			intent.putExtra("uploadType", 1);
			intent.putExtra("appCode", "1100");
			startActivityForResult(intent, REQUEST_CODE_FILE);
		// Case 3 falls through into case 4, which is empty, so every item ends at the super call.
		case 4:
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Appends one file row to filesLayout, with a spacer view before every row except the first,
	 * then shows the attachment area and scrolls to the new row.
	 */
	private void loadAttach(FileInfo fileInfo) {
		try {
			// Spacers exist only between rows, so removeAttach has to remove the one next to the
			// row it deletes.
			if (filesLayout.getChildCount() > 0) {
				View viewTemp = new View(this);
				LP_FW_1_H.setMargins(0, 5, 0, 5);
				viewTemp.setTag(pos++ + "");
				filesLayout.addView(viewTemp, LP_FW_1_H);
			}
			LinearLayout itemFile = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_item_file_edit, null);
			fileIconImageView = (ImageView) itemFile.findViewById(R.id.iv_icon);
			// The extension from the last "." onward, such as ".pdf", selects the file icon
			// through AndroidHelper.getTypePic.
			String suffixs = fileInfo.getFileName().substring(fileInfo.getFileName().lastIndexOf("."));
			fileIconImageView.setBackgroundResource(AndroidHelper.getTypePic(suffixs));
			fileNameTv = (TextView) itemFile.findViewById(R.id.tv_title);
			fileDeleteBtn = (ImageView) itemFile.findViewById(R.id.iv_delete);
			String str = fileInfo.getFileName() + " "
					+ "<font color='#245ebe'>" + "(" + fileInfo.getFileSize()
					+ ")" + "</span>";
			fileNameTv.setText(Html.fromHtml(str));
			// The delete button carries its FileInfo as a tag; confirmDelete reads it back and
			// removeAttach treats the button's parent as the row to remove.
			fileDeleteBtn.setTag(fileInfo);
			fileDeleteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDelete(v);
				}
			});
			itemFile.setTag(pos++ + ""); // 序号id
			filesLayout.addView(itemFile, LP_FW);
			filesLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.attach_ll).setVisibility(View.VISIBLE);
			// Scrolls to the row's on-screen coordinates, taken right after it was added.
			int[] location = new int[2];
			itemFile.getLocationOnScreen(location);
			scrollView.scrollTo(location[0], location[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for confirmation, then deletes the file on the server through DeleteAttachTask and
	 * removes the row only when the server reports success.
	 */
	private void confirmDelete(final View v) {
		final FileInfo fileInfo = (FileInfo) v.getTag();
		final AlertDialog dialog = new AlertDialog(activity);
		dialog.setTitle("提示").setMsg(
				"您确定要删除该文件(" + fileInfo.getFileName().toString() + ")吗？");
		dialog.setLeftBtnText("确定").setRightBtnText("取消")
				.setLeftBtnListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// The task runs with the file's id; its result and error are inspected in
						// onPostExecute on the UI thread.
						new DeleteAttachTask() {
							@Override
							protected void onPostExecute(Exception error) {
								try {
									// Rethrowing sends a task error to the same catch that reports
									// other failures, so both show a single "删除附件失败" toast.
									if (error != null) {
										throw error;
									}
									if (resInfo != null && resInfo.getSuccess() == 0) {
										removeAttach(fileInfo, v);
										showToast(activity, "删除附件成功!", Constants.TOAST_TYPE.INFO, 0);
									} else {
										showToast(activity, resInfo != null ? resInfo.getMsg() : "删除附件失败!", Constants.TOAST_TYPE.ALERT, 0);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast(activity, "删除附件失败!" + e.getMessage(), Constants.TOAST_TYPE.INFO, 0);
								}
							}
						}.execute(fileInfo.getFileId());
						// The dialog closes as soon as the task starts; the outcome is reported
						// later by toast.
						dialog.dismiss();
					}

				}).setRightBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Removes a file's row and its neighbouring spacer, lowering pos once per view removed, and
	 * keeps fileList and objectId in step.
	 */
	private void removeAttach(FileInfo fileInfo, View v) {
		try {
			if (filesLayout.getChildCount() > 1) {
				// The spacer sits just before the item, at its child index minus 1. The first item
				// (index 0) has no spacer before it, so the spacer after it, at index 1, is removed
				// instead. This runs only when more than one child exists.
				int viewId = filesLayout.indexOfChild((View) (v.getParent()));
				filesLayout.removeView(filesLayout.getChildAt(viewId > 0 ? viewId - 1 : 1));
				pos--;
			}
			// fileList.remove matches by FileInfo equality, and the tag holds the same instance
			// that was added in onActivityResult.
			if (fileList != null && fileList.size() > 0) {
				fileList.remove(fileInfo);
			}
			// Once no files remain, objectId is reset so the next upload starts a new group, and
			// the attachment area is hidden.
			if (fileList != null && fileList.size() == 0) {
				objectId = "";
				filesLayout.setVisibility(View.GONE);
				mAttachLL.setVisibility(View.GONE);
			}
			filesLayout.removeView((View) (v.getParent()));
			pos--;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when the form holds a title, content or a chosen custom range, after showing a
	 * confirm dialog that finishes the activity itself. Otherwise it returns false and the caller
	 * finishes. Both paths reset Cache.conUnitSel.
	 */
	private boolean back() {
		if (!this.title.getText().toString().trim().equals("")
				|| !this.content.getText().toString().trim().equals("")
				|| (noticeRange.equals("3") && !userId.equals(""))) {
			final AlertDialog dialog = new AlertDialog(activity);
			dialog.setTitle("提示").setMsg("离开后您填写的数据将会丢弃，您确定要离开吗?");
			dialog.setLeftBtnText("确定").setRightBtnText("取消").setLeftBtnListener(
					new OnClickListener() {
						public void onClick(View v) {
							// Replaces only the unit map in Cache; Cache.conPersonSel is left as
							// it is.
							Cache.conUnitSel = new HashMap<String,LinkedHashMap<String,Contact>>();
							dialog.dismiss();
							finish();
						}
					}).setRightBtnListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return true;
		} else { // 没数据
			Cache.conUnitSel = new HashMap<String,LinkedHashMap<String,Contact>>();
			return false;
		}
	}

	/**
	 * Shares back() with the top bar's back button, so both ask before discarding entered data.
	 */
	@Override
	public void onBackPressed() {
		if (!NoticeAddActivity.this.back()) {
			finish();
		}
	}

	/**
	 * @Title: 初始化数据异步类
	 */
	private class InitParasAsy extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(
					NoticeAddActivity.this, "", "正在获取公告类型,请稍候...");
		}

		/**
		 * Only the network call runs off the UI thread; its result is stored in initParamInfo for
		 * onPostExecute.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				NoticeAddActivity.this.initParamInfo = NoticeAddActivity.this.client
						.getNoticeType();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Turns TALK_LIST and TALK_SUB into the spinner array, caches it, and calls setDefault.
		 * Any error toast also finishes the activity; a successful reply with an empty TALK_LIST
		 * only dismisses the dialog.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					if (initParamInfo != null) {
						if (initParamInfo.getSuccess() == 0) {
							int len = 0;
							int subTypeLen = 0;
							// TALK_LIST holds the top-level types; TALK_SUB maps a top-level
							// TALK_TYPE_ID to its child types.
							List<Map<String, String>> list = initParamInfo.getList("TALK_LIST");
							Map<String, List<Map<String, String>>> listMap = (Map<String, List<Map<String, String>>>)initParamInfo.getData().get("TALK_SUB");
							if (list != null && list.size() > 0) {
								// 获取可发布的类型个数
								for (Iterator<Entry<String, List<Map<String, String>>>> subTypeList = listMap.entrySet().iterator(); subTypeList.hasNext();){
									List<Map<String,String>> subList = subTypeList.next().getValue();
									if (subList != null && subList.size() > 0) {
										subTypeLen += subList.size();
									}
								}
								// len is an upper bound, because only entries whose NEED_SEND_INFO
								// is "1" are stored. For example, parents A (1) and B (0) with
								// child B1 (1) under B give len 3 and types [A, B1, null].
								len = list.size() + subTypeLen;
								NoticePublicType[] types = new NoticePublicType[len];
								int k = 0; // 公告类型根据定义顺序存放到types[]里
								for (int i = 0; i < list.size(); ++i) {
									// Child types take their parent's IS_RELATION value, since the
									// relation is read only from the parent row.
									String relation = list.get(i).get("IS_RELATION");
									if (list.get(i).get("NEED_SEND_INFO").equals("1")) {
										String id = list.get(i).get("TALK_TYPE_ID");
										String name = list.get(i).get("TALK_TYPE_NAME");
										String upload = list.get(i).get("NEED_ATTACH");
										NoticePublicType noticePublicType = new NoticePublicType(
												id,name,relation,upload);
										types[k] = noticePublicType;
										k++;
									}
									// 加入子节点
									if (listMap.get(list.get(i).get("TALK_TYPE_ID")) != null) {
										List<Map<String, String>> subList = listMap.get(list.get(i).get("TALK_TYPE_ID"));
										for (Map<String, String> subMap : subList) {
											if (subMap.get("NEED_SEND_INFO").equals("1")) {
												String id = subMap.get("TALK_TYPE_ID");
												String name = subMap.get("TALK_TYPE_NAME");
												String upload = subMap.get("NEED_ATTACH");
												NoticePublicType noticePublicType = new NoticePublicType(
														id,name,relation,upload);
												types[k] = noticePublicType;
												k++;
											}
										}
									}
								}
								// k counts the stored types; zero means nothing is publishable,
								// handled in the else branch below.
								if (k > 0) {
									boolean bIfFind = false;
									int defaultIndex = 0;
									int count = 0;
									for (int i = 0; i < len; ++i) {
										if (types[i] != null) {
											count++;
										}
									}
									// Index 0 is the placeholder with id "", so the real types
									// start at 1. In the example above, type becomes [placeholder,
									// A, B1], and a noticeType equal to B1's id gives defaultIndex
									// 2.
									type = new NoticePublicType[1 + count];
									int j = 1;
									String tempTitle = "请选择发布类型";
								    String tempRelation = "";
								    NoticePublicType noticePublicType = new NoticePublicType("",tempTitle,tempRelation,"");
								    type[0] = noticePublicType;
									for (int i = 0; i < count; ++i) {
										type[j] = types[i];
										if (noticeType != null && !bIfFind) {
											if (type[j].getId().equals(noticeType)) {
												bIfFind = true;
												publishTypeId = type[j].getId();
												defaultIndex = j;
											}
										}
										j++;
									}
									// The cache holds copies of every entry, placeholder included,
									// which is why onCreate's cached path can use the array
									// indexes directly.
									Cache.publishableType = new NoticePublicType[type.length];
									for (int i = 0; i < type.length; i++) {
										NoticePublicType noticePublicType1 = new NoticePublicType(
												type[i].getId(),
												type[i].getTypeName(),
												type[i].getRelation(),
												type[i].getPowerUpload());
										Cache.publishableType[i] = noticePublicType1;
									}
									Cache.hasPublicRight = 1;
									setDefault(bIfFind,defaultIndex, type);
								} else {
									NoticeAddActivity.this.showToast(activity, "您没有公告发布权限!", Constants.TOAST_TYPE.INFO, 0);
									NoticeAddActivity.this.finish();
									// Setting -1 makes later openings of this screen finish in
									// onCreate without asking the server again.
									Cache.hasPublicRight = -1;
								}
							}
						} else {
							NoticeAddActivity.this.showToast(activity, "获取公告类型出错!", Constants.TOAST_TYPE.ALERT, 0);
							NoticeAddActivity.this.finish();
						}
					} else {
						NoticeAddActivity.this.showToast(activity, "获取公告类型出错!", Constants.TOAST_TYPE.ALERT, 0);
						NoticeAddActivity.this.finish();
					}
				} else {
					NoticeAddActivity.this.showToast(activity, "获取公告类型出错", Constants.TOAST_TYPE.INFO, 0);
					NoticeAddActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The progress dialog is dismissed on every path, including after a swallowed
				// exception.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	}

	/**
	 * @Title: 提交数据异步类
	 */

	private class SumbitAsy extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Set when the server rejects the notice for lack of rights; the finally block then starts
		 * a fresh InitParasAsy.
		 */
		private boolean bIfGainPublishRightAgain = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "正在提交公告，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Sends every collected field in one call; noticeRange decides whether userId and
				// names are used as the custom recipient lists.
				subMitInfo = client.noticeAdd("", noticeTitle,
						publishTypeId, noticeRange, userId, names, smsString,
						"", noticeContent, objectId,isMessgaeSend);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					// A success code of 0 triggers two broadcasts: one carries num 1 and the type
					// id, the other is the feed refresh broadcast.
					if (subMitInfo != null && subMitInfo.getSuccess() == 0) {
						showToast(activity, "发布公告成功!", Constants.TOAST_TYPE.INFO, 0);
						// 发送广播刷新
						Intent mIntent = new Intent(
								"com.bribetor.REFRESH_TYPE_UNREAD");
						mIntent.putExtra("num", 1);
						mIntent.putExtra("typeId", publishTypeId);
						NoticeAddActivity.this.sendBroadcast(mIntent);
						// The result intent carries the published type id back to the activity
						// that started this one.
						intent = new Intent();
						intent.putExtra("typeId", publishTypeId);
						setResult(RESULT_OK, intent);
						activity.finish();
						// 发送Feed流广播刷新
						Intent intentFeedRefresh = new Intent("com.bribetor.nma.action.NOTIFY_REFRESH");
						sendBroadcast(intentFeedRefresh);
					} else { // 不具备发布公告权限重新获取
						String strMsg = subMitInfo.getMsg();
						// A message starting with "不具备" marks missing publish rights: the cached
						// types are cleared and hasPublicRight goes back to 0 (neither -1 nor 1).
						if (strMsg.startsWith("不具备")) {
							bIfGainPublishRightAgain = true;
							Cache.publishableType = null;
							Cache.hasPublicRight = 0;
							strMsg += "将重新获取公告发布权限!";
						}
						NoticeAddActivity.this.showToast(activity,strMsg, Constants.TOAST_TYPE.INFO, 0);
					}
				} else {
					NoticeAddActivity.this.showToast(activity, "发布公告出错!", Constants.TOAST_TYPE.ALERT, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The refetch starts only after the progress dialog is closed; it rebuilds the
				// spinner from the server's current list through setDefault.
				if (bIfGainPublishRightAgain) {
					new InitParasAsy().execute("");
				}
			}
		}
	}
}
