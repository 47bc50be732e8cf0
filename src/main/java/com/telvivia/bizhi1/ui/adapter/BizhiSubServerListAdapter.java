/*
 * Supplies the rows of a list that shows either server names taken from a map or plain titles
 * taken from a list. The SubCategoryType passed at construction chooses how each row is filled.
 * Row views are built in code once and reused through a ViewHolder stored as the view's tag. In
 * server mode the count and the titles come from the "serverArr" entry of the map, and the row at
 * selectedIndex gets its own background with its arrow hidden. Callers move that row with
 * setSelectedIndex and must refresh the list themselves, because neither that setter nor
 * reloadListData notifies.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivia.bizhi1.R;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BizhiSubServerListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Row data for the list constructor; the map constructor leaves it null, just as the list
     * constructor leaves serverDic null.
     */
    private List mData;
    /**
     * Holds, under "serverArr", a list of maps whose "server" value is the title of each server
     * row.
     */
    private HashMap serverDic;
    /**
     * Both constructors start this at 0, so the first server row shows as selected until a caller
     * changes it.
     */
    private int selectedIndex;
    /**
     * Both the title's size argument and the arrow's position argument are tableWidth-30, so the
     * arrow sits at the title's far edge.
     */
    private int tableWidth;
    private SubCategoryType type; //0,服务器;1,类别;2,颜色

    public BizhiSubServerListAdapter(List data, Context context,int tw, SubCategoryType t) {
        type =t;
        mData = data;
        mContext = context;
        tableWidth = tw;
        selectedIndex=0;
    }

    public BizhiSubServerListAdapter(HashMap data, Context context,int tw, SubCategoryType t) {
        type=t;
        serverDic = data;
        mContext = context;
        tableWidth = tw;
        selectedIndex=0;
    }

    public void setSelectedIndex(int index){
        selectedIndex=index;
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    /**
     * Needs the map constructor and a selectedIndex inside the bounds of "serverArr"; it reads
     * that entry's "server" value.
     */
    public String getSelectedServerTitle(){
        ArrayList<HashMap> arr= (ArrayList<HashMap>) serverDic.get("serverArr");
        String name = (String) arr.get(selectedIndex).get("server");
        return name;
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so the caller must notify before the
     * rows change.
     */
    public void reloadListData(List data) {
        mData = data;
    }

    public List getData() {
        return mData;
    }

    @Override
    public int getCount() {
        // serverDic is set only by the map constructor, so this branch serves server mode and
        // every other mode counts mData.
        if (serverDic != null) {
            ArrayList<HashMap> arr= (ArrayList<HashMap>) serverDic.get("serverArr");
            return arr.size();
        } else {
            return mData.size();
        }
    }

    @Override
    public Object getItem(int i) {
        // Reads only mData, so an index past the end gives null instead of throwing, and rows
        // filled from the map also give null.
        if (mData != null && mData.size() > i) {
            return mData.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A reused view already holds its title and arrow, so this setup runs only when no view is
        // passed in.
        if (convertView == null) {
            convertView = new FrameLayout(mContext);
            holder = new ViewHolder();

            TextView txtView = new TextView(mContext);
            txtView.setLayoutParams(D.FRAME(10, 0, tableWidth-30, D.HEIGHT_CELL44));
            txtView.setGravity(Gravity.CENTER_VERTICAL);
            holder.titleView = txtView;
            ((FrameLayout) convertView).addView(txtView);


            ImageView img = new ImageView(mContext);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setImageResource(R.mipmap.arrow_right_gray);
            img.setLayoutParams(D.FRAME(tableWidth-30, 12, 20, 20));
            ((FrameLayout) convertView).addView(img);
            holder.accessView = img;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //如果是服务器

        if(type==SubCategoryType.SubCategoryTypeServer){
            ArrayList<HashMap> arr= (ArrayList<HashMap>) serverDic.get("serverArr");
            String name = (String) arr.get(i).get("server");
            holder.titleView.setText(name);
            holder.accessView.setVisibility(View.VISIBLE);
            // The plain background is set first because a reused view may still carry the selected
            // colour from another row.
            convertView.setBackgroundResource(R.color.category_server_bg);
            // Only the row whose position equals selectedIndex takes the second colour and hides
            // its arrow; with selectedIndex 2, row 2 does.
            if(selectedIndex==i){
                convertView.setBackgroundResource(R.color.category_category_bg);
                holder.accessView.setVisibility(View.INVISIBLE);
            }

        }else if(type==SubCategoryType.SubCategoryTypeCategory){
            // Category rows hide the arrow; colour rows set no visibility, so their arrow keeps
            // whatever state the reused view last had.
            holder.accessView.setVisibility(View.INVISIBLE);
            String title = F.toString(mData.get(i));
            holder.titleView.setText(title);
        }else if(type==SubCategoryType.SubCategoryTypeColor){
            String title = F.toString(mData.get(i));
            holder.titleView.setText(title);
        }
        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        ImageView accessView;
    }

    public enum SubCategoryType{
        SubCategoryTypeServer, //服务器
        SubCategoryTypeCategory, //类别
        SubCategoryTypeColor, //颜色
    }
}
