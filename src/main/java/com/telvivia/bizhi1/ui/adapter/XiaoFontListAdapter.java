/*
 * Shows a list of fonts, each held as a map, with a preview image and a download-state label.
 * Tapping a row either starts a download or switches the font in use. The constructor loads the
 * saved download record into downloadedFontArr and registers a listener on the shared
 * DownloadRequest. setFontArr then marks each font "true" or "false" by matching names against
 * that record and checking its .ttf file. A tap on a "false" row sets it to "loading" and submits
 * it; progress callbacks update loadingFontDic, and completion sets "downloaded" to "true" with
 * its filePath before the row is rebound.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivia.bizhi1.DownloadRequest;
import com.telvivia.bizhi1.MyImageView;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaoFontListAdapter extends RecyclerView.Adapter<XiaoFontListAdapter.Viewholder> {
    private Context mContext;
    /**
     * Font maps shown as rows; each gets a "downloaded" entry of "true", "false" or "loading" that
     * onBindViewHolder and the click handler switch on.
     */
    private List allFontArr;
    /**
     * Saved download records, matched by fontName in setFontArr; a record counts only when its
     * finish value is 1.
     */
    private List downloadedFontArr;
    /**
     * Percent downloaded per fontName, present only between a tap starting a download and its
     * complete callback.
     */
    private Map<String, Integer> loadingFontDic;
    /**
     * filePath of the font in use; a downloaded row whose filePath equals it is labelled in use.
     */
    private String fontUsingPath;
    private DownloadRequest downloadRequest;

    public String getFontUsingPath() {
        return fontUsingPath;
    }

    public XiaoFontListAdapter(Context mContext, List fontArr, String fontUsingPath) {
        this.mContext = mContext;
        this.allFontArr = fontArr;
        this.fontUsingPath = fontUsingPath;
        Map fontListDic = F.toMap(F.read(D.FILE_fontArrDic));
        // A null result is replaced with an empty map, so the fontArr lookup below always runs on
        // a map.
        if (fontListDic == null) fontListDic = new HashMap<>();
        this.downloadedFontArr = F.getList(fontListDic, "fontArr");
        loadingFontDic = new HashMap<>();

        downloadRequest = DownloadRequest.shared();
        downloadRequest.setDownloadListener(new DownloadRequest.DownloadListener() {
            @Override
            public void progress(Map map, int size, int total) {
                String fontName = F.getStr(map, "fontName");
                // size is multiplied by 100 before dividing so integer division keeps the percent:
                // size 512 of total 2048 gives 51200 / 2048 = 25, while 512 / 2048 * 100 would
                // give 0.
                loadingFontDic.put(fontName, size * 100 / total);
                // getIndex returns -1 for a font that is not in the current list, and no row is
                // refreshed then.
                int index = getIndex(fontName);
                if (index > -1) {
                    notifyItemChanged(index);
                }
            }

            @Override
            public void complete(Map map) {
                String fontName = F.getStr(map, "fontName");
                loadingFontDic.remove(fontName);

                // Every entry with a matching fontName is marked downloaded, not only the first
                // one, though only the first row found by getIndex is refreshed.
                for (int i = 0; i < allFontArr.size(); i++) {
                    Map font = F.getMap(allFontArr, i);
                    String name = F.getStr(font, "fontName");
                    if (name.equals(fontName)) {
                        font.put("filePath", F.getStr(map, "filePath"));
                        font.put("downloaded", "true");
                    }
                }
                int index = getIndex(fontName);
                if (index > -1) {
                    notifyItemChanged(index);
                }
            }
        });
    }

    /**
     * Linear scan returning the first position whose fontName equals the argument, or -1 if none
     * does.
     */
    private int getIndex(String fontName) {
        for (int i = 0; i < allFontArr.size(); i++) {
            Map font = F.getMap(allFontArr, i);
            String name = F.getStr(font, "fontName");
            if (name.equals(fontName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every entry is first reset to "false" and set to "true" only when a saved record with the
     * same name has finish 1 and its file exists, in which case that path is stored as filePath.
     */
    public void setFontArr(List fontArr) {
        this.allFontArr = fontArr;
        for (int i = 0; i < allFontArr.size(); i++) {
            String fontName = F.getStr(F.getMap(allFontArr, i), "fontName");
            // The reset comes before the empty-name check, so nameless entries still get a state
            // for onBindViewHolder to read.
            F.getMap(allFontArr, i).put("downloaded", "false");
            if (AbStrUtil.isEmpty(fontName)) continue;
            for (int j = 0; j < downloadedFontArr.size(); j++) {
                Map fontInfo = F.getMap(downloadedFontArr, j);
                String downloadedFontName = F.getStr(fontInfo, "fontName");
                if (downloadedFontName.equals(fontName)) {
                    int finish = F.getInt(fontInfo, "finish");
                    // The path is built from the name, so a font named Kai is looked for under
                    // font/Kai.ttf.
                    String filePath = F.getFilePath("font/" + fontName + ".ttf");
                    if (finish == 1 && F.isExist(filePath)) {
                        F.getMap(allFontArr, i).put("downloaded", "true");
                        F.getMap(allFontArr, i).put("filePath", filePath);
                    }
                }
            }
        }
        Log.e("allFontArr", allFontArr.toString());
        notifyDataSetChanged();
    }

    /**
     * Position last bound as the font in use, or -1; the click handler refreshes that row when
     * another font is chosen.
     */
    private int fontUsingIndex = -1;

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_font_list, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        Map font = F.getMap(allFontArr, position);
        String fontImg = F.getStr(font, "fontImg");
        holder.fontImg.setWithsrc(fontImg, null);

        String fontName = F.getStr(font, "fontName");
        String downloaded = F.getStr(font, "downloaded");
        String downloadStateString;
        // Black is set on every bind because holders are recycled, and a row that was once red for
        // the in-use font would otherwise keep that colour.
        holder.downloadState.setTextColor(Color.BLACK);
        if (downloaded.equals("true")) {
            String filePath = F.getStr(font, "filePath");
            if (filePath.equals(fontUsingPath)) {
                downloadStateString = ("正在使用");
                fontUsingIndex = position;
                holder.downloadState.setTextColor(Color.RED);
            } else {
                downloadStateString = ("已下载");
            }

        } else if (downloaded.equals("loading")) {
            // Shows the stored percent with a sign, so a stored 25 reads 25%.
            downloadStateString = F.getStr(loadingFontDic, fontName) + "%";
        } else {
            downloadStateString = "未下载";
        }
        downloadStateString = AbStrUtil.l10n(downloadStateString);
        holder.downloadState.setText(downloadStateString);
    }

    @Override
    public int getItemCount() {
        return allFontArr.size();
    }


    public class Viewholder extends RecyclerView.ViewHolder {

        MyImageView fontImg;
        TextView downloadState;

        public Viewholder(@NonNull final View itemView) {
            super(itemView);
            fontImg = itemView.findViewById(R.id.font_img);
            downloadState = itemView.findViewById(R.id.download_state);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows in the "loading" state match neither branch, so a tap during a download
                    // does nothing.
                    Map font = F.getMap(allFontArr, getLayoutPosition());
                    String downloaded = F.getStr(font, "downloaded");
                    if (downloaded.equals("true")) {
                        fontUsingPath = F.getStr(font, "filePath");
                        // Refreshing the old in-use row and then this one makes the two labels
                        // swap.
                        if (fontUsingIndex > -1) {
                            notifyItemChanged(fontUsingIndex);
                        }
                        notifyItemChanged(getLayoutPosition());
                    } else if (downloaded.equals("false")) {
                        // The label is set directly because no rebind is requested here; the next
                        // rebind shows the percent instead.
                        downloadState.setText(AbStrUtil.l10n("等待下载"));
                        font.put("downloaded", "loading");
                        Log.e("allFontArr", allFontArr.toString());
                        ArrayList<Map> downloadArr = new ArrayList<>();
                        downloadArr.add(F.getMap(allFontArr, getLayoutPosition()));
                        // Seeding 0 gives the font an entry in loadingFontDic before the first
                        // progress callback arrives.
                        loadingFontDic.put(F.getStr(font, "fontName"), 0);
                        downloadRequest.downloadFontArr(downloadArr);
                    }
                }
            });

        }
    }

    private OnItemClickListener mOnItemClickListener;

    //设置接口回调
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int itempostion, boolean isOpen);
    }
}
