/*
 * Shows the "壁纸制作" wallpaper list as a three-column grid and lets the user mark entries and delete
 * them. The grid's list is the "bookArr" entry of a category map whose path is formatted from
 * D.FILE_BIZHI_categoryDic with that category name. onCreate builds the adapter, and onResume puts
 * a freshly read list into it each time the screen returns, for example after the photo picker
 * closes. userAction is shared by the buttons, getView and the tap handler. In normal mode a tap
 * opens WallpaperActivity at that position, and in edit mode a tap toggles the item's ID in
 * deleteBookArrM. Confirming drops the marked items and writes the remaining list back under
 * "bookArr".
 */
package com.telvivia.bizhi1.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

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

public class BizhiMakeActivity extends PublicActivity {


    GridView table;
    TableAdapter tableAdapter;
    Button cancelBtn;
    Button delOkBtn;
    Button addBtn;

    /**
     * Every switch of this mode is followed by notifyDataSetChanged, because getView reads it to
     * show or hide the mark on each cell.
     */
    UserAction userAction = UserAction.UserActionNormal;
    enum UserAction
    {
        UserActionNormal,
        UserActionEdit,
    }
    /**
     * Holds the "ID" strings of the cells marked in edit mode and is matched with contains and
     * remove, so every item sharing a marked ID is dropped on confirm. It is cleared when edit
     * mode is entered and on cancel.
     */
    List<Object> deleteBookArrM = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBtn.setText("壁纸制作");


