/*
 * Lets the user switch one stored flag, isOpenByBrower, in the private preferences file named
 * data. onResume loads the preferences, creates an editor and sets the checkbox from the stored
 * value, which defaults to false. Each click writes the new state into that editor, but the change
 * is committed only in onStop, so nothing is saved until the screen stops.
 */
package com.belvofen.hust.bantinthoitiet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

public class SettingActivity extends Activity
{

	private CheckBox cbSetting;
	private SharedPreferences pre;
	private Editor edit;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		cbSetting =(CheckBox) findViewById(R.id.cb_setting);
		
		cbSetting.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				if(cbSetting.isChecked())		//chon mo bang trình duyệ
				{
					edit.putBoolean("isOpenByBrower", true);
				}else
				{
					edit.putBoolean("isOpenByBrower", false);
				}
			}
		});
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		pre				  =getSharedPreferences("data", Context.MODE_PRIVATE);
		edit			  =pre.edit();
		
		Boolean isOpenByBrower =pre.getBoolean("isOpenByBrower", false);
		cbSetting.setChecked(isOpenByBrower);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		edit.commit();
	}
}
