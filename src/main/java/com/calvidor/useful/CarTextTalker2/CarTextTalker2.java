/*
 * Shows a status line and two buttons, all built in code. One button switches system car mode
 * through UiModeManager; the other flips the static TextReceiver.enabled flag, which decides
 * whether texts are read aloud. onCreate creates the views and sets their labels from the current
 * state. onResume recomputes the same labels, so they match changes made while the activity was
 * away.
 */
package com.calvidor.useful.CarTextTalker2;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CarTextTalker2 extends Activity {
	private TextView tv=null;
	private Button toggleMode=null;
	UiModeManager mode_service=null;
	private Button toggleEnable=null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout=new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		tv=new TextView(this);
		
		toggleMode=new Button(this);
		
		mode_service=(UiModeManager)getSystemService(UI_MODE_SERVICE);
		toggleMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag 0 asks for the mode change with no extra options.
				if(!(mode_service.getCurrentModeType()==Configuration.UI_MODE_TYPE_CAR)) mode_service.enableCarMode(0);
				else mode_service.disableCarMode(0);
			}
		});
		if(mode_service.getCurrentModeType()==Configuration.UI_MODE_TYPE_CAR) {
			tv.setText("Currently in Car Mode");
			toggleMode.setText("Disable Car Mode");
		} else {
			tv.setText("Not in Car Mode");
			toggleMode.setText("Enable Car Mode");
		}
		
		toggleEnable=new Button(this);
		toggleEnable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is static and read by TextReceiver in the same process, so the next
				// SMS sees the change; a fresh process starts it at true again.
				if(TextReceiver.enabled==true) {
					TextReceiver.enabled=false;
					toggleEnable.setText("Enable Service");
				} else {
					TextReceiver.enabled=true;
					toggleEnable.setText("Disable Service");
				}
			}
        });		

		if(TextReceiver.enabled==true)
			toggleEnable.setText("Disable Service");
		else
			toggleEnable.setText("Enable Service");
		
		layout.addView(tv);
		layout.addView(toggleMode);
		layout.addView(toggleEnable);
		setContentView(layout);
	}
	
	public void onResume() {
		// Covers a resume while the field is unset; onCreate normally sets it first.
		if(mode_service==null) mode_service=(UiModeManager)getSystemService(UI_MODE_SERVICE);
		
		if(mode_service.getCurrentModeType()==Configuration.UI_MODE_TYPE_CAR) {
			tv.setText("Currently in Car Mode");
			toggleMode.setText("Disable Car Mode");
		} else {
			tv.setText("Not in Car Mode");
			toggleMode.setText("Enable Car Mode");
		}
		if(TextReceiver.enabled==true)
			toggleEnable.setText("Disable Service");
		else
			toggleEnable.setText("Enable Service");
		
		super.onResume();
	}
}
