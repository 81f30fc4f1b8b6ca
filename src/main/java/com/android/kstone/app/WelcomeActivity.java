/*
 * Splash screen that waits 2 seconds and then leaves. On first run it opens NewFeatureActivity
 * with three intro images and a MainActivity intent to jump to afterwards; on later runs it opens
 * MainActivity directly. The first-run flag is kept in the "main" SharedPreferences. On KitKat and
 * later the status and navigation bars are made translucent.
 */
package com.android.kstone.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.android.kstone.app.activity.NewFeatureActivity;

/**
 * 启动时的欢迎界面
 *
 */
public class WelcomeActivity extends Activity {

    public static final String MAIN = "main";
    public static final String SP_MAIN_FIRSTRUN = "firstrun";
	/**
	 * Intro image resources, passed in order to NewFeatureActivity.
	 */
	public static final int[] new_feature = { R.drawable.img_start_01,R.drawable.img_start_02,R.drawable.img_start_03 };
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	setTranslucentStatus(true);
        }
        setContentView(R.layout.activity_welcome);
        // Message 0 drives the navigation in handler after a 2000 ms delay.
        handler.sendEmptyMessageDelayed(0, 2000);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending message stops a splash that is destroyed within the 2 seconds from
        // still launching the next screen.
        handler.removeMessages(0);
     }


    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SharedPreferences sp =  KstoneApplication.getApplication().getSharedPreferences(MAIN, MODE_PRIVATE);
                    // The flag defaults to true when absent, so a fresh install counts as a first
                    // run. commit() writes it back as false synchronously, right after the intro
                    // starts.
                    boolean firstrun = sp.getBoolean(SP_MAIN_FIRSTRUN, true);
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    if(firstrun){
                        Intent i = new Intent(WelcomeActivity.this,NewFeatureActivity.class); 
                        i.putExtra(NewFeatureActivity.KEY_PICTURE_RESOURCE_ID_ARRAY, new_feature); 
                        i.putExtra(NewFeatureActivity.KEY_ACTIVITY_INTENT_TO_JUMP, intent); 
                        startActivity(i); 
                        sp.edit().putBoolean(SP_MAIN_FIRSTRUN, false).commit();
                    }else{
                        startActivity(intent);
                    }
                    // Finishing the splash keeps Back on the next screen from returning here.
                    WelcomeActivity.this.finish();
                    break;
            }
        }

    };
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean isTrans) {
		Window window = getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		if (isTrans) {
			windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			windowParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		window.setAttributes(windowParams);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}
}
