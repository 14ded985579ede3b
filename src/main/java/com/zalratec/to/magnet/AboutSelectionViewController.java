/*
 * Shows the about screen. The back image at imageView1 acts like the system back key, and the help
 * button opens HelpViewController on top of this screen, so going back from help returns here.
 */
package com.zalratec.to.magnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class AboutSelectionViewController extends Activity {

	ImageView btn_back;
	Button btn_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		btn_back = (ImageView) findViewById(R.id.imageView1);
		btn_help = (Button) findViewById(R.id.btn_about_help);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(AboutSelectionViewController.this, HelpViewController.class);
				startActivity(in);
			}
		});
	}
}
