/*
 * Inflates the information layout when the screen is created and does nothing else: it keeps no
 * state and reads nothing from its intent.
 */
package com.belvofen.hust.bantinthoitiet;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows what the app is and what it does. MainActivity opens it with the "INFORMATIONACTIVITY"
 * action.
 */
public class InformationActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
	}
}
