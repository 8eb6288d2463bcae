/*
 * Supplies mail rows to a list view, building each row in getView from the MailListInfo at that
 * position: attachment and priority icons, title color by read flag, title, sender, time and an
 * optional checkbox. Contact heads use URLs from ContactDbHelper.getImageUrl, cut at the first
 * "&". Each URL is stored as the ImageView's tag, then either loaded now through displayImage or
 * queued by row position in mLazyImgs. Queued heads are fetched only when onLazyLoad is called, so
 * whoever drives setScrollState must also call it with the visible range. Check states live on the
 * MailListInfo objects shared with the caller's list, and the checkbox listener, checkAll and
 * reverse all write them.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.domain.MailListInfo;
import com.bribetor.util.StringHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.util.ArrayList;

/**
 * 功能描述：邮件列表适配器
 */
public class MailListNewAdapter extends BaseAdapter {
    /**
     * Adapter for mail rows. With comeFrom "AN" a row shows one head; with "BN" it shows one, two
     * or a 2x2 grid of heads, depending on how many ids getHeadIds holds. A head loads right away
     * on the first load or while the list is not flinging. Otherwise it waits in mLazyImgs until
     * onLazyLoad runs.
     */
    private Context mContext;
    /**
     * The caller's list is held by reference, not copied. getCount, getItem, getView and the
     * checkbox listener all read it, so changes to it show after notifyDataSetChanged.
     */
    private ArrayList<MailListInfo> mailList;
    /**
     * Picks the head layout in getView. "AN" always uses the single head view, "BN" chooses by
     * head id count, and any other value leaves the head views as the layout inflates them.
     */
    private String comeFrom;
    private ContactDbHelper mconContactDbHelper;

    private LayoutInflater inflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    
    public MailListNewAdapter(Context mContext, ArrayList<MailListInfo> mailList, String comeFrom, ContactDbHelper mconContactDbHelper) {
        this.mContext = mContext;
        this.mailList = mailList;
        this.comeFrom = comeFrom;
        this.mconContactDbHelper = mconContactDbHelper;
        inflater = LayoutInflater.from(mContext);
        // One default head serves as the stub, empty-URI and failure image. Loaded heads are
        // cached both in memory and on disc, so rows rebuilt while scrolling can reuse them.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.mine_person_infor_icon)
                .showImageForEmptyUri(R.drawable.mine_person_infor_icon)
                .showImageOnFail(R.drawable.mine_person_infor_icon)
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
    }

    @Override
    public int getCount() {
        return this.mailList.size();
    }

    @Override
    public MailListInfo getItem(int position) {
        return this.mailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not stable mail ids.
        return position;
    }
    /**
     * Stays true until setFirstLoad(false) is called. While it is true, isLoadNow returns true
     * whatever the scroll state, so the first screen of rows loads its heads at once.
     */
    private boolean isFirstLoad= true;
    
    public void setFirstLoad(boolean isFirstLoad){
        this.isFirstLoad=isFirstLoad;
    }
    public boolean isFirstLoad(){
        return isFirstLoad;
    }
    
