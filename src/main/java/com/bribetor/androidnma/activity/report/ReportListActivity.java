/*
 * Shows a paged, searchable list of reports split into seven type tabs. Two bottom pop menus
 * choose the mailbox: sent or drafts on the left, and unreviewed, reviewed or unsubmitted on the
 * right. Checking a tab, whether by tapping it, swiping the pager or returning from the add or
 * view screen, rebinds the shared list widgets to that tab's page through getListView, which ends
 * in updataLayout. updataLayout resets paging and starts GetReportListAsync, which calls
 * ReportClient with listType, subType, reportType, searchWord and pageNum, then replaces or
 * extends reportList. All of this state lives in activity fields that every path reads and writes,
 * so tab switches, menu choices and searches reset the paging fields before starting a new load.
 */
package com.bribetor.androidnma.activity.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.mission.ImageChangeInterface;
import com.bribetor.androidnma.adapter.ReportListAdapter;
import com.bribetor.androidnma.client.ReportClient;
import com.bribetor.androidnma.domain.ReportListInfo;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the radio group's listener, so onCheckedChanged is where every tab choice
 * becomes a reportType and a reload.
 */
public class ReportListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * "00A" when a left-menu mailbox is chosen and "00B" for a right-menu mailbox; it is sent with
     * every list request and passed on to the view screen.
     */
    private String listType;
    /**
     * Mailbox code: updataLayout titles "00A" as sent, "00B" as drafts, "00C" as unreviewed, "00D"
     * as reviewed and "00E" as unsubmitted, and each loaded row is stamped with it.
     */
    private String subType;
    /**
     * Code of the selected tab: "6" for the first tab and "0" to "5" for tabs two to seven, as set
     * in onCheckedChanged.
     */
    private String reportType;

    private String msg;// 提示消息

    private EditText searchEdit;
    private TextView searchTV;
    private ImageButton searchIB;

    /**
     * Keyword sent with every list request, empty for no filter; only search() sets it, and the
     * clear button and updataLayout empty it.
     */
    private String searchWord = "";

    /**
     * Zeroed by search and updataLayout, so the next load counts as the first request.
     */
    private int TOTAL_PAGE = 0;
    private ReportClient reportClient = new ReportClient();

    /**
     * The one list object the adapter displays; it is cleared and refilled in place, never
     * replaced, so a later page only needs notifyDataSetChanged on the existing adapter.
     */
    private List<ReportListInfo> reportList = new ArrayList<ReportListInfo>();
    /**
     * Raw rows of the latest reply under "REPORT_LIST", turned into ReportListInfo objects in
     * onPostExecute.
     */
    private List<Map<String, String>> tmpList;
    private ReportListAdapter adapter;

    /**
     * "00A" reloads from page 1 and replaces the list; "00B" asks for the next page and appends.
     * Only the pull-from-end refresh sets "00B".
     */
    private String mPullOrUp = "00A";

    /**
     * Request codes for startActivityForResult; onActivityResult tells the view and add replies
     * apart by them.
     */
    private int REPORT_VIEW = 1008;
    private int REPORT_ADD = 1009;
    /**
     * Returned by the add screen: "0" moves to the sent mailbox, any other value to drafts.
     */
    private String saveState = "";
    /**
     * When true, the next load shows the blocking progress dialog and clears the flag;
     * pull-to-refresh loads do not set it, so they run without the dialog.
     */
    private boolean isDisplayLoadding = true;

    /**
     * Image and label of the left menu button, switched to pressed drawables when its menu opens
     * and back by leftImageChangeInterface.
     */
    private ImageView bottomLeftImageView;
    private LinearLayout bottomLeftLL;
    private TextView bottomLeftTV;

    /**
     * Right menu button parts, switched the same way by rightImageChangeInterface.
     */
    private ImageView bottomRightImageView;
    private LinearLayout bottomRightLL;
    private TextView bottomRightTV;

    private ImageButton btnStartSearch;
    private ImageView searchClean;
    /**
     * Type code returned by the view or add screen; the tab text is recolored only when it equals
     * the returned reportType.
     */
    private String orignalType;
    /**
     * Caller's flag: together with a listType extra it changes the title to drafts and defaults a
     * blank subType to "00A".
     */
    private boolean bIfFromHome;
    /**
     * API level parsed from Build.VERSION.SDK; below 14 the menu icons get explicit bounds instead
     * of intrinsic bounds.
     */
    int sysVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list);
        // Keeps the keyboard closed when the screen opens, even though the search box can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        activity = this;

        // Read before init, which uses it to pick the title and default subType.
        bIfFromHome = this.getIntent().getBooleanExtra("bIfFromHome", false);
        sysVersion = Integer.parseInt(Build.VERSION.SDK);
        init();
        iniListener();
        iniVariable();
        // Same extra that init tested. When present, reportType was already taken from the
        // "planType" extra and chooses the starting tab.
        String ReportFlag = getIntent().getStringExtra("listType");

        if (StringHelper.isNotBlank(ReportFlag)) {
            if (reportType.equals("6")) {

                // setChecked fires onCheckedChanged through the listener from iniListener, which
                // moves the pager and loads this tab's list.
                mRadioButton1.setChecked(true);
                mViewPager.setCurrentItem(1);
            }
            if (reportType.equals("0")) {
                mRadioButton2.setChecked(true);
                mViewPager.setCurrentItem(2);
            } else if (reportType.equals("1")) {
                mRadioButton3.setChecked(true);
                mViewPager.setCurrentItem(3);
            } else if (reportType.equals("2")) {
                mRadioButton4.setChecked(true);
                mViewPager.setCurrentItem(4);
            } else if (reportType.equals("3")) {
                mRadioButton5.setChecked(true);
                mViewPager.setCurrentItem(5);
            } else if (reportType.equals("4")) {
                mRadioButton6.setChecked(true);
                mViewPager.setCurrentItem(6);
            } else if (reportType.equals("5")) {
                mRadioButton7.setChecked(true);
                mViewPager.setCurrentItem(7);
            }
            // Records the checked tab's x so the next indicator animation starts from it.
            mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        } else {
            // Without a listType extra the second tab (reportType "0", page 2) is the default.
            mRadioButton2.setChecked(true);
            mViewPager.setCurrentItem(2);
            mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        }
    }

    /**
     * Sets the title and add button, sets the default codes, overrides them from the intent, then
     * looks up the widgets and wires search and both pop menus.
     */
    private void init() {

        // Default title matches the default subType "00A".
        initCommonTopBar("已发送");
        commonTopOptBtn.setBackgroundResource(R.drawable.report_add_normal);
        // Opens the add screen as soon as the finger goes down and returns false so normal click
        // handling still gets the event; lifting the finger restores the normal image.
        commonTopOptBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    commonTopOptBtn.setBackgroundResource(R.drawable.report_add_pressed);
                    intent = new Intent(ReportListActivity.this, ReportAddActivity.class);

                    // An empty reportId asks for a new report. The current tab code goes both as
                    // reportType and orignalType, and onActivityResult reads both back.
                    intent.putExtra("reportId", "");
                    intent.putExtra("reportType", reportType);
                    intent.putExtra("subType", "");
                    intent.putExtra("orignalType", reportType);
                    startActivityForResult(intent, REPORT_ADD);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.report_add_normal);
                }
                return false;
            }
        });
        // Defaults: left-menu sent mailbox and the type of the second tab.
        listType = "00A";
        reportType = "0";
        subType = "00A";
        // A listType extra means all three codes come from the intent, with reportType read from
        // "planType".
        String routingListType = getIntent().getStringExtra("listType");

        if (StringHelper.isNotBlank(routingListType)) {
            if (bIfFromHome) {
                initCommonTopBar("草稿箱");

            }
            listType = getIntent().getStringExtra("listType");
            subType = getIntent().getStringExtra("subType");
            reportType = getIntent().getStringExtra("planType");
            // A home entry without a subType falls back to the sent mailbox.
            if (StringHelper.isBlank(subType) && bIfFromHome) {
                subType = "00A";
            }
        }
        bottomLeftImageView = (ImageView) findViewById(R.id.report_list_bottom_left_img);
        bottomLeftLL = (LinearLayout) findViewById(R.id.report_list_bottom_left_ll);
        bottomLeftTV = (TextView) findViewById(R.id.report_list_bottom_left_btn);
        bottomRightImageView = (ImageView) findViewById(R.id.report_list_bottom_right_img);
        bottomRightLL = (LinearLayout) findViewById(R.id.report_list_bottom_right_ll);
        bottomRightTV = (TextView) findViewById(R.id.report_list_bottom_right_btn);

        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        mRadioButton1 = (RadioButton) findViewById(R.id.report_list_txt_all);
        mRadioButton2 = (RadioButton) findViewById(R.id.report_list_txt_day);
        mRadioButton3 = (RadioButton) findViewById(R.id.report_list_txt_week);
        mRadioButton4 = (RadioButton) findViewById(R.id.report_list_txt_month);
        mRadioButton5 = (RadioButton) findViewById(R.id.report_list_txt_ji);
        mRadioButton6 = (RadioButton) findViewById(R.id.report_list_txt_year);
        mRadioButton7 = (RadioButton) findViewById(R.id.report_list_txt_other);

        mImageView = (ImageView) findViewById(R.id.img1);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.report_list_horizontalscrollview);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        searchEdit = (EditText) findViewById(R.id.common_search_et);
        searchEdit.setHint("请输入汇报标题");

        // Registered before searchTV and searchIB are looked up. This works because the callbacks
        // run only on later edits, and by then init has assigned both fields.
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Latest text passed by onTextChanged; afterTextChanged tests its length.
            CharSequence tmp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tmp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box hides both the search label and the clear button. The first typed
                // character shows both; only the label is tested because the two always change
                // together here.
                if (tmp.length() == 0) {
                    searchTV.setVisibility(View.GONE);
                    searchIB.setVisibility(View.GONE);
                } else {
                    if (searchTV.getVisibility() == View.GONE) {
                        searchTV.setVisibility(View.VISIBLE);
                        searchIB.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        searchTV = (TextView) findViewById(R.id.common_search_tv);
        // Tapping the search label runs the query.
        searchTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search();
            }
        });

        searchIB = (ImageButton) findViewById(R.id.common_search_clear_ib);
        // Clearing empties the keyword but starts no reload, so the list keeps the filtered rows
        // until the next load.
        searchIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                searchWord = "";
            }
        });

        initLeftPopMenuBtn();
        initRightPopMenuBtn();
    }

    /**
     * A blank or all-space keyword only shows a toast and leaves the list alone. Otherwise it
     * hides the keyboard, empties the list, resets paging and loads page 1 with the keyword.
     */
    private void search() {
        searchWord = searchEdit.getText().toString().trim();

        if (StringHelper.isBlank(searchWord)) {
            showToast(activity, "请输入查询关键字!", Constants.TOAST_TYPE.INFO, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the window token of the view that has focus.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            reportList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Resets everything to a first request: counter 0 so the task builds a new adapter,
            // page "1", load from the top, and no stale next page carried over.
            TOTAL_PAGE = 0;
            pageNum = "1";
            mPullOrUp = "00A";
            pageNextNum = "";
            // The argument is never read; doInBackground takes all its inputs from fields.
            new GetReportListAsync().execute("");
        }
    }

    /**
     * Used by updataLayout, so every tab or menu change drops the keyword; setting the text also
     * fires the watcher, which hides the search buttons.
     */
    public void clearnSearch() {
        searchEdit.setText("");
        searchWord = "";
    }

    /**
     * Nine pager pages: 0 and 8 are blank end pages, and 1 to 7 belong to radio buttons 1 to 7 in
     * order.
     */
    private ArrayList<View> mViews;

    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;
    private RadioButton mRadioButton3;
    private RadioButton mRadioButton4;
    private RadioButton mRadioButton5;
    private RadioButton mRadioButton6;
    private RadioButton mRadioButton7;
    private RadioGroup mRadioGroup;
    private HorizontalScrollView mHorizontalScrollView;
    private ImageView mImageView;
    private ViewPager mViewPager;;
    /**
     * Pixel x of the checked tab, taken from the rdo dimensions; start point of the next indicator
     * slide and base of the strip's scroll position.
     */
    private float mCurrentCheckedRadioLeft;

    /**
     * Inflates one layout per page in tab order and gives the pager its adapter; must run before
     * any tab is checked because onCheckedChanged passes mViews.get(n) to getListView.
     */
    private void iniVariable() {
        mViews = new ArrayList<View>();
        mViews.add(getLayoutInflater().inflate(R.layout.report_null, null));
        mViews.add(getLayoutInflater().inflate(R.layout.report_all, null));
        mViews.add(getLayoutInflater().inflate(R.layout.report_day, null));
        mViews.add(getLayoutInflater().inflate(R.layout.report_week, null));
        mViews.add(getLayoutInflater().inflate(R.layout.report_month, null));
        mViews.add(getLayoutInflater().inflate(R.layout.report_ji, null));
        mViews.add(getLayoutInflater().inflate(R.layout.report_year, null));
        mViews.add(getLayoutInflater().inflate(R.layout.report_other, null));
        mViews.add(getLayoutInflater().inflate(R.layout.report_null, null));

        mViewPager.setAdapter(new MyPagerAdapter());
    }

    /**
     * Sets all seven tabs to grey and unchecked, then colors and checks only tab a (1 to 7); any
     * other value leaves every tab grey and unchecked.
     */
    public void setRadioButtonTextColor(int a) {
        mRadioButton1.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton2.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton3.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton4.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton5.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton6.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton7.setTextColor(Color.rgb(84, 85, 87));

        this.mRadioButton1.setChecked(false);
        this.mRadioButton2.setChecked(false);
        this.mRadioButton3.setChecked(false);
        this.mRadioButton4.setChecked(false);
        this.mRadioButton5.setChecked(false);
        this.mRadioButton6.setChecked(false);
        this.mRadioButton7.setChecked(false);

        switch (a) {
        case 1:
            mRadioButton1.setTextColor(Color.rgb(2, 94, 165));
            mRadioButton1.setChecked(true);
            break;
        case 2:
            mRadioButton2.setTextColor(Color.rgb(2, 94, 165));
            mRadioButton2.setChecked(true);
            break;
        case 3:
            mRadioButton3.setTextColor(Color.rgb(2, 94, 165));
            mRadioButton3.setChecked(true);
            break;
        case 4:
            mRadioButton4.setTextColor(Color.rgb(2, 94, 165));
            mRadioButton4.setChecked(true);
            break;
        case 5:
            mRadioButton5.setTextColor(Color.rgb(2, 94, 165));
            mRadioButton5.setChecked(true);
            break;
        case 6:
            mRadioButton6.setTextColor(Color.rgb(2, 94, 165));
            mRadioButton6.setChecked(true);
            break;
        case 7:
            mRadioButton7.setTextColor(Color.rgb(2, 94, 165));
            mRadioButton7.setChecked(true);
            break;
        }
    }

    /**
     * Each branch does the same steps for its tab: slide the indicator from the old x to the tab's
     * rdo dimension in 80 ms, move the pager to the matching page, set reportType, rebind and
     * reload through getListView, then highlight the tab. For example, checking the week tab shows
     * page 3 and loads reportType "1".
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation;

        Log.i("zj", "checkedid=" + checkedId);
        if (checkedId == R.id.report_list_txt_all) {
            translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources()
                    .getDimension(R.dimen.rdo1), 0f, 0f);
            animationSet.addAnimation(translateAnimation);
            // fillAfter keeps the indicator drawn at its new spot, but its layout position does
            // not move, so the next slide must start from mCurrentCheckedRadioLeft rather than
            // from the view.
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);

            mImageView.startAnimation(animationSet);// 开始上面蓝色横条图片的动画切换
            mViewPager.setCurrentItem(1);
            reportType = "6";
            // reportType is set first because getListView chooses its widgets by it and the load
            // sends it.
            getListView(mViews.get(1));
            setRadioButtonTextColor(1);
        } else if (checkedId == R.id.report_list_txt_day) {
            translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(
                    R.dimen.rdo2), 0f, 0f);
            animationSet.addAnimation(translateAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);

            mImageView.startAnimation(animationSet);// 开始上面蓝色横条图片的动画切换
            mViewPager.setCurrentItem(2);
            reportType = "0";
            getListView(mViews.get(2));
            setRadioButtonTextColor(2);
        } else if (checkedId == R.id.report_list_txt_week) {
            translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(
                    R.dimen.rdo3), 0f, 0f);
            animationSet.addAnimation(translateAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);

            mImageView.startAnimation(animationSet);// 开始上面蓝色横条图片的动画切换
            mViewPager.setCurrentItem(3);
            reportType = "1";
            getListView(mViews.get(3));
            setRadioButtonTextColor(3);
        } else if (checkedId == R.id.report_list_txt_month) {
            translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(
                    R.dimen.rdo4), 0f, 0f);
            animationSet.addAnimation(translateAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);

            mImageView.startAnimation(animationSet);// 开始上面蓝色横条图片的动画切换
            mViewPager.setCurrentItem(4);
            reportType = "2";
            getListView(mViews.get(4));
            setRadioButtonTextColor(4);
        } else if (checkedId == R.id.report_list_txt_ji) {
            translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(
                    R.dimen.rdo5), 0f, 0f);
            animationSet.addAnimation(translateAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);

            mImageView.startAnimation(animationSet);// 开始上面蓝色横条图片的动画切换
            mViewPager.setCurrentItem(5);
            reportType = "3";
            getListView(mViews.get(5));
            setRadioButtonTextColor(5);
        } else if (checkedId == R.id.report_list_txt_year) {
            translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(
                    R.dimen.rdo6), 0f, 0f);
            animationSet.addAnimation(translateAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);

            mImageView.startAnimation(animationSet);// 开始上面蓝色横条图片的动画切换
            mViewPager.setCurrentItem(6);
            reportType = "4";
            getListView(mViews.get(6));
            setRadioButtonTextColor(6);
        } else if (checkedId == R.id.report_list_txt_other) {
            translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(
                    R.dimen.rdo7), 0f, 0f);
            animationSet.addAnimation(translateAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);

            mImageView.startAnimation(animationSet);// 开始上面蓝色横条图片的动画切换
            mViewPager.setCurrentItem(7);
            reportType = "5";
            getListView(mViews.get(7));
            setRadioButtonTextColor(7);
        }
        // Read after the branch has checked its button, so it holds the new tab's x.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        Log.i("zj", "getCurrentCheckedRadioLeft=" + getCurrentCheckedRadioLeft());
        Log.i("zj", "getDimension=" + getResources().getDimension(R.dimen.rdo2));
        // Scrolls the tab strip so the chosen tab sits where the second tab would be: for example,
        // with rdo2 at 80 px and rdo5 at 320 px the strip scrolls to 240; for the second tab the
        // target is 0.
        mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
                - (int) getResources().getDimension(R.dimen.rdo2), 0);
    }

    /**
     * Does nothing unless all three codes are non-null, and returns true either way. Otherwise it
     * empties the list, resets paging and the keyword, titles the bar by subType and starts a
     * load.
     */
    private boolean updataLayout() {
        if (reportType != null && listType != null && subType != null) {
            reportList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            TOTAL_PAGE = 0;
            pageNum = "1";
            mPullOrUp = "00A";
            clearnSearch();

            // An unrecognized subType leaves the title empty.
            String menuTitle = "";
            if (subType.equals("00A")) {
                menuTitle = "已发送";
            } else if (subType.equals("00B")) {
                menuTitle = "草稿箱";
            } else if (subType.equals("00C")) {
                menuTitle = "未审阅汇报";
            } else if (subType.equals("00D")) {
                menuTitle = "已审阅汇报";
            } else if (subType.equals("00E")) {
                menuTitle = "未提交汇报";
            }
            commonTopTitleTV.setText(menuTitle);
            new GetReportListAsync().execute("");

        }
        return true;
    }

    /**
     * Left menu: item 1 picks sent ("00A") and item 2 drafts ("00B"); both hide the first tab. If
     * the first tab is selected, checking the second tab lets onCheckedChanged reload; otherwise
     * the list reloads on the current tab.
     */
    private OnPopMenuClickListener leftMenuClickListener = new OnPopMenuClickListener() {
        @Override
        public void onClick(View view, Object obj) {

            PopMenu menu = (PopMenu) obj;
            listType = "00A";

            int id = menu.getId();
            switch (id) {
            case 1:
                subType = "00A";
                mRadioButton1.setVisibility(View.GONE);
                if (reportType.equals("6")) {
                    reportType = "0";
                    mRadioButton2.setChecked(true);
                } else {
                    updataLayout();
                }
                break;
            case 2:
                subType = "00B";
                mRadioButton1.setVisibility(View.GONE);
                if (reportType.equals("6")) {
                    reportType = "1";
                    mRadioButton2.setChecked(true);
                } else {
                    updataLayout();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Puts back the normal icon and background that the left button's click switched to pressed;
     * handed to PopMenuWindow with the menu.
     */
    private ImageChangeInterface leftImageChangeInterface = new ImageChangeInterface() {

        @Override
        public void changeImage() {
            // Below API 14 the icon gets explicit 30 by 30 bounds, because setCompoundDrawables
            // draws a drawable at its own bounds; newer versions use its intrinsic size.
            if (sysVersion < 14) {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.r_p_bottom_right_normal);
                leftDrawable.setBounds(0, 0, 30, 30);
                bottomLeftTV.setCompoundDrawables(null, leftDrawable, null, null);
            } else {
                bottomLeftTV.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.r_p_bottom_right_normal), null, null);
            }
            bottomLeftImageView.setBackgroundResource(R.drawable.common_r_p_normal);
        }
    };

    /**
     * Right menu: items 1 and 2 pick unreviewed ("00C") and reviewed ("00D"), show the first tab
     * and reload. Item 3 picks unsubmitted ("00E"), hides the first tab and leaves it like the
     * left menu does.
     */
    private OnPopMenuClickListener rightMenuClickListener = new OnPopMenuClickListener() {
        @Override
        public void onClick(View view, Object obj) {
            PopMenu menu = (PopMenu) obj;
            listType = "00B";
            int id = menu.getId();
            switch (id) {
            case 1:
                subType = "00C";
                mRadioButton1.setVisibility(View.VISIBLE);
                updataLayout();
                break;
            case 2:
                subType = "00D";
                mRadioButton1.setVisibility(View.VISIBLE);
                updataLayout();
                break;
            case 3:
                subType = "00E";
                mRadioButton1.setVisibility(View.GONE);
                if (reportType.equals("6")) {
                    reportType = "0";
                    mRadioButton2.setChecked(true);
                } else {
                    updataLayout();
                }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Right-button counterpart of leftImageChangeInterface, restoring its normal icon and
     * background.
     */
    private ImageChangeInterface rightImageChangeInterface = new ImageChangeInterface() {
        @Override
        public void changeImage() {
            if (sysVersion < 14) {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.r_p_bottom_left_normal);
                leftDrawable.setBounds(0, 0, 30, 30);
                bottomRightTV.setCompoundDrawables(null, leftDrawable, null, null);
            } else {
                bottomRightTV.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.r_p_bottom_left_normal), null, null);
            }
            bottomRightImageView.setBackgroundResource(R.drawable.common_r_p_normal);
        }
    };

    /**
     * Rebinds the shared mPullToRefreshListView and mListViewNoDataLL to the widgets inside the
     * given page when reportType is "0" to "6". It then sets up pulling in both directions, the
     * labels and both listeners, and loads through updataLayout. A null view does nothing.
     */
    private void getListView(View view) {

        if (view != null) {

            if (reportType != null && reportType.equals("6")) {

                mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);

                mListViewNoDataLL = (LinearLayout) view.findViewById(R.id.listview_nodata);
                mListViewNoDataLL.setVisibility(View.GONE);
                // The no-data layout becomes the list's empty view and stays hidden until a load
                // finishes with no rows.
                mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
            } else if (reportType != null && reportType.equals("0")) {

                mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
                mListViewNoDataLL = (LinearLayout) view.findViewById(R.id.listview_nodata);
                mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
                mListViewNoDataLL.setVisibility(View.GONE);
            } else if (reportType != null && reportType.equals("1")) {

                mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
                mListViewNoDataLL = (LinearLayout) view.findViewById(R.id.listview_nodata);
                mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
                mListViewNoDataLL.setVisibility(View.GONE);
            } else if (reportType != null && reportType.equals("2")) {

                mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
                mListViewNoDataLL = (LinearLayout) view.findViewById(R.id.listview_nodata);
                mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
                mListViewNoDataLL.setVisibility(View.GONE);
            } else if (reportType != null && reportType.equals("3")) {

                mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
                mListViewNoDataLL = (LinearLayout) view.findViewById(R.id.listview_nodata);
                mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
                mListViewNoDataLL.setVisibility(View.GONE);
            } else if (reportType != null && reportType.equals("4")) {

                mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
                mListViewNoDataLL = (LinearLayout) view.findViewById(R.id.listview_nodata);
                mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
                mListViewNoDataLL.setVisibility(View.GONE);
            } else if (reportType != null && reportType.equals("5")) {

                mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
                mListViewNoDataLL = (LinearLayout) view.findViewById(R.id.listview_nodata);
                mPullToRefreshListView.setEmptyView(mListViewNoDataLL);
                mListViewNoDataLL.setVisibility(View.GONE);
            }

            // Starts with both pulls allowed; onPostExecute narrows this to pull-from-start when
            // the server reports no next page.
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

            // Separate label proxies for the top header and the bottom footer.
            ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
            ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel("上拉加载更多...");
            startLabels.setPullLabel("下拉刷新...");

            // Set again each time a tab is chosen; the setter keeps one listener per list widget.
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                    // Do work to refresh the list here.
                    String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    // The header's last-updated text shows the time of this refresh.
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // A pull from the top reloads page 1 and replaces the list; a pull from the
                    // bottom asks for the next page and appends.
                    if (mPullToRefreshListView.getCurrentMode().name().equals("PULL_FROM_START")) {
                        mPullOrUp = "00A";
                        pageNum = "1";
                    } else {
                        mPullOrUp = "00B";
                    }
                    // isDisplayLoadding is not set here, so the refresh runs without the progress
                    // dialog.
                    new GetReportListAsync().execute();
                }
            });

            mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position is shifted back by one to skip the list's leading header row;
                    // rows with an empty id are ignored.
                    String planId = reportList.get(position - 1).getReportId();
                    if (planId == null || planId.equals("")) {
                    } else {
                        getReportView(planId);
                    }

                }
            });
            // The load starts only after both widgets are bound, because onPreExecute and
            // onPostExecute use them.
            updataLayout();
        }
    }

    /**
     * Opens the detail screen for one report with the current codes; the reply comes back under
     * REPORT_VIEW.
     */
    private void getReportView(String rId) {
        if (rId == null || rId.equals("")) {
            return;
        }
        intent = new Intent(ReportListActivity.this, ReportViewActivity.class);
        bundle = new Bundle();
        bundle.putString("reportId", rId);

        bundle.putString("listType", listType);
        bundle.putString("subType", subType);
        bundle.putString("reportType", reportType);
        bundle.putString("orignalType", reportType);

        intent.putExtras(bundle);
        startActivityForResult(intent, REPORT_VIEW);
    }

    /**
     * Returns the rdo dimension, in pixels, of the first checked tab in button order, or 0 when
     * none is checked.
     */
    private float getCurrentCheckedRadioLeft() {
        if (mRadioButton1.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo1));
            return getResources().getDimension(R.dimen.rdo1);
        } else if (mRadioButton2.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo2));
            return getResources().getDimension(R.dimen.rdo2);
        } else if (mRadioButton3.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo3));
            return getResources().getDimension(R.dimen.rdo3);
        } else if (mRadioButton4.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo4));
            return getResources().getDimension(R.dimen.rdo4);
        } else if (mRadioButton5.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo5));
            return getResources().getDimension(R.dimen.rdo5);
        } else if (mRadioButton6.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo6));
            return getResources().getDimension(R.dimen.rdo6);
        } else if (mRadioButton7.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo7));
            return getResources().getDimension(R.dimen.rdo7);
        }
        return 0;
    }

    /**
     * The pager has no adapter yet here; iniVariable adds it later.
     */
    private void iniListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
    }

    /**
     * Serves the prebuilt views in mViews. Pages are added to and removed from the pager but never
     * inflated again, so each page keeps its list widgets.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Nine, counting the two blank end pages.
            return mViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViews.get(position));
            // The view itself is the page key, which the identity test in isViewFromObject depends
            // on.
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, and restoreState ignores what it receives.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    /**
     * Turns swipes into tab clicks, so swiping and tapping both reach onCheckedChanged.
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {

            switch (position) {
            case 0:
                // The blank first page bounces to page 1 when the first tab is visible, otherwise
                // to page 2.
                if (mRadioButton1.getVisibility() == View.GONE) {
                    mViewPager.setCurrentItem(2);
                } else {
                    mViewPager.setCurrentItem(1);
                }
                break;
            case 1:
                isDisplayLoadding = true;
                // Page 1 is only used for the reviewed and unreviewed mailboxes; any other mailbox
                // bounces to page 2.
                if (subType.equals("00C") || subType.equals("00D")) {
                    mRadioButton1.performClick();
                } else {
                    mViewPager.setCurrentItem(2);
                }
                // The flag is set before the click, because onPreExecute runs inside execute and
                // reads it there.
                break;
            case 2:
                isDisplayLoadding = true;
                // performClick on an unchecked radio button checks it, which fires
                // onCheckedChanged and reloads.
                mRadioButton2.performClick();
                break;
            case 3:
                isDisplayLoadding = true;
                mRadioButton3.performClick();
                break;
            case 4:
                isDisplayLoadding = true;
                mRadioButton4.performClick();
                break;
            case 5:
                isDisplayLoadding = true;
                mRadioButton5.performClick();
                break;
            case 6:
                isDisplayLoadding = true;
                mRadioButton6.performClick();
                break;
            case 7:
                isDisplayLoadding = true;
                mRadioButton7.performClick();
                break;
            case 8:
                isDisplayLoadding = true;
                // The blank last page bounces back to page 7.
                mViewPager.setCurrentItem(7);
                break;
            default:
                break;
            }
        }
    }

    /**
     * On tap, builds the sent and draft menu with ids 1 and 2, which leftMenuClickListener
     * switches on. It shows the menu anchored bottom-left, 5 px across and offset by the button's
     * height, and swaps the button to its pressed images.
     */
    private void initLeftPopMenuBtn() {

        bottomLeftLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<PopMenu> menus = new ArrayList<PopMenu>();
                menus.add(new PopMenu(1, "已　发　送", R.drawable.report_send_normal));
                menus.add(new PopMenu(2, "草　稿　箱", R.drawable.r_p_dra_normal));
                String btype = "topleft";
                PopMenuWindow deWindow = new PopMenuWindow(v, menus, leftMenuClickListener, btype,
                        leftImageChangeInterface);
                deWindow.showAtLocationOwn(v, Gravity.BOTTOM | Gravity.LEFT, 5, v.getHeight());
                if (sysVersion < 14) {
                    Drawable leftDrawable = getResources().getDrawable(R.drawable.r_p_bottom_right_pressed);
                    leftDrawable.setBounds(0, 0, 30, 30);
                    bottomLeftTV.setCompoundDrawables(null, leftDrawable, null, null);
                } else {
                    bottomLeftTV.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.r_p_bottom_right_pressed), null, null);
                }
                bottomLeftImageView.setBackgroundResource(R.drawable.common_r_p_pressed);
            }

        });
        // A tap on the image opens the same menu.
        bottomLeftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomLeftLL.performClick();
            }
        });
    }

    /**
     * On tap, builds the three-item review menu whose ids 1 to 3 match rightMenuClickListener's
     * cases. It shows the menu anchored bottom-right and swaps the button to its pressed images.
     */
    private void initRightPopMenuBtn() {

        bottomRightLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<PopMenu> menus = new ArrayList<PopMenu>();
                menus.add(new PopMenu(1, "未 审 阅 汇 报", R.drawable.report_unaudit_normal));
                menus.add(new PopMenu(2, "已 审 阅 汇 报", R.drawable.report_audited_norma));
                menus.add(new PopMenu(3, "未 提 交 汇 报", R.drawable.report_unaudit_normal));
                String btype = "topleft";
                PopMenuWindow deWindow = new PopMenuWindow(v, menus, rightMenuClickListener, btype,
                        rightImageChangeInterface);
                deWindow.showAtLocationOwn(v, Gravity.BOTTOM | Gravity.RIGHT, 5, v.getHeight());
                if (sysVersion < 14) {
                    Drawable leftDrawable = getResources().getDrawable(R.drawable.r_p_bottom_left_pressed);
                    leftDrawable.setBounds(0, 0, 30, 30);
                    bottomRightTV.setCompoundDrawables(null, leftDrawable, null, null);
                } else {
                    bottomRightTV.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.r_p_bottom_left_pressed), null, null);
                }
                bottomRightImageView.setBackgroundResource(R.drawable.common_r_p_pressed);
            }
        });

    }

    /**
     * Handles replies from the view and add screens by taking the codes they return and moving the
     * pager to the matching page; onPageSelected then clicks that tab, which reloads with the new
     * codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves every field and the list as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REPORT_VIEW) {
                listType = data.getStringExtra("listType");
                reportType = data.getStringExtra("reportType");
                subType = data.getStringExtra("subType");
                orignalType = data.getStringExtra("orignalType");

                // Same mapping as onCheckedChanged: "6" to page 1 and "0" to "5" to pages 2 to 7;
                // the tab is recolored only when the returned orignalType equals reportType.
                if (reportType.equals("6")) {
                    mViewPager.setCurrentItem(1);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(1);
                    }
                } else if (reportType.equals("0")) {
                    mViewPager.setCurrentItem(2);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(2);
                    }
                } else if (reportType.equals("1")) {
                    mViewPager.setCurrentItem(3);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(3);
                    }
                } else if (reportType.equals("2")) {
                    mViewPager.setCurrentItem(4);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(4);
                    }
                } else if (reportType.equals("3")) {
                    mViewPager.setCurrentItem(5);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(5);
                    }
                } else if (reportType.equals("4")) {
                    mViewPager.setCurrentItem(6);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(6);
                    }
                } else if (reportType.equals("5")) {
                    mViewPager.setCurrentItem(7);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(7);
                    }
                }
            } else if (requestCode == REPORT_ADD) {
                listType = data.getStringExtra("listType");
                reportType = data.getStringExtra("reportType");
                subType = data.getStringExtra("subType");
                saveState = data.getStringExtra("saveState");
                orignalType = data.getStringExtra("orignalType");

                // Replaces the returned subType: a save state of "0" shows the sent mailbox and
                // anything else the drafts.
                if (saveState.equals("0")) {
                    subType = "00A";
                } else {
                    subType = "00B";
                }
                if (reportType.equals("6")) {
                    mViewPager.setCurrentItem(1);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(1);
                    }
                } else if (reportType.equals("0")) {
                    mViewPager.setCurrentItem(2);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(2);
                    }
                } else if (reportType.equals("1")) {
                    mViewPager.setCurrentItem(3);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(3);
                    }
                } else if (reportType.equals("2")) {
                    mViewPager.setCurrentItem(4);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(4);
                    }
                } else if (reportType.equals("3")) {
                    mViewPager.setCurrentItem(5);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(5);
                    }
                } else if (reportType.equals("4")) {
                    mViewPager.setCurrentItem(6);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(6);
                    }
                } else if (reportType.equals("5")) {
                    mViewPager.setCurrentItem(7);
                    if (orignalType.equals(reportType)) {
                        setRadioButtonTextColor(7);
                    }
                }
            }
        }
    }

    /**
     * One list request. onPreExecute runs on the UI thread, doInBackground works out the page and
     * calls the client on a worker thread, and onPostExecute merges the reply into reportList;
     * pageNum and pageNextNum are activity fields read and written by both.
     */
    private class GetReportListAsync extends AsyncTask<String, Integer, Boolean> {

        private int requestNo;
        // This load's own reply and failure text: a load started meanwhile must not replace them
        // before onPostExecute reads them.
        private ResponseObject resInfo;
        private String msg;

        @Override
        protected void onPreExecute() {
            // Hidden during the load; the finally block shows it again if the list ends empty.
            mListViewNoDataLL.setVisibility(View.GONE);
            // 全局loading
            if (isDisplayLoadding) {
                // Any open dialog is closed first so they do not stack.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", true);
                isDisplayLoadding = false;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // TOTAL_PAGE counts requests since the last reset. onPostExecute builds a new adapter
            // when this task's number is 1 and only notifies the existing adapter after that.
            TOTAL_PAGE++;
            // Captured so onPostExecute decides by this request's number even if a later load has
            // changed the counter.
            requestNo = TOTAL_PAGE;
            resInfo = null;
            msg = null;
            try {
                // An append keeps the current pageNum unless no next page is known, then restarts
                // at 1; any other mode asks for page 1.
                if (mPullOrUp.equals("00B")) {
                    if (pageNextNum.equals("")) {
                        pageNum = "1";
                    }
                } else {
                    pageNum = "1";
                }
                resInfo = reportClient.getReportList(listType, subType, reportType, searchWord, pageNum);
                // Success means a reply with code 0. A reply with any other code returns false
                // with msg still null, so onPostExecute shows the server's own message.
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // msg is cleared at the start of each request, so it holds the toast text only
                // for a failure of this request.
                msg = "获取列表失败！";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {
                if (result) {
                    // Sends the app-view refresh broadcast after every successful load.
                    Intent intentBroadCast = new Intent("com.bribetor.REFRESH_APP_VIEW");
                    activity.sendBroadcast(intentBroadCast);
                    // For an append, pageNum becomes the previous reply's NEXT_PAGE, which is read
                    // before it is overwritten below.
                    if (mPullOrUp.equals("00B")) {
                        pageNum = pageNextNum;
                    } else {
                        pageNum = "1";
                    }
                    tmpList = resInfo.getList("REPORT_LIST");
                    // An empty NEXT_PAGE marks the last page, so only pull-from-start stays
                    // enabled.
                    pageNextNum = resInfo.getString("NEXT_PAGE");
                    if (pageNextNum.equals("")) {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // 第一次进入页面，获取并显示列表
                    if (requestNo == 1 && mPullToRefreshListView == null) {
                        // Falls back to a lookup in the activity's layout when the first request
                        // finishes with no list widget bound.
                        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
                    }
                    // Rows are merged when the reply has a list and it is either non-empty or not
                    // page 1; an empty page 1 goes to the no-data branch. Example: page 1 with 10
                    // rows and NEXT_PAGE "2" replaces the list and leaves pageNum "2"; pulling up
                    // then requests "2", sets pageNum "2" and then "3", and appends.
                    if (tmpList != null && (tmpList.size() != 0 || !pageNum.equals("1"))) {
                        // A load from the top replaces reportList; a pull from the end appends to it.
                        if (!mPullOrUp.equals("00B")) {
                            reportList.clear();
                        }
                        // A non-numeric pageNum throws here and is caught below as a generic
                        // failure.
                        pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
                        for (Map owner : tmpList) {
                            ReportListInfo info = new ReportListInfo();
                            info.setReportId((String) owner.get("REPORT_ID"));
                            info.setReportTitle((String) owner.get("REPORT_TITLE"));
                            info.setReportType((String) owner.get("REPORT_TYPE"));
                            info.setCreaterName((String) owner.get("CREATER_NAME"));
                            info.setDeadLine((String) owner.get("DEAD_LINE"));
                            info.setNotSubCount((String) owner.get("NOT_SUB_COUNT"));
                            // The two counts go through String.valueOf, so numeric values in the
                            // map are accepted; the other fields are cast to String.
                            info.setPyCount(String.valueOf(owner.get("PY_COUNT")));
                            info.setPyReadCount(String.valueOf(owner.get("PY_READ_COUNT")));
                            info.setSubTime((String) owner.get("SUB_TIME"));
                            info.setSubCount((String) owner.get("SUB_COUNT"));
                            info.setSubType(subType);
                            reportList.add(info);
                        }
                        // Only the first request since a reset creates the adapter. Later results
                        // reuse it, because reportList stays the same list object.
                        if (requestNo == 1) {
                            adapter = new ReportListAdapter(activity, reportList);
                            mPullToRefreshListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // No rows: show the no-data view and empty the list.
                        if (StringHelper.isNotBlank(searchWord)) {
                            mListViewNoDataLL.setVisibility(View.VISIBLE);
                        } else {
                            mListViewNoDataLL.setVisibility(View.VISIBLE);
                        }

                        reportList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (StringHelper.isNotBlank("")) {
                            showToast(activity, "", Constants.TOAST_TYPE.INFO, 0);
                        }
                    }
                } else {
                    // Failure text in order of preference: the exception text from doInBackground,
                    // then the server's message, then a generic one.
                    if (msg != null && !msg.equals("")) {
                        showToast(activity, msg, Constants.TOAST_TYPE.ALERT, 0);
                    } else {
                        if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
                            showToast(activity, resInfo.getMsg(), Constants.TOAST_TYPE.ALERT, 0);
                        } else {
                            showToast(activity, "获取数据失败！", Constants.TOAST_TYPE.ALERT, 0);
                        }
                    }
                }
            } catch (Exception e) {
                // Any error while merging, such as a bad cast or a missing key, ends with the
                // generic failure toast.
                e.printStackTrace();
                showToast(activity, "获取数据失败！", Constants.TOAST_TYPE.ALERT, 0);
            } finally {
                // Runs on every path: the dialog closes, the no-data view shows whenever the list
                // ends empty, and the pull header is retracted.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (reportList.size() == 0) {
                    mListViewNoDataLL.setVisibility(View.VISIBLE);
                }
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        }
    }

}
