/*
 * Hosts the app's four main screens as tabs in one TabActivity, each tab running its own child
 * activity, and switches between them from a radio group rather than tab indicators. initViews
 * builds the tabs, wires the radio listener and checks the starting button: the "me" button when
 * the launching intent carries from_register as true, otherwise the "ktv" one. Back-key releases
 * are intercepted so that two within 3 seconds close the activity, report a process kill to the
 * analytics agent and end the process.
 */
package com.obsavo.android.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.util.MyLog;
import com.umeng.analytics.MobclickAgent;

public class MainTabActivity extends TabActivity implements TabHost.OnTabChangeListener {

	private TabHost mTabHost;
    private RadioGroup mRadioGroup;
    private RadioButton mMeBtn, mKtvBtn;
    /**
     * Tags and activity classes are paired by index, and the radio listener picks tags by that
     * same index, so all three must stay in the same order.
     */
    private String[] tabNameArray = {"ktv", "find", "experience", "me"}; 
    private Class<?>[] classes = new Class<?>[] { KtvActivity.class, FindActivity.class, ExperienceActivity.class, MeActivity.class};
    
    /**
     * Starting at zero makes the first back release always show the prompt, since the current time
     * is far past 3000 ms.
     */
    private long mLastPressBackExitTime = 0;  //上次点击返回键的时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	MyLog.d(getClass(), "onCreate");
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        initViews();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    private void initViews(){
        mTabHost = getTabHost();
        mTabHost.setup(getLocalActivityManager());
        mRadioGroup = (RadioGroup) findViewById(R.id.main_tab_radiogroup);
        // The listener is set and the tabs are added before the initial setChecked below, so that
        // check already switches to the matching tab.
        mRadioGroup.setOnCheckedChangeListener(mCheckChangeListener);
        
        mKtvBtn = (RadioButton)findViewById(R.id.radio_btn_ktv);
        mMeBtn = (RadioButton)findViewById(R.id.radio_btn_me);
        
        for(int i =0; i<classes.length; i++){
            mTabHost.addTab(mTabHost.newTabSpec(tabNameArray[i]).setIndicator(null, null).setContent(
                    new Intent(MainTabActivity.this, classes[i])));
        }
        //如果是从注册界面进入
        if(getIntent().getBooleanExtra("from_register", false)){
        	mMeBtn.setChecked(true);
        }else{
            mKtvBtn.setChecked(true);
        }
    }
    
    private RadioGroup.OnCheckedChangeListener mCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_btn_ktv:
				mTabHost.setCurrentTabByTag(tabNameArray[0]); 
				break;
			case R.id.radio_btn_find:
				mTabHost.setCurrentTabByTag(tabNameArray[1]);
				break;
			case R.id.radio_btn_experience:
				mTabHost.setCurrentTabByTag(tabNameArray[2]);
				break;
			case R.id.radio_btn_me:
				mTabHost.setCurrentTabByTag(tabNameArray[3]);
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	public void onTabChanged(String tabId) {
	}

	// 两次双击back键退出程序
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean result=true;
        // Only the back key's release is consumed here; its press and every other key go to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // Example: releases at 10000 ms and 12000 ms. The first is 10000 ms after 0, over
            // 3000, so it shows the toast and stores 10000; the second is 2000 ms later, so the
            // app exits.
            if (System.currentTimeMillis() - mLastPressBackExitTime > 3000) {
                Toast.makeText(this, getString(R.string.prompt_exit_yiqichang)//按返回键退出一起唱
                       , Toast.LENGTH_SHORT).show();
                mLastPressBackExitTime = System.currentTimeMillis();
            } else {
                finish();
                MobclickAgent.onKillProcess(getApplicationContext()); //杀死进程
                System.exit(0);
            }
        } else {
            result=super.dispatchKeyEvent(event);
        }
        return result;
    }
}
