/*
 * Shows the saved wallpaper favourites in a three-column grid, reading the list from a file under
 * the key "bookArr". userAction switches between browsing and edit mode. In edit mode, taps toggle
 * IDs in deleteBookArrM, and the navigation-bar button, which then shows an OK image, removes the
 * selected rows and rewrites the file. Cancel drops the selection and returns to browsing, while
 * in browsing a tap opens WallpaperActivity at that row. onResume reloads the list from the same
 * file, so the grid tracks changes made elsewhere.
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

public class FavoritedActivity extends PublicActivity {

    UserAction  userAction = UserAction.UserActionNormal;         //当前的编辑模式
    Button delOkBtn;                                              //删除整体按钮
    Button cancelBtn;                                             //取消
    GridView table;                                               //收藏显示图的表
    TableAdapter tableAdapter;                                    //收藏显示图的适配器
    /**
     * Holds the "ID" strings of selected rows; the tap handler toggles them, so an ID is never
     * stored twice.
     */
    List<Object> deleteBookArrM = new ArrayList<Object>();        //编辑摸下是选择的图集，存放删除数据的ID

    enum  UserAction {                                            //编辑模式枚举
        UserActionNormal,
        UserActionEdit
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBtn.setText("壁纸收藏");

        delOkBtn = new Button(this);
        // The button is 30 square, 10 in from the bar's right edge and vertically centred, so for
        // a 44-high bar it sits at y = 7.
        naviView.addView(delOkBtn, D.FRAME(D.WIDTH(naviView) - 30 - 10, (D.HEIGHT(naviView) - 30) / 2, 30, 30));
        delOkBtn.setBackgroundResource(R.drawable.public_delete_blue);
        delOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //切换按钮样式与全体表格的状态
                if (userAction == UserAction.UserActionNormal) {
                    // Each new edit session starts with no selection; the confirm branch below
                    // leaves the old IDs in place until this line runs.
                    deleteBookArrM.clear();
                    userAction = UserAction.UserActionEdit;
                    cancelBtn.setAlpha(1);
                    delOkBtn.setBackgroundResource(R.drawable.ok_blue);
                    tableAdapter.notifyDataSetChanged();
                } else {
                    //遍历存放删除数据的ID，并从表中进项删除
                    for (int i = 0; i < F.len(tableAdapter.datas) ; i++) {
                        String ID = F.getStr(F.getMap(tableAdapter.datas, i), "ID");
                        if (deleteBookArrM.contains(ID)) {
                            tableAdapter.datas.remove(i);
                            i--;
                        }
                    }
                    //遍历结束后，将删除后的表进项更新
                    String filename = String.format(D.FILE_BIZHI_categoryDic, "壁纸收藏");
                    // A fresh map is written, so after a delete the file holds only "bookArr" with
                    // the remaining rows.
                    Map saveDic = new HashMap();
                    saveDic.put("bookArr", tableAdapter.datas);
                    F.write(filename, saveDic);
                    //切换按钮样式与全体表格的状态
                    userAction = UserAction.UserActionNormal;
                    cancelBtn.setAlpha(0);
                    delOkBtn.setBackgroundResource(R.drawable.public_delete_blue);
                    tableAdapter.notifyDataSetChanged();
                }
            }
        });

        cancelBtn = new Button(this);
        // The cancel button sits 40 left of the delete button, leaving a gap of 10 between the two
        // 30-wide buttons.
        naviView.addView(cancelBtn, D.FRAME(D.WIDTH(naviView) - 70 - 10, (D.HEIGHT(naviView) - 30) / 2, 30, 30));
        cancelBtn.setBackgroundResource(R.drawable.public_cancel_blue);
        // Alpha 0 only hides the button, and it still takes clicks; in browsing mode a click just
        // re-applies the browsing state.
        cancelBtn.setAlpha(0);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置所以值。退出编辑模式
                deleteBookArrM.clear();
                userAction = UserAction.UserActionNormal;
                cancelBtn.setAlpha(0);
                delOkBtn.setBackgroundResource(R.drawable.public_delete_blue);
                tableAdapter.notifyDataSetChanged();
            }
        });

        table = new GridView(this);
        table.setNumColumns(3);                 //设置每行展示3个
        // The grid fills the screen below the status bar and the navigation bar.
        selfview.addView(table, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));

        String filename = String.format(D.FILE_BIZHI_categoryDic, "壁纸收藏");
        Map readDic = F.toMap(F.read(filename));
        List bookArr = F.getList(readDic,"bookArr");
        tableAdapter = new TableAdapter(bookArr,this);
        table.setAdapter(tableAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again when the screen comes back, so what was unfavourited meanwhile leaves the grid
        // and a delete does not write it back.
        tableAdapter.datas = F.getList(F.toMap(F.read(String.format(D.FILE_BIZHI_categoryDic, "壁纸收藏"))), "bookArr");
        tableAdapter.notifyDataSetChanged();
    }

    class TableAdapter extends BaseAdapter {

        private Context mContext;
        public List datas;

        public TableAdapter(List datas, Context mContext) {
            super();
            this.datas = datas;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // The count comes straight from datas. getItem returns null, so the click handlers
            // read rows from datas by position.
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view ;
            ViewHolder tempHolder ;

            if (convertView == null) {
                // A cell is built only when no recycled view is offered; its holder is stored in
                // the view's tag so later binds skip the construction.
                view = new FrameLayout(mContext);
                tempHolder = new ViewHolder();
                //imgView
                MyImageView imageView = new MyImageView(mContext);
                // Each cell image is a third of the screen width less 4, with a 2 margin on each
                // side. Its height keeps the ratio of (screen height − 44) to screen width. For a
                // 360×640 screen, w = 116 and h = 596 × 116 / 360 ≈ 192.
                float w = D.WIDTH_SCREEN() / 3 - 4;
                float h = (D.HEIGHT_SCREEN() - 44 ) * w / D.WIDTH_SCREEN();
                imageView.setLayoutParams(D.FRAME(2, 2, w, h));
                // This handler is set once per created cell, but it reads the row from the image's
                // tag, which each bind updates. A recycled cell therefore acts on the row it
                // currently shows.
                imageView.singleTouchBlock  = new MyImageView.SingleTouchBlock() {
                    @Override
                    public void singleTouch(MyImageView imageView) {
                        if (userAction == UserAction.UserActionEdit) {
                            Map bookDic = F.getMap(tableAdapter.datas,(int)imageView.getTag());
                            String ID = F.getStr(bookDic, "ID");
                            if (deleteBookArrM.contains(ID)) {
                                deleteBookArrM.remove(ID);
                            } else {
                                deleteBookArrM.add(ID);
                            }
                            tableAdapter.notifyDataSetChanged();
                        } else {
                            // Browsing mode shares the whole list through StaticData and passes
                            // the tapped position with enterType 1 to the detail screen.
                            StaticData.setBookMapArr(tableAdapter.datas);
                            Intent detailWallpaperAc = new Intent(FavoritedActivity.this,WallpaperActivity.class);
                            detailWallpaperAc.putExtra("pos", (int)imageView.getTag());
                            detailWallpaperAc.putExtra("enterType", 1);
                            startActivity(detailWallpaperAc);
                        }
                    }
                };             //点状态下的block
                tempHolder.imageView = imageView;
                FrameLayout frameLayout = (FrameLayout) view;
                frameLayout.addView(imageView);
                //removeTag
                ImageView deleteTagImgView = new ImageView(mContext);
                // The selection badge is 20 square, 5 from the top and 5 in from the image's right
                // edge.
                deleteTagImgView.setLayoutParams(D.FRAME(w - 25, 5, 20, 20));
                deleteTagImgView.setAlpha(0);
                tempHolder.deleteTagImgView = deleteTagImgView;
                frameLayout.addView(deleteTagImgView);
                // 缓存起来
                view.setTag(tempHolder);
            } else {
                view = convertView;
                tempHolder = (ViewHolder) view.getTag();
            }


            final Map bookDic = F.getMap(datas, position);
            String ID = F.getStr(bookDic, "ID");
            MyImageView imageView = tempHolder.imageView;
            // The completion callback is replaced on every bind so it captures this row's map. On
            // a failed load, if src0_r1 is non-empty and retryTimes is below 2, it loads that
            // source once and sets retryTimes to 2, which blocks any further retry.
            imageView.finishedBlock = new MyImageView.FinishedBlock() {
                @Override
                public void finished(MyImageView imageViewRes, boolean success) {
                    if (!success) {
                        if (F.len(F.getStr(bookDic, "src0_r1")) > 0 && imageView.retryTimes < 2) {
                            imageView.setWithsrc(F.getStr(bookDic, "src0_r1"), null);
                            imageView.retryTimes = 2;
                        }
                    }
                }
            };
            imageView.setWithsrc(F.getStr(bookDic, "src"), null);
            // This tag is the position the touch handler uses to find the row in datas.
            imageView.setTag(position);

            // In browsing mode the badge is hidden; in edit mode it is shown blue for a selected
            // ID and grey otherwise.
            if (userAction == UserAction.UserActionNormal) {
                tempHolder.deleteTagImgView.setAlpha(0);
            } else {
                tempHolder.deleteTagImgView.setAlpha(1);
                if (deleteBookArrM.contains(ID)) {
                    tempHolder.deleteTagImgView.setBackgroundResource(R.drawable.select_icon_blue);
                } else {
                    tempHolder.deleteTagImgView.setBackgroundResource(R.drawable.select_icon_gray);
                }
            }

            return view;
        }
    }

    static class ViewHolder {
        MyImageView imageView;
        ImageView deleteTagImgView;
    }

}
