/*
 * Shows the help layout, and its done button leaves the screen just as the back key would.
 */
package com.zalratec.to.magnet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class HelpViewController extends Activity {

	Button btn_done;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	
		btn_done = (Button)findViewById(R.id.btn_help_done);
		btn_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
			}
		});
	}
}