    /**
     * Equivalent to setFirstLoad(true).
     */
    public void resetFirstLoad(){
        this.isFirstLoad=true;
    }
    /**
     * Starts at 0, which equals OnScrollListener.SCROLL_STATE_IDLE, so heads load at once until a
     * fling state is set.
     */
    private int mCurrentScrollState;
    /**
     * Takes OnScrollListener state values. Idle and SCROLL_STATE_TOUCH_SCROLL make heads load at
     * once. The fling state queues them.
     */
    public void setScrollState(int state){
        this.mCurrentScrollState=state;
    }
    public boolean isTouchScroll(){
        return mCurrentScrollState==OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
    }
    /**
     * Decides, for each head view, whether getView calls displayImage now or adds the view to
     * mLazyImgs.
     */
    private boolean isLoadNow(){
        return isFirstLoad() || mCurrentScrollState!=OnScrollListener.SCROLL_STATE_FLING;
    }
    /**
     * Set as each head's background before loading, so it shows until displayImage draws a bitmap
     * over it.
     */
    private int DEFAULT_HEAD_RESOURCE=R.drawable.mine_person_infor_icon;
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        MailListInfo info = this.mailList.get(pos);
        Holder holder = new Holder();
        // A new row is inflated on every call and convertView is not reused, so every visibility
        // and listener set below starts from the layout's defaults.
        convertView = inflater.inflate(R.layout.mail_list_item, null);
        holder.stepImg = (ImageView) convertView.findViewById(R.id.listitem_step);
        holder.attachImg = (ImageView) convertView.findViewById(R.id.listitem_attach);
        holder.imageView = (ImageView) convertView.findViewById(R.id.listitem_pic);
        holder.titleTextView = ((TextView) convertView.findViewById(R.id.listitem_title));
        holder.releaseTextView = ((TextView) convertView.findViewById(R.id.listitem_release));
        holder.dateTextView = ((TextView) convertView.findViewById(R.id.listitem_date));
        holder.moreImageView = ((ImageView) convertView.findViewById(R.id.list_click_pic));
        holder.checkBox = ((CheckBox) convertView.findViewById(R.id.listitem_icon));
        holder.ll = (LinearLayout) convertView.findViewById(R.id.con_name_person_img_ll);
        holder.ll_02 = (LinearLayout) convertView.findViewById(R.id.con_name_person_img_ll_2);
        holder.head_02_1 = (ImageView) convertView.findViewById(R.id.listitem_pic_2_01);
        holder.head_02_2 = (ImageView) convertView.findViewById(R.id.listitem_pic_2_02);
        holder.ll_04 = (LinearLayout) convertView.findViewById(R.id.con_name_person_img_ll_4);
        holder.head_04_1 = (ImageView) convertView.findViewById(R.id.listitem_pic_4_01);
        holder.head_04_2 = (ImageView) convertView.findViewById(R.id.listitem_pic_4_02);
        holder.head_04_3 = (ImageView) convertView.findViewById(R.id.listitem_pic_4_03);
        holder.head_04_4 = (ImageView) convertView.findViewById(R.id.listitem_pic_4_04);

        // This runs before any listener is attached, so it does not write to the MailListInfo.
        holder.checkBox.setChecked(false);
        holder.view = convertView;
        convertView.setTag(holder);

        // vh is the same object as holder, read back from the row's tag.
        Holder vh = (Holder) convertView.getTag();

