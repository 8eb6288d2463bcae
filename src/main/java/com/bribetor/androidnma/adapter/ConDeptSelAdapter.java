/*
 * Shows contacts and departments from one cursor and keeps check-box choices in the shared maps
 * Cache.conPersonSel (selected people, keyed by org id and then by person id) and Cache.conUnitSel
 * (selected departments, keyed by org id and then by department code). The cursor's type column
 * picks one of two row layouts. newView builds the layout and its Holder, and bindView fills it
 * in, sets each check box from the shared maps and attaches click handlers. Checking or unchecking
 * a department also adds or removes related people and sub-departments by comparing codes, where
 * dropping the last three characters gives a parent code and a trailing "a" marks a 32-character
 * unit code. After such changes notifyDataSetChanged makes visible rows re-read the maps.
 */
package com.bribetor.androidnma.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.androidnma.activity.R;
import com.bribetor.androidnma.activity.contact.ConRefreshDataInterface;
import com.bribetor.androidnma.db.ContactDbHelper;
import com.bribetor.androidnma.domain.Contact;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConDeptSelAdapter extends CursorAdapter {

    private Context mContext;
    /**
     * These are the values getItemViewType returns. A cursor row whose type is 1 (equal to
     * CONTACT_LIST_ITEM_DEPT) gets view type CONTACT_LIST_ITEM_PERSON and the person layout, and
     * any other type gets the department layout.
     */
    private static final int CONTACT_LIST_ITEM_PERSON = 0;//联系人字段
    private static final int CONTACT_LIST_ITEM_DEPT = 1;//部门字段

    /**
     * Receives the navigation requests made when a department name is tapped (refreshData,
     * queryAllPersons, queryUnitData).
     */
    private ConRefreshDataInterface mDataInterface;
    /**
     * Reads the child rows of a checked type 3 department and adds a parent department's users to
     * the selection cache.
     */
    private ContactDbHelper mDbHelper;//全局变量的联系人DBhelper
    /**
     * The avatar callback searches this list by tag to find the row that still shows a given code.
     */
    private ListView mListView;

    public ConDeptSelAdapter(Context context, Cursor c,ConRefreshDataInterface dataInterface,ContactDbHelper dbHelper,ListView listView) {
        super(context, c);
        this.mContext = context;
        this.mCursor = c;
        this.mDataInterface = dataInterface;
        this.mDbHelper = dbHelper;
        this.mListView = listView;
    }

    /**
     * initLayout stores this as the row view's tag. It fills only the person fields or only the
     * department fields, following the row's view type, so bindView must read the group that
     * matches the same type test.
     */
    public class Holder {
        //人员的
        public ImageView personImageView;
        public TextView personNameTextView;
        public TextView personDeptTextView;
        public TextView personPhoneTextView;
        public CheckBox personCheckBox;
        public ConDept conDept;
        public View view;
        //部门的
        public TextView deptTv;
        public ImageView deptImageView;
        public CheckBox deptCheckBox;
    }

    /**
     * Plain bundle of the fields of one person or department row.
     */
    public class ConDept {
        public String userImg;
        public String userName;
        public String userPhone;
        public String deptId;
        public String orgId;
        public String userId;
        public String deptName;
        public String deptCode;
        public String deptSize;
        public int type;
        public View view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The framework calls bindView next, so this only inflates the layout and prepares the
        // holder.
        return initLayout(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        // The type is stored as text and parsed, so a non-numeric value throws
        // NumberFormatException. Type 1 takes the person branch, and every other type takes the
        // department branch.
        final int type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
        Holder holder = (Holder)view.getTag();
        if(type == CONTACT_LIST_ITEM_DEPT){
            final String id = cursor.getString(cursor.getColumnIndex("id"));
            final String name = cursor.getString(cursor.getColumnIndex("name"));
            final String code = cursor.getString(cursor.getColumnIndex("code"));
            final String size = cursor.getString(cursor.getColumnIndex("size"));
            final String orgId = cursor.getString(cursor.getColumnIndex("org_id"));
            final String deptCode = cursor.getString(cursor.getColumnIndex("dept_code"));
            String deptName = cursor.getString(cursor.getColumnIndex("dept_name"));
            // The avatar code doubles as the image view's tag. Rows are recycled, so the callback
            // looks the view up by tag in the list instead of keeping the original view. A late
            // image therefore lands only on a row that still shows that code, and if no row
            // matches, nothing is drawn.
            if(!TextUtils.isEmpty(code)){
                holder.personImageView.setTag(code);
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
                asyncImageLoader.loadDrawableLocaleFile(code, holder.personImageView, false, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable drawable, View v,String code) {
                        ImageView imageView = (ImageView) mListView.findViewWithTag(code);
                        if(drawable != null && imageView != null){
                            imageView.setBackgroundDrawable(drawable);
                        }else if(imageView != null){
                            imageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mine_person_infor_icon));
                        }
                    }
                }, 1);
            }else{
                // Clearing the tag keeps an earlier pending load from finding this recycled view.
                holder.personImageView.setTag(null);
                holder.personImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mine_person_infor_icon));
            }

            holder.personNameTextView.setText(name);
            holder.personDeptTextView.setText(deptName);
            // A size of "lead" shows Constants.SIGN_AND_SO_ON instead of a count.
            holder.personPhoneTextView.setText(size.equals("lead")?Constants.SIGN_AND_SO_ON:size);

            //判断这个部门或人是否已经被选中 conPersonSel存放被选中的人
            if((Cache.conPersonSel.get(orgId)!=null &&
                    (Cache.conPersonSel.get(orgId).get(orgId)!=null ||
                            Cache.conPersonSel.get(orgId).get(id)!=null||
                            Cache.conPersonSel.get(orgId).get(deptCode.substring(0,deptCode.length()-3))!=null)) ||
                    (Cache.conUnitSel.get(orgId)!=null &&
                            Cache.conUnitSel.get(orgId).get(deptCode)!=null)){
                // The test above counts the person as selected if their org's person map has an
                // entry under the org id itself, under the person id, or under the parent
                // department code. It also counts them if the org's unit map holds their own code.
                // The parent code drops the last three characters, e.g. "001002003" gives
                // "001002", so deptCode needs at least three characters.
                holder.personCheckBox.setChecked(true);
                // Binding writes back: a person shown as checked through an org or department
                // choice is also recorded under their own id. This also creates the org's map,
                // which the uncheck handler below reads without a null check.
                if(Cache.conPersonSel.get(orgId) != null){
                    Cache.conPersonSel.get(orgId).put(id, new Contact(type, orgId, id,deptCode,name,size));
                }else{
                    Map<String,Contact> person = new LinkedHashMap<String,Contact>();
                    person.put(id, new Contact(type, orgId, id,deptCode,name,size));
                    Cache.conPersonSel.put(orgId, (LinkedHashMap<String, Contact>)person);
                }
            }else{
                holder.personCheckBox.setChecked(false);
            }

            //人员单击事件，用conPersonSel(存放被选中的人员)
            holder.personCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Android toggles a CheckBox before calling its click listener, so isChecked
                    // already holds the new state.
                    CheckBox checkBox = (CheckBox)v;
                    if(checkBox.isChecked()){
                        if(Cache.conPersonSel.get(orgId) != null){
                            Cache.conPersonSel.get(orgId).put(id, new Contact(type, orgId, id,deptCode,name,size));
                        }else{
                            Map<String,Contact> person = new LinkedHashMap<String,Contact>();
                            person.put(id, new Contact(type, orgId, id,deptCode,name,size));
                            Cache.conPersonSel.put(orgId, (LinkedHashMap<String, Contact>)person);
                        }
                    }else{
                        Cache.conPersonSel.get(orgId).remove(id);
                        // Unchecking a person also clears any selected unit that covers them. In
                        // every org, a unit code with its trailing "a" removed is matched if the
                        // person's deptCode contains it. E.g. unit "001a" becomes "001", which
                        // "001002" contains, so key "001a" is collected.
                        if(Cache.conUnitSel.get(orgId)!=null) {
                            String keyStr = "";
                            for(Map.Entry<String,LinkedHashMap<String,Contact>> entry: Cache.conUnitSel.entrySet()){
                                for(Map.Entry<String,Contact> entry2 : entry.getValue().entrySet()){

                                    String unitCode = entry2.getValue().getDeptCode();
                                    if(unitCode.endsWith("a")){
                                        unitCode = unitCode.substring(0,unitCode.length() - 1);
                                    }
                                    if(deptCode.contains(unitCode)){
                                        keyStr += entry2.getValue().getDeptCode() +",";
                                    }
                                }
                            }
                            // Keys are gathered first and removed after the loops, because
                            // removing from a map while iterating it throws
                            // ConcurrentModificationException. Removals apply only to this
                            // person's org map. If nothing matched, split yields one empty key,
                            // and removing it changes nothing.
                            keyStr = keyStr.length() > 0 ? keyStr.substring(0,keyStr.length() - 1) : keyStr;
                            for(String key : keyStr.split(",")){
                                Cache.conUnitSel.get(orgId).remove(key);
                            }
                        }
                        // Rebinding makes every visible row re-read its check state from the
                        // updated maps; only the uncheck path does this.
                        notifyDataSetChanged();
                    }
                }
            });
        }else{
            //部门
            final String id = cursor.getString(cursor.getColumnIndex("id"));
            final String name = cursor.getString(cursor.getColumnIndex("name"));
            final String code = cursor.getString(cursor.getColumnIndex("code"));
            final String size = cursor.getString(cursor.getColumnIndex("size"));
            final String orgId = cursor.getString(cursor.getColumnIndex("org_id"));

            // The box is shown again first because the recycled view may come from a type 4 or 5
            // row, where it was hidden.
            holder.deptCheckBox.setVisibility(View.VISIBLE);
            // The label is the name, a space and "(size)". The size part is left out when size is
            // "x" or the type is 4 or 5. E.g. name "Sales" with size "12" shows "Sales (12)".
            holder.deptTv.setText(name + " "+(size.equals("x")||type == 4 || type==5?"":"("+size+")"));
            if(type == 4  || type == 5){
                holder.deptCheckBox.setVisibility(View.GONE);
            }
            if(type == 2 || type == 3){
                //部门
                holder.deptImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.contact_dept_img));
            }else if(type == 4 ){
                //关注的单位
                holder.deptImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.contact_dept_img));
            }else if(type == 5){
                //常用的单位
                holder.deptImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.contact_dept_img));
            }
            // The department shows as checked if its org's unit map holds the whole org (org id
            // plus "a"), its own code, or its parent code (last three characters dropped). It also
            // counts if the map holds the code minus its last character, or either shortened form
            // with "a" appended. Both shortened forms need a code of at least three characters.
            if(Cache.conUnitSel.get(orgId)!=null && (
                    Cache.conUnitSel.get(orgId).get(orgId+"a")!=null ||
                            Cache.conUnitSel.get(orgId).get(code)!=null ||
                            Cache.conUnitSel.get(orgId).get(code.substring(0,code.length()-3))!=null ||
                            Cache.conUnitSel.get(orgId).get(code.substring(0,code.length()-1))!=null||
                            Cache.conUnitSel.get(orgId).get(code.substring(0,code.length()-1)+"a")!=null||
                            Cache.conUnitSel.get(orgId).get(code.substring(0,code.length()-3)+"a")!=null
            )){
                holder.deptCheckBox.setChecked(true);
                // As with people, a row checked through an ancestor is also recorded under its own
                // code.
                Map<String,Contact> units = Cache.conUnitSel.get(orgId);
                units.put(code,new Contact(type, orgId, id,code,name,size.equals("x")?"":size));
            }else{
                holder.deptCheckBox.setChecked(false);
            }

            //部门单击事件
            holder.deptTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A size of "0" means no people and no sub-departments, so nothing is opened.
                    if(size.equals("0")){
                        //部门下没有人，并且没有部门
                        Toast.makeText(mContext, "您所点击的部门下无人员和部门!", Toast.LENGTH_LONG)
                                .show();
                        return ;
                    }else{
                        if(type == 2){
                            //部门
                            mDataInterface.refreshData(orgId, id, code,name);
                        }else if(type == 3){
                            //明确点击的部门
                            String permitCode = code.length() == 33 ? "":code.substring(0,code.length()-1);
                            mDataInterface.queryAllPersons(orgId,permitCode,name+"(" + size + ")");
                        }else if(type == 4 || type == 5){
                            //从上级中再做查询，下级在做新的查询，除了关注的单位
                            mDataInterface.queryUnitData(orgId, name, type);
                        }
                    }
                }
            });

            //部门单击事件
            holder.deptCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox)v;
                    if(checkBox.isChecked()){
                        //部门下没有人，并且没有部门
                        if(size.equals("0")){
                            showToast(mContext,"您所选择的部门下无人员和部门!", Constants.TOAST_TYPE.INFO, 0);
                            // Setting the opposite state undoes the toggle Android applied before
                            // the click, so the box ends unchecked. Duration 0 on the toast above
                            // is Toast.LENGTH_SHORT.
                            checkBox.setChecked(!checkBox.isChecked());
                            return ;
                        }
                        //查询当前部门下的人员、部门 ，全部add进集合
                        String permitCode = type == 3 ? code.substring(0,code.length() - 1):code;
                        if(permitCode.length() == 32){
                            //单位
                            permitCode = permitCode + "a";
                        }

                        if(Cache.conUnitSel.get(orgId)!=null){
                            Cache.conUnitSel.get(orgId).put(permitCode,new Contact(type, orgId, id,permitCode,name,size.equals("x")?"":size));
                            if(type == 3){
                                Cache.conUnitSel.get(orgId).put(permitCode,new Contact(type, orgId, id,permitCode,name,size.equals("x")?"":size));
                            }
                        }else{
                            // An org with no selections yet gets a new insertion-ordered map.
                            Map<String,Contact> units = new LinkedHashMap<String,Contact>();
                            units.put(permitCode,new Contact(type, orgId, id,permitCode,name,size.equals("x")?"":size));
                            Cache.conUnitSel.put(orgId, (LinkedHashMap<String, Contact>)units);
                            if(type == 3){
                                Cache.conUnitSel.get(orgId).put(permitCode,new Contact(type, orgId, id,permitCode,name,size.equals("x")?"":size));
                            }
                        }

                        //对于一键勾起所有的子部门子人员，首先查出子部门，在建表中查询
                        if(type == 3){
                            List<Map<String,String>> list = mDbHelper.getSonDeptsByParCode(orgId, code.substring(0,code.length()-1));
                            if(list!=null){
                                for(Map<String,String> map : list){
                                    Map<String,Contact> pers = new LinkedHashMap<String,Contact>();
                                    String tmpCode = map.get("dept_code");
                                    if(map.get("type").equals("2")){
                                        pers.put(tmpCode, new Contact(Integer.parseInt(map.get("type")),orgId, map.get("id"),map.get("dept_code"),map.get("name"),map.get("size")));
                                        //单位
                                        if(Cache.conUnitSel.get(orgId) != null){
                                            Cache.conUnitSel.get(orgId).put(tmpCode,new Contact(2, orgId, map.get("id"),tmpCode,map.get("name"),map.get("size")));
                                        }else{
                                            Cache.conUnitSel.put(orgId, (LinkedHashMap<String, Contact>)pers);
                                        }
                                    }else{
                                        //联系人
                                        pers.put(map.get("id"), new Contact(Integer.parseInt(map.get("type")),orgId, map.get("id"),map.get("dept_code"),map.get("name"),map.get("size")));
                                        //联系人
                                        if(Cache.conPersonSel.get(orgId) != null){
                                            Cache.conPersonSel.get(orgId).put(map.get("id"),new Contact(Integer.parseInt(map.get("type")), orgId, map.get("id"),tmpCode,map.get("name"),map.get("size")));
                                        }else{
                                            Cache.conPersonSel.put(orgId, (LinkedHashMap<String, Contact>)pers);
                                        }
                                    }
                                }
                            }
                            // Only type 3 refreshes the list after checking, because it changed
                            // other rows' entries.
                            notifyDataSetChanged();
                        }
                    }else{
                        //如果选中的部门子部门已选中，则同样选中自己，则删除所有子部门数据 下面区别老联系人，老联系人没有子部门
                        //如果选中的部门的上级部门已选中，则取上级部门下的所有人员
                        addDirectPersonsBySonDeptCode(orgId, code,type);
                        delAllByOrgIdAndDeptCode(orgId, code,type);
                        //同样，如果选中的部门的子部门已被单独选中（是子部门所有人），则应该删掉
                        delPersonByOrgIdAndDeptCode(orgId, code,type);

                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * This applies only to rows that are not type 3. If the parent department (code minus its last
     * three characters), with or without "a", is selected in this org, the database helper adds
     * the parent's users to the cache. E.g. unchecking "001002" while "001a" is selected loads
     * users of "001". The code must have at least three characters.
     */
    private void addDirectPersonsBySonDeptCode(String orgId,String total,int type){
        //若勾选的部门的子部门已经被选中，则添加直接子部门的人（虚拟部门不需要）
        if(type != 3 && ((Cache.conUnitSel.get(orgId) != null && Cache.conUnitSel.get(orgId).get(total.substring(0, total.length() - 3))!=null) || Cache.conUnitSel.get(orgId) != null && Cache.conUnitSel.get(orgId).get(total.substring(0, total.length() - 3)+"a")!=null)){
            mDbHelper.addUsersToCacheByDeptCode(orgId, total.substring(0, total.length() - 3));
        }
    }

    //看是否选中部门的是否有上级部门
    private boolean bIfParentCode(String deptCode){
        // The code is cut to its parent by dropping three characters, but only when it is longer
        // than three. Then every org's unit map is scanned for a selected code that equals it once
        // a trailing "a" is removed. It returns true on the first match and false when the cache
        // is empty.
        if(deptCode.length()>3){
            deptCode = deptCode.substring(0,deptCode.length()-3);
        }
        boolean b = false;
        // The labelled break leaves both loops at the first match.
        outer:for(Map.Entry<String,LinkedHashMap<String,Contact>> entry:Cache.conUnitSel.entrySet()){
            for(Map.Entry<String,Contact> entry2 : entry.getValue().entrySet()){
                String deptCode2 = entry2.getValue().getDeptCode();
                if(deptCode2.endsWith("a")){
                    deptCode2 = deptCode2.substring(0,deptCode2.length() - 1);
                }
                if(deptCode.equals(deptCode2)){
                    b = true;
                    break outer;
                }
            }
        }
        return b;
    }


    @Override
    public int getViewTypeCount() {
        // Two view types let ListView recycle person rows and department rows separately, so the
        // view bindView receives always has the Holder fields its branch reads.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's cursor to position. initLayout passes the cursor's own
        // position, so the cursor stays on the row being built.
        Cursor cursor = (Cursor) getItem(position);
        int type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
        if(type == CONTACT_LIST_ITEM_DEPT){
            return CONTACT_LIST_ITEM_PERSON;
        }
        return CONTACT_LIST_ITEM_DEPT;
    }

    private View initLayout(Context context,Cursor cursor){
        Holder holder = new Holder();
        View view = null;
        if(getItemViewType(cursor.getPosition()) == CONTACT_LIST_ITEM_PERSON){
            //联系人布局
            view = View.inflate(context, R.layout.contact_dept_person_sel_item, null);
            holder.personImageView = (ImageView)view.findViewById(R.id.con_dept_person_head_sel_img);
            holder.personNameTextView = (TextView)view.findViewById(R.id.con_dept_person_sel_name);
            holder.personDeptTextView = (TextView)view.findViewById(R.id.con_dept_person_sel_dept);
            holder.personPhoneTextView = (TextView)view.findViewById(R.id.con_dept_person_sel_phone);
            holder.personCheckBox = (CheckBox)view.findViewById(R.id.con_dept_person_sel_checkbox);
        }else{
            //部门布局
            view = View.inflate(context, R.layout.contact_dept_sel_item, null);
            holder.deptTv = (TextView)view.findViewById(R.id.con_dept_dept_sel_name);
            holder.deptImageView = (ImageView)view.findViewById(R.id.con_dept_dept_sel_img);
            holder.deptCheckBox = (CheckBox)view.findViewById(R.id.con_dept_dept_sel_checkbox);
        }
        // The holder travels with the view so recycled rows skip findViewById in bindView.
        view.setTag(holder);
        return view;
    }

    /**
     * Removes the whole-org key (org id plus "a") and related department keys from the org's unit
     * map.
     */
    public void delAllByOrgIdAndDeptCode(String orgId,String deptCode,int type){
        Map<String,Contact> units = Cache.conUnitSel.get(orgId);
        String resultStr = "";
        // For type 3 the trailing character is dropped first. A 33-character code becomes the
        // empty string, which every key contains, so every key in the org's unit map is removed.
        if(type == 3){
            //移除掉 虚拟部门最后的a
            deptCode = (deptCode.length() - 1) == 32 ?"":deptCode.substring(0,deptCode.length()-1);
        }
        if(units!=null){
            if(units.get(orgId+"a")!=null){
                units.remove(orgId+"a");
            }
            //选中部门自己
            for(String key : units.keySet()){
                // A key matches if it contains deptCode or is contained in it. For types other
                // than 3, the same test also runs with a trailing "a" removed from the key. E.g.
                // with deptCode "001002", key "001a" (stripped to "001") and child key "001002005"
                // both match, while "002a" does not.
                if(key.contains(deptCode) || deptCode.contains(key) || (type != 3 && (key.endsWith("a") ? key.substring(0, key.length() - 1).contains(deptCode) : key.contains(deptCode))) || (type != 3 && (key.endsWith("a") ? deptCode.contains(key.substring(0, key.length() - 1)) : deptCode.contains(key)))){
                    resultStr += key + ",";
                }
            }
        }
        // Removal waits until the loop ends, because removing keys while iterating keySet throws
        // ConcurrentModificationException.
        if(!TextUtils.isEmpty(resultStr)){
            String[] keys = resultStr.substring(0, resultStr.length() - 1).split(",");
            for(String key : keys){
                units.remove(key);
            }
        }
    }

    /**
     * Removes selected people in the org whose department is related to deptCode by containment,
     * after the same type 3 trimming as delAllByOrgIdAndDeptCode.
     */
    private void delPersonByOrgIdAndDeptCode(String orgId,String deptCode,int type){
        Map<String,Contact> persons = Cache.conPersonSel.get(orgId);
        String resultStr = "";
        if(type == 3){
            //移除掉 虚拟部门最后的a
            deptCode = (deptCode.length() - 1) == 32 ?"":deptCode.substring(0,deptCode.length()-1);
        }
        if(persons!=null){
            //子部门并且父部门对应的是全部人员不删，如果子部门不是父部门删掉
            if(type != 3){
                for(String key : persons.keySet()){
                    if((deptCode.contains(persons.get(key).getDeptCode()) && !deptCode.substring(0,deptCode.length()-3).equals(persons.get(key).getDeptCode())) || (persons.get(key).getDeptCode().contains(deptCode) && !deptCode.substring(0,deptCode.length()-3).equals(persons.get(key).getDeptCode()))){
                        resultStr += key + ",";
                    }
                }
            }else{
                // Type 3 removes on any containment, so an empty code from a 33-character code
                // removes everyone in the org.
                for(String key : persons.keySet()){
                    if(deptCode.contains(persons.get(key).getDeptCode()) || persons.get(key).getDeptCode().contains(deptCode)){
                        resultStr += key + ",";
                    }
                }
            }

        }

        // Keys are collected first for the same reason as in delAllByOrgIdAndDeptCode.
        if(!TextUtils.isEmpty(resultStr)){
            String[] keys = resultStr.substring(0, resultStr.length() - 1).split(",");
            for(String key : keys){
                persons.remove(key);
            }
        }
    }


    /**
     * Shows a toast with a custom layout. INFO and ALERT use the blue button drawable as the
     * background, and other types pass -1 to setBackgroundResource. showTime goes straight to
     * setDuration, where 0 is Toast.LENGTH_SHORT and 1 is Toast.LENGTH_LONG.
     */
    public void showToast(Context context,String msg,Constants.TOAST_TYPE toastType,int showTime){
        int viewId = 0;
        if(toastType == Constants.TOAST_TYPE.ALERT || toastType == Constants.TOAST_TYPE.INFO){
            viewId = R.drawable.common_blue_btn_normal;
        }else{
            viewId = -1;
        }
        View view = View.inflate(context, R.layout.common_toast, null);
        Toast toast = new Toast(context);
        toast.setView(view);
        LinearLayout ll = (LinearLayout)view.findViewById(R.id.common_toast_ll);
        ll.setBackgroundResource(viewId);
        TextView toastTv = (TextView)view.findViewById(R.id.common_toast_tv);
        toastTv.setText(msg);
        toast.setDuration(showTime);
        toast.show();
    }
}
