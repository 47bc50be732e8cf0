/*
 * Lets the user pick up to four photos from a three-column grid of device images grouped by
 * directory, then writes the choice back under the bookArr key of the 壁纸制作 category data and
 * closes. From API 23, init runs when Settings.System.canWrite is true or after both storage
 * permissions are granted. init loads the directories and builds the grid, the selection limit and
 * the directory popup. The title-bar OK button puts the selected photos first, followed by the
 * earlier entries whose IDs were not picked again.
 */
package com.telvivia.bizhi1.ui.act;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.example.guard.D;
import com.example.guard.F;
import com.newtonker.jigsawdemo.adapter.PhotoGridAdapter;
import com.newtonker.jigsawdemo.adapter.PopupDirectoryListAdapter;
import com.newtonker.jigsawdemo.event.OnItemCheckListener;
import com.newtonker.jigsawdemo.event.OnPhotoCheckedChangeListener;
import com.newtonker.jigsawdemo.model.JigsawType;
import com.newtonker.jigsawdemo.model.Photo;
import com.newtonker.jigsawdemo.model.PhotoDirectory;
import com.newtonker.jigsawdemo.utils.MediaStoreHelper;
import com.newtonker.jigsawdemo.utils.TemplateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPickerActivity extends PublicActivity {

    /**
     * Default for maxCount, which the item-check listener enforces.
     */
    public final static int DEFAULT_MAX_COUNT = 4;
    private static final int WRITE_REQUEST_CODE = 2909;
    public static final String SELECTED_PATHS = "selected_paths";
    public static final String TYPE_OF_JIGSAW = "type_of_jigsaw";
    public static final String ID_OF_TEMPLATE = "id_of_template";
    private int maxCount = DEFAULT_MAX_COUNT;


    private RecyclerView photoRecyclerView;
    private PhotoGridAdapter photoGridAdapter;
    private PopupDirectoryListAdapter popupListAdapter;
    private List<PhotoDirectory> directories;
    private ArrayList<String> selectedPhotosPath;
    private JigsawType jigsawType;

    private View jigsaw_view;

    private Button okBtn;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBtn.setText("选择图片");



        okBtn = new Button(this);
        naviView.addView(okBtn,D.FRAME(D.WIDTH(naviView)-30-10,(D.HEIGHT(naviView)-30)/2,30,30));
        okBtn.setBackgroundResource(R.drawable.ok_blue);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // String.format puts the category name into D.FILE_BIZHI_categoryDic, and the same
                // name is used for both the read and the write.
                String filename = String.format(D.FILE_BIZHI_categoryDic, "壁纸制作");
                Map mapp = F.toMap(F.read(filename));
                List<Map> mList = F.getList(mapp, "bookArr");

                List<Map> newBookArr = new ArrayList<>();

                // Without storage permission there is no grid and nothing is selected.
                List<Photo> selPhotos = photoGridAdapter == null ? new ArrayList<Photo>() : photoGridAdapter.getSelectedPhotos();
                // IDs are wrapped in double commas so the later contains check matches whole IDs.
                // For example, after picking 5 and 12 the string is ,,5,,12,,: a stored ID 1
                // searches for ,,1,, and is kept, while a stored 12 is dropped.
                String str_ids = ",,";
                for (Photo photo : selPhotos) {
                    // New entries use the same src and ID keys that stored entries are read by,
                    // with the ID as a string.
                    String str = "" + photo.getId();
                    String path = photo.getPath();

                    Map map = new HashMap();
                    map.put("src", path);
                    map.put("ID", str);
                    newBookArr.add(map);

                    str_ids = str_ids + str + ",,";
                }

                // keep the previously stored entries after the newly selected photos, except those
                // picked again
                for (int i = 0; i < mList.size(); i++) {
                    Map map = F.getMap(mList, i);
                    String str = F.getStr(map, "ID");
                    if (!str_ids.contains(",," + str + ",,")) {
                        newBookArr.add(map);
                    }
                }

                {
                    // Only bookArr is replaced in the map that was read, and the whole map is then
                    // passed to F.write.
                    mapp.put("bookArr", newBookArr);
                    F.write(filename, mapp);
                }
                finish();
            }
        });




        jigsaw_view = View.inflate(this,  R.layout.activity_photo_picker, null);
        selfview.addView(jigsaw_view,D.FRAME(0,D.HEIGHT_STATUSBAR()+D.HEIGHT_NAVBAR,D.WIDTH_SCREEN(),D.HEIGHT_SCREEN()-(D.HEIGHT_STATUSBAR()+D.HEIGHT_NAVBAR)));


        // Settings.System.canWrite exists only from API 23, hence the version check. Below that no
        // runtime request is made and init runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(this)) {
                String[] mPermission = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                requestPermissions(mPermission, WRITE_REQUEST_CODE);
            } else {
                init();
            }
        } else {
            init();
        }

    }

    /**
     * Fresh lists are created here because the adapters built in initView share them. The callback
     * fills directories in place and refreshes both adapters, but those adapters are created only
     * after getPhotoDirs is called, so the callback must arrive after initView has run.
     */
    private void init() {
        directories = new ArrayList<>();
        selectedPhotosPath = new ArrayList<>();
        MediaStoreHelper.getPhotoDirs(this, new MediaStoreHelper.PhotosResultCallback() {
            @Override
            public void onResultCallback(List<PhotoDirectory> dirs) {
                directories.clear();
                directories.addAll(dirs);
                photoGridAdapter.notifyDataSetChanged();
                popupListAdapter.notifyDataSetChanged();
            }
        });
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // init runs only when both requested permissions are granted. Otherwise no grid is built,
        // and OK writes back only the earlier entries.
        if (requestCode == WRITE_REQUEST_CODE && grantResults.length >= 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            init();
        }
    }

    private void initView() {

        photoRecyclerView = (RecyclerView) jigsaw_view.findViewById(R.id.photo_area);
        // Three vertical columns. GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS lets items move between
        // columns to close gaps after layout changes.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        photoRecyclerView.setLayoutManager(layoutManager);

        photoGridAdapter = new PhotoGridAdapter(this, directories);

        photoRecyclerView.setAdapter(photoGridAdapter);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        photoRecyclerView.setItemAnimator(animator);
        photoGridAdapter.setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public boolean OnItemCheck(int position, Photo photo, final boolean isCheck, int selectedItemCount) {
                // Projects the count after the tap: isCheck true subtracts one and false adds one.
                // With maxCount 4 and four selected, isCheck false gives 5, shows the over-limit
                // tip and returns false. isCheck true gives 3 and returns true.
                int total = selectedItemCount + (isCheck ? -1 : 1);
                if (total > maxCount) {
                    Toast.makeText(PhotoPickerActivity.this,
                            getString(R.string.over_max_count_tips, maxCount),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        });

        photoGridAdapter.setOnPhotoCheckedChangeListener(new OnPhotoCheckedChangeListener() {
            @Override
            public void onCheckedChange(ArrayList<String> photos) {
                // selectedPhotosPath mirrors the adapter's checked paths, and the jigsaw type is
                // recomputed from their count on every change.
                selectedPhotosPath.clear();
                selectedPhotosPath.addAll(photos);
                jigsawType = TemplateUtils.getJigsawType(selectedPhotosPath.size());
                TemplateUtils.getSlotLayoutList(PhotoPickerActivity.this, jigsawType, selectedPhotosPath);
            }
        });

        final Button btSwitchDirectory = (Button) jigsaw_view.findViewById(R.id.button);

        popupListAdapter = new PopupDirectoryListAdapter(this, directories);
        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        listPopupWindow.setAnchorView(btSwitchDirectory);
        listPopupWindow.setAdapter(popupListAdapter);
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.BOTTOM);
        listPopupWindow.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);

        btSwitchDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listPopupWindow.isShowing()) {
                    listPopupWindow.dismiss();
                } else if (!PhotoPickerActivity.this.isFinishing()) {
                    // The popup height is read from the grid at click time, so it follows layout
                    // changes. The isFinishing check avoids showing a window for a closing
                    // activity.
                    int maxHeight = Math.round(photoRecyclerView.getHeight());
                    listPopupWindow.setHeight(maxHeight);
                    listPopupWindow.show();
                }
            }
        });
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPopupWindow.dismiss();

                // position indexes directories, the same list given to both adapters, so the popup
                // row and the grid's directory index name the same folder.
                PhotoDirectory directory = directories.get(position);
                btSwitchDirectory.setText(directory.getName());

                photoGridAdapter.setCurrentDirectoryIndex(position);
                photoGridAdapter.notifyDataSetChanged();
            }
        });
    }

}
