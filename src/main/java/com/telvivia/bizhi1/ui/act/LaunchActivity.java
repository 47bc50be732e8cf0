/*
 * Shows the launch layout full screen with the navigation bar hidden, then runs an AsyncTask whose
 * background step only returns 0. When the task finishes, it starts TabFragmentActivity on the
 * main thread. onStop finishes this screen, so once it is covered or left it is closed rather than
 * kept.
 */
package com.telvivia.bizhi1.ui.act;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.example.guard.D;

/**
 * 启动页面
 */
public class LaunchActivity extends PublicActivity {
    private View ll_launch_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        naviView.setVisibility(View.GONE);
        ll_launch_view=View.inflate(this, R.layout.activity_launch, null);
        selfview.addView(ll_launch_view, D.FRAME(0, 0, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN()));
        getInitData();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means Back from the next screen does not return here; any other stop,
        // such as leaving the app, closes it too.
        finish();
    }

    /**
     * 执行异步任务
     */
    private void getInitData(){
        AppInitTask appInitTask = new AppInitTask();
        appInitTask.execute();//启动子线程，执行异步任务
    }


    /**
     * 异步初始化任务
     */
    class AppInitTask extends AsyncTask<Void, Void, Integer> {


        @Override
        protected Integer doInBackground(Void... params) {
            // Nothing is loaded here, and the result is ignored by onPostExecute.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result){
            startActivity(new Intent(LaunchActivity.this, TabFragmentActivity.class));
        }
    }
}
