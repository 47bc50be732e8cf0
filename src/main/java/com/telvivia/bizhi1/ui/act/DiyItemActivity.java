/*
 * Opens one DIY wallpaper detail. The "data" intent extra becomes likeBean, and its "ID" is sent
 * in a detail request. The reply map is copied field by field into an ImgDetail bean, with one
 * ElementsBean and its DetailBean for each element. The finished bean and likeBean are then handed
 * to MyDetailHelper. The helper is built in onCreate from the bound views, also receives activity
 * results, and is destroyed in onDestroy after the pending request is cancelled.
 */
package com.telvivia.bizhi1.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.model.bean.ImgDetail;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.DataRequest;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiyItemActivity extends PublicActivity {
    /**
     * These three views are set by DiyItemActivity_ViewBinding and are passed to MyDetailHelper
     * when it is built, after bindViews.
     */
    @BindView(R.id.ll)
    RelativeLayout ll;
    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;

    private MyDetailHelper myDetailHelper;

    /**
     * This map comes from the intent and is passed along with the fetched detail to handleDetail.
     */
    private Map likeBean;
    private String src0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews(R.layout.act_detail);
        setSwipeBackEnable(false);
        setStatusBarBlackTextColor(false);
        setStatusBarVisible(false);
        MyHelper.initFonts(this);
        myDetailHelper = new MyDetailHelper(this, ll, back, progressbar);

        String dataStr = this.getIntent().getStringExtra("data");
        likeBean = F.toMap(F.toJsonObj(dataStr));
        String fileID = F.getStr(likeBean, "ID");
        getData(fileID);
    }

    private DataRequest getDiyBookDetailRequest;

    private void getData(String fileID) {
        // Each call makes a new request and keeps only that one, for onDestroy to cancel.
        getDiyBookDetailRequest = new DataRequest();
        Map params = new HashMap();
        params.put("ID", fileID);
        getDiyBookDetailRequest.getDiyBook(params);
        getDiyBookDetailRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map dataMap) {
                // A null reply shows "加载失败" and returns, so the helper is never called and no
                // detail is shown.
                if (dataMap == null) {
                    ToastUtils.showShort("加载失败");
                    return;
                }
                ImgDetail imgDetail = new ImgDetail();
                // featured, share_utc and hide are copied as ints, Other_BackgroundColors as a raw
                // list and Background_Image as a string.
                int featured = F.getInt(dataMap, "featured");
                List Other_BackgroundColors = F.getList(dataMap, "Other_BackgroundColors");
                int share_utc = F.getInt(dataMap, "share_utc");
                int hide = F.getInt(dataMap, "hide");
                String Background_Image = F.getStr(dataMap, "Background_Image");

                imgDetail.setFeatured(featured);
                imgDetail.setOther_BackgroundColors(Other_BackgroundColors);
                imgDetail.setShare_utc(share_utc);
                imgDetail.setHide(hide);
                imgDetail.setBackground_Image(Background_Image);

                List Elements = F.getList(dataMap, "Elements");
                List<ImgDetail.ElementsBean> elements = new ArrayList<>();
                // The list is attached to the bean before the loop fills it.
                imgDetail.setElements(elements);
                // The null check turns a reply without "Elements" into an empty element list.
                // Every element field is kept as a string, so values such as Center or Size are
                // not parsed here.
                for (int i = 0; Elements != null && i < Elements.size(); i++) {
                    ImgDetail.ElementsBean eb = new ImgDetail.ElementsBean();
                    Map map = F.getMap(Elements, i);
                    String Center = F.getStr(map, "Center");
                    String Animation_Scale = F.getStr(map, "Animation_Scale");
                    String Size = F.getStr(map, "Size");
                    String Animation_Fade = F.getStr(map, "Animation_Fade");
                    String Background_Color = F.getStr(map, "Background_Color");
                    String Disable_UserInteraction = F.getStr(map, "Disable_UserInteraction");
                    String Rotation = F.getStr(map, "Rotation");
                    String Layer_CornerRadius = F.getStr(map, "Layer_CornerRadius");
                    String Class = F.getStr(map, "Class");
                    eb.setCenter(Center);
                    eb.setAnimation_Scale(Animation_Scale);
                    eb.setAnimation_Fade(Animation_Fade);
                    eb.setSize(Size);
                    eb.setBackground_Color(Background_Color);
                    eb.setDisable_UserInteraction(Disable_UserInteraction);
                    eb.setRotation(Rotation);
                    eb.setLayer_CornerRadius(Layer_CornerRadius);
                    eb.setClass(Class);

                    // The nested "Detail" map is copied the same way into a DetailBean, with all
                    // fields as strings and the key names used unchanged.
                    Map Detail = F.getMap(map, "Detail");
                    ImgDetail.ElementsBean.DetailBean detailBean = new ImgDetail.ElementsBean.DetailBean();
                    String Default_Image = F.getStr(Detail, "Default_Image");
                    String Font_Name = F.getStr(Detail, "Font_Name");
                    String Default_Text = F.getStr(Detail, "Default_Text");
                    String AdjustFontSizeToFitWidth = F.getStr(Detail, "AdjustFontSizeToFitWidth");
                    String Font_Size = F.getStr(Detail, "Font_Size");
                    String Text_Color = F.getStr(Detail, "Text_Color");
                    String Max_Length = F.getStr(Detail, "Max_Length");
                    String Number_Of_Lines = F.getStr(Detail, "Number_Of_Lines");
                    String Line_Break_Mode = F.getStr(Detail, "Line_Break_Mode");
                    String Text_Alingment = F.getStr(Detail, "Text_Alingment");

                    detailBean.setDefault_Image(Default_Image);
                    detailBean.setFont_Name(Font_Name);
                    detailBean.setDefault_Text(Default_Text);
                    detailBean.setAdjustFontSizeToFitWidth(AdjustFontSizeToFitWidth);
                    detailBean.setFont_Size(Font_Size);
                    detailBean.setText_Color(Text_Color);
                    detailBean.setMax_Length(Max_Length);
                    detailBean.setNumber_Of_Lines(Number_Of_Lines);
                    detailBean.setLine_Break_Mode(Line_Break_Mode);
                    detailBean.setText_Alingment(Text_Alingment);

                    eb.setDetail(detailBean);
                    elements.add(eb);
                }
                // The detail from the server and the list entry from the intent go to the helper
                // together.
                myDetailHelper.handleDetail(imgDetail, likeBean);
            }
        };
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the helper before the superclass sees them.
        myDetailHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a detail still on its way reaches no helper of a closed screen
        if (getDiyBookDetailRequest != null) getDiyBookDetailRequest.cancel();
        // The helper is destroyed only after the request is cancelled.
        myDetailHelper.destroy();
    }


}
