/*
 * Base fragment that inflates the layout a subclass names, binds its views with ButterKnife, then
 * runs the subclass's setup hook, and unbinds when the view is destroyed. It also offers a static
 * permission request that checks each permission against App.rootApp.curActivity and asks the
 * system only for those not yet granted. The listener and the missing list are static and shared
 * by every instance, so a second request replaces the first. A refusal reaches the listener only
 * through this fragment's onRequestPermissionsResult.
 */
package com.telvivia.bizhi1.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telvivia.bizhi1.App;
import com.telvivia.bizhi1.PublicActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个拥有最简单功能的fragment基类
 */

public abstract class SimpleFragment extends Fragment {

    /**
     * Set in onAttach, so it is null before attachment; the denial toast relies on it.
     */
    protected Context mContext;
    private Unbinder mUnBinder;
    public boolean shouldInit = false;

    /**
     * Layout resource id inflated in onCreateView.
     */
    protected abstract int getLayout();

    /**
     * Runs after ButterKnife binding, so bound view fields are already set.
     */
    protected abstract void initEventAndData();

    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating without a parent means the root's XML layout parameters are not resolved
        // against the container.
        View view = inflater.inflate(getLayout(), null);
        view.setBackgroundColor(Color.parseColor("#f7f7f7"));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initEventAndData, and the Unbinder is kept for onDestroyView.
        mUnBinder = ButterKnife.bind(this, view);
        initEventAndData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Depends on onViewCreated having run, since that is where mUnBinder is assigned.
        mUnBinder.unbind();
    }


    public interface RequestPermissionsListener {
        void result(boolean isSuccess);
    }


    private static PublicActivity.RequestPermissionsListener requestPermissionListener;

    private static List<String> needPermission;

    /**
     * Needs curActivity to be set. Example: with CAMERA already granted, asking for CAMERA and one
     * storage permission sends only the storage one; with nothing missing, the listener gets true
     * at once.
     */
    public static void onRequestPermissions(@NonNull String[] permissionArr, @NonNull PublicActivity.RequestPermissionsListener permissionsListener) {
        requestPermissionListener = permissionsListener;
        needPermission = new ArrayList<>();
        for (String permission : permissionArr) {
            if (ContextCompat.checkSelfPermission(App.rootApp.curActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(permission);
            }
        }
        if (needPermission.size() > 0) {
            // Request code 1 is the value onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(App.rootApp.curActivity, needPermission.toArray(new String[needPermission.size()]), 1);
        } else {
            requestPermissionListener.result(true);
        }
    }

    /**
     * 权限返回结果
     * grantResults作为权限是否允许的集合，与申请权限对应的返回值一一对应，如果为granted，则对应的值为PERMISSION_GRANTED，否则为PERMISSION_DENIED
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The requested permissions default to denied, so an interrupted request (empty arrays)
        // reports false. The system's results then overwrite those defaults, and the first denial
        // reports false once and stops.
        if (requestCode == 1) {
            Map statusDic = new HashMap();
            for (String permission : needPermission) {
                statusDic.put(permission, PackageManager.PERMISSION_DENIED);
            }
            for (int i = 0; i < permissions.length; i++) {
                statusDic.put(permissions[i], grantResults[i]);
            }
            for (int i = 0; i < needPermission.size(); i++) {
                // Every needPermission key was put by the defaulting loop, so get never returns
                // null and the unboxing cast holds.
                if ((int) statusDic.get(needPermission.get(i)) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionListener.result(false);
                    Toast.makeText(mContext, "权限被禁止，无法正常使用", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            requestPermissionListener.result(true);
        }
    }

}
