/*
 * Shows one contact's details, read from the local contact database by the "id" intent extra, and
 * lets the user dial numbers or start a mail to the contact. onCreate checks the id, opens the
 * database helper and calls initView. initView reads the query cursor into the string fields,
 * fills the views and attaches click handlers. The handlers read those same fields later: toPhone
 * dials a number after checking it, and toEmail places the contact in Cache.conPersonSel before
 * opening MailAddActivity.
 */
package com.bribetor.androidnma.activity.contact;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.mail.MailAddActivity;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.RegexlUtils;
import com.bribetor.util.StringHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 联系人链接到查看
 */
public class ConPersonViewActivity extends BaseActivity {
	/**
	 * Contact fields filled from the first cursor row in initView; the click handlers and
	 * putPersonToCache read them afterwards.
	 */
	private String id;
	private String phone;
	private String office;
	private String shortPhone;
	private String family;
	private String email;
	private String name;
	private String post;
	private String img;
	private String otherNum;
	private String weibo;
	private String weixin;
	private String orgId;
	
	private TextView nameView;
	private TextView postView;
	private TextView phoneView;
	private TextView officeView;
	private TextView shortPhoneTextView;
	private TextView familyView;
	private TextView emailView;
	private TextView otherNumTextView;
	private TextView weiboTextView;
	private TextView weixinTextView;
	private ContactDbHelper dbHelper;
	private Contact contact;
	private Map<String, String> map = new HashMap<String, String>();
	
	private ImageView headImageView;
	private TextView toMsg;
	private LinearLayout toPhone;
	private LinearLayout toEmail;
	