        delOkBtn = new Button(this);
        naviView.addView(delOkBtn, D.FRAME(D.WIDTH(naviView) - 30 - 10, (D.HEIGHT(naviView) - 30)/2, 30, 30));
        delOkBtn.setBackgroundResource(R.drawable.public_delete_blue);
        delOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode starts with an empty selection, shows cancel, hides add and
                // turns the delete icon into the confirm icon.
                if(userAction == UserAction.UserActionNormal)
                {
                    deleteBookArrM.clear();
                    userAction = UserAction.UserActionEdit;
                    cancelBtn.setVisibility(View.VISIBLE);
                    addBtn.setVisibility(View.INVISIBLE);
                    delOkBtn.setBackgroundResource(R.drawable.ok_blue);

                    tableAdapter.notifyDataSetChanged();

                }
                else {
                    //编辑态的结束
                    for(int i=0; i<F.len(tableAdapter.datas); i++)
                    {
                        Map map = F.getMap(tableAdapter.datas, i);
                        String identifer = F.getStr(map, "ID");
                        if(deleteBookArrM.contains(identifer))
                        {
                            tableAdapter.datas.remove(i);
                            i--;
                        }
                    }
                    // The kept list is stored under "bookArr" in a new map at the same path that
                    // onCreate and onResume read from. deleteBookArrM is left as it is here, but
                    // it is cleared the next time edit mode starts.
                    String filePath = String.format(D.FILE_BIZHI_categoryDic, "壁纸制作");
                    Map cateMap = new HashMap();
                    cateMap.put("bookArr", tableAdapter.datas);
                    F.write(filePath, cateMap);

                    //更新按钮状态
                    userAction = UserAction.UserActionNormal;
                    cancelBtn.setVisibility(View.INVISIBLE);
                    addBtn.setVisibility(View.VISIBLE);
                    delOkBtn.setBackgroundResource(R.drawable.public_delete_blue);

                    tableAdapter.notifyDataSetChanged();
                }
            }
        });

        cancelBtn = new Button(this);
        // cancelBtn and addBtn get the same x offset, 80 less than D.WIDTH(naviView) (70+10 here,
        // 30+10+30+10 for addBtn), so they share one slot. The visibility toggles keep exactly one
        // of them shown at any time.
        naviView.addView(cancelBtn, D.FRAME(D.WIDTH(naviView) - 70 - 10, (D.HEIGHT(naviView) - 30)/2, 30, 30));
        cancelBtn.setBackgroundResource(R.drawable.public_cancel_blue);
        cancelBtn.setVisibility(View.INVISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the data untouched: it only drops the selection and restores the
                // normal-mode buttons.
                deleteBookArrM.clear();
                userAction = UserAction.UserActionNormal;
                cancelBtn.setVisibility(View.INVISIBLE);
                addBtn.setVisibility(View.VISIBLE);

                delOkBtn.setBackgroundResource(R.drawable.public_delete_blue);
                //刷新
                tableAdapter.notifyDataSetChanged();
            }
        });


        addBtn = new Button(this);
        naviView.addView(addBtn, D.FRAME(D.WIDTH(naviView) - 30 - 10 - 30 - 10, (D.HEIGHT(naviView) - 30)/2, 30, 30));
        addBtn.setBackgroundResource(R.drawable.public_add_blue);
        //打开图片选择
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is started without asking for a result, so new items show up only
                // through the reload in onResume.
                Intent intent = new Intent(BizhiMakeActivity.this, PhotoPickerActivity.class);
                startActivity(intent);
            }
        });


        // The three columns match getView, where each cell image is a third of the screen width
        // minus 4, placed 2 in from the edge.
        table = new GridView(this);
        table.setNumColumns(3);
        selfview.addView(table, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));
        //准备数据
        String filePath = String.format(D.FILE_BIZHI_categoryDic, "壁纸制作");
        // The adapter is created here because onResume calls reloadData on it, and onCreate runs
        // before onResume.
        Map cateMap = F.toMap(F.read(filePath));
        List bookArr = F.getList(cateMap, "bookArr");

        tableAdapter = new TableAdapter(bookArr, this);
        table.setAdapter(tableAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //准备数据
        String filePath = String.format(D.FILE_BIZHI_categoryDic, "壁纸制作");
        Map cateMap = F.toMap(F.read(filePath));
        List bookArr = F.getList(cateMap, "bookArr");

        // reloadData replaces the datas reference, so the list edited in the confirm step is
        // swapped for a fresh one each time the screen resumes.
        tableAdapter.reloadData(bookArr);
    }

    /**
     * datas is public because the tap handler and the confirm step read and change it directly,
     * always by position.
     */
    class TableAdapter extends BaseAdapter {
        public List datas;

        private Context mContext;

        public TableAdapter(List list, Context context) {
            datas = list;
            mContext = context;
        }

        public void reloadData(List newDatas)
        {
            datas = newDatas;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            // Cells look up their data by position in datas rather than through getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View cellItemView = convertView;
            ViewHolder holder = null;
            // A cell is built only when no recycled view is handed in. Its holder is stored as the
            // view's tag so that later binds reuse the image and the mark view.
            if (cellItemView == null) {
                cellItemView = new FrameLayout(mContext);
                holder = new ViewHolder();
                //布局
                MyImageView imageView = new MyImageView(mContext);
                // Worked example: on a 1080x1920 screen, width = 1080/3 - 4 = 356 and height = 356
                // * (1920 - 44) / 1080 ≈ 618, so each image keeps the screen's proportions less
                // 44.
                float width = D.WIDTH_SCREEN()/3 - 4;
                float height = width * (D.HEIGHT_SCREEN() - 44)/D.WIDTH_SCREEN();
                imageView.setLayoutParams(D.FRAME(2, 2, width, height));
                // The handler is made once per cell but reads the position from the view's tag,
                // which getView sets on every bind, so a recycled cell reports its current
                // position.
                imageView.singleTouchBlock = new MyImageView.SingleTouchBlock() {
                    @Override
                    public void singleTouch(MyImageView myImageView) {
                        if(userAction == UserAction.UserActionEdit)
                        {
                            // A tap in edit mode toggles the item's ID: a marked ID is removed, an
                            // unmarked one is added, and the grid is then redrawn.
                            int pos = (int)myImageView.getTag();
                            Map bookMap = F.getMap(tableAdapter.datas, pos);
                            String identifier = F.getStr(bookMap, "ID");
                            if(deleteBookArrM.contains(identifier))
                            {
                                deleteBookArrM.remove(identifier);
                            }
                            else{
                                deleteBookArrM.add(identifier);
                            }
                            tableAdapter.notifyDataSetChanged();

                        }
                        else {
                            // In normal mode the whole list is handed to StaticData, and the
                            // tapped index goes to WallpaperActivity as "pos".
                            StaticData.setBookMapArr(tableAdapter.datas);
                            Intent intent = new Intent(BizhiMakeActivity.this, WallpaperActivity.class);
                            int pos1 = (int)myImageView.getTag();
                            intent.putExtra("pos", pos1);
                            startActivity(intent);
                        }

                    }
                };
                holder.imageView = imageView;
                ((FrameLayout)cellItemView).addView(imageView);
                //右上角删除标识
                ImageView statusImgView = new ImageView(mContext);
                // The mark sits 25 in from the image's right edge and 5 from the top, and starts
                // hidden with alpha 0.
                statusImgView.setLayoutParams(D.FRAME(width - 25, 5, 20, 20));
                statusImgView.setAlpha(0f);
                holder.deleteTagImgView = statusImgView;
                ((FrameLayout)cellItemView).addView(statusImgView);

                cellItemView.setTag(holder);
            } else {
                holder = (ViewHolder) cellItemView.getTag();
            }
            Map bookBaseInfo = F.getMap(datas, position);
            String identifier = F.getStr(bookBaseInfo, "ID");
            holder.imageView.setWithsrc(F.getStr(bookBaseInfo, "src"), null);
            // The tag has to be refreshed on every bind because the tap handler takes its position
            // from it.
            holder.imageView.setTag(position);
 
            // In normal mode the mark is hidden. In edit mode it is shown, blue when the ID is in
            // deleteBookArrM and gray otherwise.
            if(userAction == UserAction.UserActionNormal)
            {
                holder.deleteTagImgView.setAlpha(0f);
            }
            else
            {
                holder.deleteTagImgView.setAlpha(1f);
                if(deleteBookArrM.contains(identifier))
                {
                    holder.deleteTagImgView.setBackgroundResource(R.drawable.select_icon_blue);
                }
                else {
                    holder.deleteTagImgView.setBackgroundResource(R.drawable.select_icon_gray);
                }
            }


            return cellItemView;
        }
    }
    static class ViewHolder {
        MyImageView imageView;
        ImageView deleteTagImgView;
    }
}
