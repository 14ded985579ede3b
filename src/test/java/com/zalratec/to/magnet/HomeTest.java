package com.zalratec.to.magnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.zalratec.to.magnet.custom.Global;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launcherStartsHome() throws Exception {
		File leftovers = new File(Environment.getExternalStorageDirectory(), Global.other_data_folder_name_in_sc_card);
		leftovers.mkdirs();
		new File(leftovers, "old.jpg").createNewFile();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalratec.to.magnet");
		assertEquals(SplashViewController.class.getName(), launch.getComponent().getClassName());

		SplashViewController home = Robolectric.buildActivity(SplashViewController.class, launch).setup().get();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PicToMagnet").isDirectory());
		assertFalse(leftovers.exists());
		Global global = new Global();
		assertEquals(Global.device_width + "", global.ReadFile(home, "width"));
		assertEquals(Global.device_height + "", global.ReadFile(home, "height"));
		assertTrue(Global.device_width > 0);

		home.findViewById(R.id.btn_splash_start).performClick();
		assertEquals(SelectFrameViewController.class.getName(), TestUtil.startedClass(home));
		home.findViewById(R.id.btn_splash_share).performClick();
		Intent chooser = TestUtil.started(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(Global.ShareMessageSubject, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Global.ShareMessageText, share.getStringExtra(Intent.EXTRA_TEXT));
		home.findViewById(R.id.btn_splash_about).performClick();
		assertEquals(AboutSelectionViewController.class.getName(), TestUtil.startedClass(home));
	}

	@Test
	public void aboutOpensHelpAndDoneClosesIt() {
		AboutSelectionViewController about = Robolectric.buildActivity(AboutSelectionViewController.class).setup().get();
		about.findViewById(R.id.btn_about_help).performClick();
		Intent help = TestUtil.started(about);
		assertEquals(HelpViewController.class.getName(), help.getComponent().getClassName());

		HelpViewController screen = Robolectric.buildActivity(HelpViewController.class, help).setup().get();
		((Button) screen.findViewById(R.id.btn_help_done)).performClick();
		assertTrue(screen.isFinishing());
		about.findViewById(R.id.imageView1).performClick();
		assertTrue(about.isFinishing());
	}
}
