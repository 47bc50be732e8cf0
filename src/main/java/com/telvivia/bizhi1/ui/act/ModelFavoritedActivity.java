/*
 * Shows favourited templates in a two-column grid, using the list under "bookArr" in the map that
 * F.toMap builds from F.read on the path formatted from D.FILE_BIZHI_categoryDic with "模版收藏". In
 * normal mode, tapping a cell passes the whole list to StaticData and opens PhotoVPAct at that
 * position, and the "编辑" label opens DiyItemActivity with that item as JSON. The delete button
 * switches to edit mode, where taps toggle an item's "ID" in deleteBookArrM. Pressing the delete
 * button again removes the selected items and passes the remaining list back under "bookArr" to
 * F.write on the same path. The cancel button drops the selection.
 */
package com.telvivia.bizhi1.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.MyImageView;
import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.StaticData;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelFavoritedActivity extends PublicActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBtn.setText("模版收藏");
        delOkBtn = new Button(this);
        // The values given to D.FRAME are x = width − 40, y = (height − 30) / 2, and a 30×30 size;
        // a bar 44 high gives y = 7.
        naviView.addView(delOkBtn, D.FRAME(D.WIDTH(naviView) - 30 - 10, (D.HEIGHT(naviView) - 30) / 2, 30, 30));
        delOkBtn.setBackgroundResource(R.drawable.public_delete_blue);
        delOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode clears any earlier selection so old marks do not carry over.
                if (userAction == ModelFavoritedActivity.UserAction.UserActionNormal){
                    deleteBookArrM.clear();
                    userAction = ModelFavoritedActivity.UserAction.UserActionEdit;;
                    cancelBtn.setAlpha(1);
                    delOkBtn.setBackgroundResource(R.drawable.ok_blue);
                    tableAdapter.notifyDataSetChanged();
                }else{
                    // Removing by index while walking forward needs the i-- so the element that
                    // slides into slot i is checked too. With IDs [a,b,c] and a,b selected: a is
                    // removed at 0, b moves to 0 and is removed, and c stays.
                    for(int i =0;i< F.len(tableAdapter.datas);i++){
                        Map moduleData = F.getMap(tableAdapter.datas,i);
                        String moduleID = F.getStr(moduleData,"ID");
                        // Matching is by ID value, so every entry sharing a selected ID is
                        // removed.
                        if (deleteBookArrM.contains(moduleID)){
                            tableAdapter.datas.remove(i);
                            i--;
                        }
                    }

                    // Same path the grid was loaded from. The written map holds only the "bookArr"
                    // key.
                    String filePath = String.format(D.FILE_BIZHI_categoryDic,"模版收藏");
                    Map collectDic = new HashMap();
                    collectDic.put("bookArr",tableAdapter.datas);
                    F.write(filePath,collectDic);
                    userAction = ModelFavoritedActivity.UserAction.UserActionNormal;
                    cancelBtn.setAlpha(0);
                    delOkBtn.setBackgroundResource(R.drawable.public_delete_blue);
                    tableAdapter.notifyDataSetChanged();
                }
            }
        });

        cancelBtn = new Button(this);
        // Sits 40 pixels left of the delete button. Alpha 0 hides it in normal mode, and edit mode
        // sets it to 1.
        naviView.addView(cancelBtn, D.FRAME(D.WIDTH(naviView) - 70 - 10, (D.HEIGHT(naviView) - 30) / 2, 30, 30));
        cancelBtn.setBackgroundResource(R.drawable.public_cancel_blue);
        cancelBtn.setAlpha(0);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBookArrM.clear();
                userAction = ModelFavoritedActivity.UserAction.UserActionNormal;
                cancelBtn.setAlpha(0);
                delOkBtn.setBackgroundResource(R.drawable.public_delete_blue);
                tableAdapter.notifyDataSetChanged();
            }
        });

        // The grid starts below the status and navigation bars and fills the remaining screen
        // height.
        table = new GridView(this);
        table.setNumColumns(2);
        selfview.addView(table, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));
        String categoryName = "模版收藏";
        String filePath = String.format(D.FILE_BIZHI_categoryDic, categoryName);
        Object jsonStr = F.read(filePath);
        Map d = F.toMap(jsonStr);
        List bookArr = F.getList(d, "bookArr");

        tableAdapter = new TableAdapter(bookArr,this);
        table.setAdapter(tableAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again when the screen comes back, so what was unfavourited meanwhile leaves the grid
        // and a delete does not write it back.
        tableAdapter.datas = F.getList(F.toMap(F.read(String.format(D.FILE_BIZHI_categoryDic, "模版收藏"))), "bookArr");
        tableAdapter.notifyDataSetChanged();
    }

    GridView table;
    Button cancelBtn;
    Button delOkBtn;
    UserAction userAction = UserAction.UserActionNormal;
    /**
     * IDs of the items selected in edit mode. They are toggled by cell taps and cleared on
     * entering edit mode or cancelling.
     */
    List<Object> deleteBookArrM = new ArrayList<Object>();
    TableAdapter tableAdapter;

    /**
     * Keeps a cell's three child views so a recycled cell is rebound without rebuilding them.
     */
    static class ViewHolder {
        ImageView deleteTagImgView;
        MyImageView imageView;
        TextView editTextView;
    }

    class TableAdapter extends BaseAdapter {
        public List datas;
        private Context mContext;
        /**
         * Keeps the list itself, not a copy, so the delete loop's removals change what the grid
         * displays.
         */
        public TableAdapter(List ds,Context c) {
            datas = ds;
            mContext = c;
        }
        public int getCount() {
            return datas.size();
        }
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new cell is built only when no recycled view is offered; every call then rebinds
         * image, tags, mark and label for the position. Sizes: screen 360×640 gives imgW = 176 and
         * imgH = 176 × 596 / 360 ≈ 291.4.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            if (convertView == null) {
                view = new FrameLayout(mContext);
                holder = new ViewHolder();
                MyImageView myImageView = new MyImageView(mContext);
                float imgW = (float) (D.WIDTH_SCREEN() / 2 - 4);
                float imgH = imgW*(D.HEIGHT_SCREEN() - 44)/D.WIDTH_SCREEN();
                myImageView.setLayoutParams(D.FRAME(2, 2, imgW, imgH));
                myImageView.singleTouchBlock = new MyImageView.SingleTouchBlock() {
                    @Override
                    public void singleTouch(MyImageView touchView) {
                        if(userAction == UserAction.UserActionEdit){
                            // The listener is created once per recycled cell, so the position
                            // comes from the tag that is rebound on each getView call.
                            int idx = (int) touchView.getTag();
                            String moduleID = F.getStr(F.getMap(tableAdapter.datas, idx),"ID");
                            if (deleteBookArrM.contains(moduleID)) {
                                deleteBookArrM.remove(moduleID);
                            } else {
                                deleteBookArrM.add(moduleID);
                            }
                            tableAdapter.notifyDataSetChanged();

                        }else{
                            // PhotoVPAct receives the entire list through StaticData and the
                            // tapped index as "pos".
                            StaticData.setBookMapArr(tableAdapter.datas);
                            Intent intent = new Intent(ModelFavoritedActivity.this, PhotoVPAct.class);
                            intent.putExtra("pos", (int)touchView.getTag());
                            startActivity(intent);
                        }
                    }
                };
                holder.imageView = myImageView;
                ((FrameLayout) view).addView(myImageView);


                ImageView deleteTagImgView = new ImageView(mContext);
                // A 20×20 mark near the top-right corner, at x = imgW − 25 (151 for imgW 176).
                deleteTagImgView.setLayoutParams(D.FRAME(imgW - 25, 5, 20, 20));
                deleteTagImgView.setAlpha(0);
                holder.deleteTagImgView = deleteTagImgView;
                ((FrameLayout) view).addView(deleteTagImgView);


                TextView editTextView = new TextView(mContext);
                // The label is centred horizontally, (176 − 40) / 2 = 68, and sits 30 above the
                // image bottom.
                editTextView.setLayoutParams(D.FRAME((imgW - 40)/2, imgH - 30, 40, 22));
                editTextView.setGravity(Gravity.CENTER);
                editTextView.setText("编辑");
                int white = getResources().getColor(R.color.white);
                editTextView.setTextColor(white);
                editTextView.setBackgroundResource(R.drawable.edit_bac);
                editTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the tag at click time for the same recycling
                        // reason as the image tap.
                        int idx = (int) v.getTag();
                        Map moduleData = F.getMap(datas, idx);
                        Intent intent = new Intent(ModelFavoritedActivity.this, DiyItemActivity.class);
                        intent.putExtra("data", F.toJsonStr(moduleData));
                        startActivity(intent);
                    }
                });
                holder.editTextView = editTextView;

                ((FrameLayout) view).addView(editTextView);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            Map moduleData = F.getMap(datas, position);
            String moduleID = F.getStr(moduleData,"ID");
            holder.imageView.setWithsrc(F.getStr(moduleData, "src"), null);
            holder.imageView.setTag(position);
            // The mark is hidden in normal mode. In edit mode it shows blue when the item's ID is
            // selected and gray otherwise.
            if (userAction == UserAction.UserActionNormal){
                holder.deleteTagImgView.setAlpha(0);
            }else{
                holder.deleteTagImgView.setAlpha(1);
                if (deleteBookArrM.contains(moduleID)) {
                    holder.deleteTagImgView.setBackgroundResource(R.drawable.select_icon_blue);
                } else {
                    holder.deleteTagImgView.setBackgroundResource(R.drawable.select_icon_gray);
                }
            }

            holder.editTextView.setTag(position);
            // The edit label shows only in normal mode, so edit-mode taps go to selection.
            if (userAction == UserAction.UserActionNormal){
                holder.editTextView.setVisibility(View.VISIBLE);
            }else{
                holder.editTextView.setVisibility(View.GONE);
            }
            return view;
        }
    }
    /**
     * Normal mode opens or edits items; edit mode selects them for deletion.
     */
    enum UserAction {
        UserActionNormal,
        UserActionEdit
    }
}