        // An attach value of "0" hides the attachment icon; any other value shows it.
        if (info.getAttach().equals("0")) {
            vh.attachImg.setVisibility(View.GONE);
        } else {
            vh.attachImg.setVisibility(View.VISIBLE);
        }
        // Step "2" and step "1" pick the two grade icons; any other value hides the icon.
        if (info.getMailStep().equals("2")) {
            vh.stepImg.setBackgroundResource(R.drawable.main_mail_item_grade01_iv);
        } else if (info.getMailStep().equals("1")) {
            vh.stepImg.setBackgroundResource(R.drawable.main_mail_item_grade02_iv);
        } else {
            vh.stepImg.setVisibility(View.GONE);
        }
        if (info.getReadFlag().equals("1")) {
            // 已读
            vh.titleTextView.setTextColor(mContext.getResources().getColor(R.color.list_content));
        } else {
            // 未读
            vh.titleTextView.setTextColor(mContext.getResources().getColor(R.color.list_title));
        }
        if (comeFrom.equals("AN")) {

        	// Everything from the first "&" on is cut, e.g. "a?id=7&t=1" becomes "a?id=7". The
        	// result is the tag that displayImage reads as the URL.
        	String imgUrl = ContactDbHelper.getImageUrl(info.getHeadIds());
        	if(imgUrl.indexOf("&") != -1){
        		imgUrl = imgUrl.substring(0, imgUrl.indexOf("&"));
        	}
            vh.imageView.setTag(imgUrl);
            vh.imageView.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
            if(isLoadNow()){
                displayImage(vh.imageView);
            }else{
                // A one-element list is stored under the row position. SparseArray.append replaces
                // an earlier entry for the same position, so a row rebuilt during the same fling
                // keeps only its newest views.
                ArrayList<ImageView> imgList=new ArrayList<ImageView>();
                imgList.add(vh.imageView);
                mLazyImgs.append(pos, imgList);
            }
        } else if (comeFrom.equals("BN")) {

            // String.split drops trailing empty strings, so "a,b," counts as 2 ids. A value made
            // only of commas gives length 0, which matches no branch and leaves the head views as
            // inflated.
            String[] datas = info.getHeadIds().split(",");
            if (datas.length == 1) {
                vh.ll.setVisibility(View.VISIBLE);
                vh.ll_02.setVisibility(View.GONE);
                vh.ll_04.setVisibility(View.GONE);
                
            	// With one id, the whole head id string is used, which is the same as datas[0].
            	String imgUrl = ContactDbHelper.getImageUrl(info.getHeadIds());
            	if(imgUrl.indexOf("&") != -1){
            		imgUrl = imgUrl.substring(0, imgUrl.indexOf("&"));
            	}
                vh.imageView.setTag(imgUrl);
                vh.imageView.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
                if(isLoadNow()){
                    displayImage(vh.imageView);
                }else{
                    ArrayList<ImageView> imgList=new ArrayList<ImageView>();
                    imgList.add(vh.imageView);
                    mLazyImgs.append(pos, imgList);
                }
            }
            else if(datas.length==2)
            {
                // Holds only the heads that are deferred. It is stored even when empty, and
                // onLazyLoad skips empty lists.
                ArrayList<ImageView> imgList=new ArrayList<ImageView>();
                vh.ll.setVisibility(View.GONE);
                vh.ll_02.setVisibility(View.VISIBLE);
                vh.ll_04.setVisibility(View.GONE);
                
                String picLinkstr = info.getHeadIds().split(",")[0];
                String picLinkstr2 = info.getHeadIds().split(",")[1];
                
                String imgUrl = ContactDbHelper.getImageUrl(picLinkstr);
            	if(imgUrl.indexOf("&") != -1){
            		imgUrl = imgUrl.substring(0, imgUrl.indexOf("&"));
            	}
                vh.head_02_1.setTag(imgUrl);
                vh.head_02_1.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
                
                if(isLoadNow()){
                    displayImage(vh.head_02_1);
                }else{
                    imgList.add(vh.head_02_1);
                }
                

            	imgUrl = ContactDbHelper.getImageUrl(picLinkstr2);
            	if(imgUrl.indexOf("&") != -1){
            		imgUrl = imgUrl.substring(0, imgUrl.indexOf("&"));
            	}
                vh.head_02_2.setTag(imgUrl);
                vh.head_02_2.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
                
                if(isLoadNow()){
                    displayImage(vh.head_02_2);
                }else{
                    imgList.add(vh.head_02_2);
                }

                mLazyImgs.append(pos, imgList);
            }
            else if(datas.length>=3)
            {
                ArrayList<ImageView> imgList=new ArrayList<ImageView>();
                vh.ll.setVisibility(View.GONE);
                vh.ll_02.setVisibility(View.GONE);
                vh.ll_04.setVisibility(View.VISIBLE);

                String picLinkstr = info.getHeadIds().split(",")[0];
                String picLinkstr2 = info.getHeadIds().split(",")[1];
                String picLinkstr3 = info.getHeadIds().split(",")[2];

                // With exactly three ids, the fourth cell is made invisible rather than gone, so
                // it still takes its place in the 2x2 grid. Ids past the fourth are not shown.
                vh.head_04_4.setVisibility(View.INVISIBLE);
                if(datas.length>=4){
                    vh.head_04_4.setVisibility(View.VISIBLE);
                    
                	// The fourth head is set up before the first three, so when it is deferred it
                	// comes first in imgList.
                	String imgUrl = ContactDbHelper.getImageUrl(info.getHeadIds().split(",")[3]);
                	if(imgUrl.indexOf("&") != -1){
                		imgUrl = imgUrl.substring(0, imgUrl.indexOf("&"));
                	}
                    vh.head_04_4.setTag(imgUrl);
                    vh.head_04_4.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
                    if(isLoadNow()){
                        displayImage(vh.head_04_4);
                    }else{
                        imgList.add(vh.head_04_4);
                    }
                }
                
                
            	String imgUrl = ContactDbHelper.getImageUrl(picLinkstr);
            	if(imgUrl.indexOf("&") != -1){
            		imgUrl = imgUrl.substring(0, imgUrl.indexOf("&"));
            	}
                vh.head_04_1.setTag(imgUrl);
                vh.head_04_1.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
                
                if(isLoadNow()){
                    displayImage(vh.head_04_1);
                }else{
                    imgList.add(vh.head_04_1);
                }
        		
        		
            	imgUrl = ContactDbHelper.getImageUrl(picLinkstr2);
            	if(imgUrl.indexOf("&") != -1){
            		imgUrl = imgUrl.substring(0, imgUrl.indexOf("&"));
            	}
                vh.head_04_2.setTag(imgUrl);
                vh.head_04_2.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
                
                if(isLoadNow()){
                    displayImage(vh.head_04_2);
                }else{
                    imgList.add(vh.head_04_2);
                }
                
                imgUrl = ContactDbHelper.getImageUrl(picLinkstr3);
            	if(imgUrl.indexOf("&") != -1){
            		imgUrl = imgUrl.substring(0, imgUrl.indexOf("&"));
            	}
                vh.head_04_3.setTag(imgUrl);
                vh.head_04_3.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
                
                if(isLoadNow()){
                    displayImage(vh.head_04_3);
                }else{
                    imgList.add(vh.head_04_3);
                }
                
                mLazyImgs.append(pos, imgList);
            }
        }