	private void getRight() {
		for (Map<String,String> sp:Cache.MENUS_RIGHT) {
			map.put(sp.get("type"), sp.get("unit"));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_personal_view);
		activity = this;
		intent = getIntent();
		id = intent.getStringExtra("id");
		// With no id there is nothing to look up, so the screen shows an alert and finishes
		// without opening the database or building any views.
		if (TextUtils.isEmpty(id)) {
			showToast(activity, "参数传递错误", Constants.TOAST_TYPE.ALERT, 0);
			finish();
		} else {
			// The helper must be open before initView, because initView queries it straight away.
			dbHelper = new ContactDbHelper(this);
			dbHelper.open();
			initView();
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On resume, a helper is created if none exists, and it is reopened if its connection is
		// not open.
		if (dbHelper == null) {
			dbHelper = new ContactDbHelper(this);
		}
		if (!dbHelper.bIfDBOpen()) 
			dbHelper.open();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {		
		initCommonTopBar("联系人");
		commonTopOptBtn.setVisibility(View.GONE);
		// The query can return several rows for one user, and each row can carry a different
		// dept_name.
		Cursor cursor = dbHelper.queryPersonByUserId(id);		
		// Reset so that department names build up from an empty string.
		post = "";
		if (cursor != null) {
			int i = 0;
			while(cursor.moveToNext()) {
				// Only the first row supplies the personal fields, while every row adds its
				// department. For example, three rows with departments A, B and C give post
				// "A\r\nB\r\nC". The separator is added only while i+1 is less than the row count,
				// so no line break trails the last name.
				if (i == 0) {
					phone = cursor.getString(cursor.getColumnIndex("user_phone"));
					office = cursor.getString(cursor.getColumnIndex("office_tel")); 
					family = cursor.getString(cursor.getColumnIndex("home_tel"));
					shortPhone = cursor.getString(cursor.getColumnIndex("SHORT_NUM"));
					// A column holding the literal text "null" is treated as an empty value.
					if (shortPhone.equals("null"))
						shortPhone = "";
					
					email = cursor.getString(cursor.getColumnIndex("user_email"));
					weibo = cursor.getString(cursor.getColumnIndex("weibo"));
					weixin = cursor.getString(cursor.getColumnIndex("weixin"));
					orgId = cursor.getString(cursor.getColumnIndex("org_id"));
					name = cursor.getString(cursor.getColumnIndex("user_name"));
					post = post + cursor.getString(cursor.getColumnIndex("dept_name")) + (i+1<cursor.getCount()?"\r\n":"");
					img = cursor.getString(cursor.getColumnIndex("user_img"));
					otherNum = cursor.getString(cursor.getColumnIndex("other_num"));
					if (otherNum.equals("null"))
						otherNum = "";
					// A non-blank other number is joined to the mobile number with a comma, so
					// "123" and "456" become "123,456". putPersonToCache stores this joined value.
					if (StringHelper.isNotBlank(otherNum)) {
						phone = phone+","+otherNum;
					}
				} else {
					post = post + cursor.getString(cursor.getColumnIndex("dept_name")) + (i+1<cursor.getCount()?"\r\n":"");
				}
				i++;
			}
			cursor.close();
		}
		this.headImageView = (ImageView)this.findViewById(R.id.con_view_icon);
		if (!TextUtils.isEmpty(img)) {
			headImageView.setTag(img);
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			asyncImageLoader.loadDrawableLocaleFile(
					img, headImageView, false,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								View view, String imageUrl) {
							// Uses the default person icon when loading returns no drawable.
							if(imageDrawable!=null){
								view.setBackgroundDrawable(imageDrawable);
							}else{
								view.setBackgroundDrawable(ConPersonViewActivity.this.getResources().getDrawable(R.drawable.mine_person_infor_icon));
							}
						}
					},1);
		}
		nameView = (TextView) this.findViewById(R.id.con_view_name);
		nameView.setText(name);		
		postView = (TextView) this.findViewById(R.id.con_view_post);
		postView.setText(post);
		phoneView = (TextView) this.findViewById(R.id.con_view_phone);
		// A stored value of "lead" is shown as Constants.SIGN_AND_SO_ON instead of the raw number.
		phoneView.setText(phone.equals("lead")?Constants.SIGN_AND_SO_ON:phone);		
		officeView = (TextView) this.findViewById(R.id.con_view_office);
		officeView.setText(office.equals("lead")?Constants.SIGN_AND_SO_ON:office);
		familyView = (TextView) this.findViewById(R.id.con_view_family);
		familyView.setText(family.equals("lead")?Constants.SIGN_AND_SO_ON:family);
		shortPhoneTextView = (TextView) this.findViewById(R.id.con_view_short);
		shortPhoneTextView.setText(shortPhone.equals("lead")?Constants.SIGN_AND_SO_ON:shortPhone);		
		emailView = (TextView) this.findViewById(R.id.con_view_email);
		emailView.setText(email);
		
		weiboTextView = (TextView) this.findViewById(R.id.con_view_weibo);
		weiboTextView.setText(weibo);
		weixinTextView = (TextView) this.findViewById(R.id.con_view_weixin);
		weixinTextView.setText(weixin);
		otherNumTextView = (TextView) this.findViewById(R.id.con_view_other_num);
		otherNumTextView.setText("");
		// Tapping the office, home, short-number or other-number view dials that field. The mobile
		// number view gets no handler here.
		officeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPhone(office);
			}
		});
		familyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPhone(family);
			}
		});
		shortPhoneTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPhone(shortPhone);
			}
		});
		
		otherNumTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPhone(otherNum);
			}
		});
		toEmail =(LinearLayout) this.findViewById(R.id.con_view_tomail);
		toEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toEmail();
			}
		});
		
	}
	
	/**
	 * Does nothing for a null or empty number. Otherwise it checks the number with
	 * RegexlUtils.phoneValidate, places a call through ACTION_CALL with a "tel:" URI if the check
	 * passes, and shows an info toast if it fails.
	 */
	private void toPhone(String phone2) {
		//电话号码为空时不进行任何操作
		if(phone2==null || phone2.equals("")){
			
		} else {
			boolean validate = RegexlUtils.phoneValidate(phone2);
			if (validate) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone2));
				activity.startActivity(intent);
			} else {
				showToast(activity, "电话号码有误", Constants.TOAST_TYPE.INFO, 0);
			}
		}
	}
	
	private void toEmail() {
		// The contact must be in the cache before MailAddActivity starts.
		putPersonToCache();
		Intent i = new Intent(activity, MailAddActivity.class);
		activity.startActivity(i);
	}
	
	private void putPersonToCache(){
		// Selected contacts are grouped per orgId in a LinkedHashMap keyed by user id. A new group
		// is created on first use, and a repeated id replaces its earlier Contact.
		if (Cache.conPersonSel.get(orgId)==null) {
			Map<String,Contact> m = new LinkedHashMap<String, Contact>();
			m.put(id, new Contact(1,orgId,id,img,name,phone));
			Cache.conPersonSel.put(orgId, (LinkedHashMap<String, Contact>) m);
		} else {
			Cache.conPersonSel.get(orgId).put(id, new Contact(1,orgId,id,img,name,phone));
		}
	}
}