        vh.titleTextView.setText(StringHelper.ToDBC(info.getMailTitle()));
        vh.releaseTextView.setText(info.getMailSender());
        vh.dateTextView.setText(info.getMailTime());

        // isShowState switches the row between selection mode, with a checkbox, and the more icon.
        if (info.isShowState()) {
            vh.checkBox.setVisibility(View.VISIBLE);
            vh.moreImageView.setVisibility(View.GONE);
            if (info.isCheckState()) {
                vh.checkBox.setChecked(true);
            } else {
                vh.checkBox.setChecked(false);
            }
            // The listener is added after setChecked above, so restoring the saved state does not
            // fire it. Later taps write the new state into the item at pos in mailList.
            vh.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mailList.get(pos).setCheckState(isChecked);

                }
            });

        } else {
            vh.moreImageView.setVisibility(View.VISIBLE);
            vh.checkBox.setVisibility(View.GONE);
            vh.checkBox.setChecked(false);
        }
        return vh.view;
    }

    /**
     * Holds a row's views and is stored as the row's tag. For "BN", getView shows one of ll, ll_02
     * and ll_04, the one-, two- and four-head containers, and hides the other two.
     */
    public class Holder {
        private TextView titleTextView;
        private TextView releaseTextView;
        private TextView dateTextView;
        private CheckBox checkBox;
        private ImageView imageView;// 头像
        private ImageView stepImg;// 级别
        private ImageView attachImg;// 附件
        private ImageView moreImageView;// 三个点
        private View view;
        private LinearLayout ll;
        private LinearLayout ll_02;
        private LinearLayout ll_04;
        private ImageView head_02_1, head_02_2;
        private ImageView head_04_1, head_04_2, head_04_3, head_04_4;
    }

    /**
     * Marks every item checked, then redraws so getView sets the visible checkboxes from
     * MailListInfo.
     */
    public void checkAll() {
        for (MailListInfo info : mailList) {
            info.setCheckState(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips each item's check state, e.g. 2 checked out of 5 becomes the other 3 checked.
     */
    public void reverse() {
        for (MailListInfo info : mailList) {
            info.setCheckState(!info.isCheckState());
        }
        notifyDataSetChanged();
    }
    /**
     * Maps a row position to the head views deferred during a fling. getView fills it and
     * onLazyLoad empties it.
     */
    private SparseArray<ArrayList<ImageView>> mLazyImgs=new SparseArray<ArrayList<ImageView>>();
    
    /**
     * Loads queued heads for positions firstPos-2 through lastPos+1, e.g. 8 to 16 for firstPos 10
     * and lastPos 15. Missing or negative keys return null and are skipped. Afterwards the whole
     * queue is cleared, not just that range.
     */
    public void onLazyLoad(int firstPos,int lastPos){
        for(int i=firstPos-2;i<lastPos+2;i++){  //减2是为了预加载
            ArrayList<ImageView> list=mLazyImgs.get(i);
            if(list!=null&&list.size()>0){
                for(int j=0;j<list.size();j++){
                    displayImage(list.get(j));
                }
            }
        }
        mLazyImgs.clear();
    }
    
    
    /**
     * The URL is the String tag set in getView, so the tag must be set before this call. This
     * ViewAware applies only bitmaps, through setImageBitmap. Any Drawable the loader passes, such
     * as the option images, is dropped, so the background stays as the visible placeholder.
     */
    public void displayImage(ImageView view){
        String url=(String) view.getTag();
        imageLoader.displayImage(url, new ViewAware(view) {
            @Override
            protected void setImageDrawableInto(Drawable arg0, View arg1) {
                
            }
            
            @Override
            protected void setImageBitmapInto(Bitmap arg0, View arg1) {
                ((ImageView) arg1).setImageBitmap(arg0);
            }
        }, options,null,null);
    }
    
    
}
