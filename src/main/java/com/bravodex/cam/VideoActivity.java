package com.bravodex.cam;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;

import x1.Studio.Core.OnlineService;

/**
 * Plays a call that a list screen opened: live video, or a recording (filesize, islive false).
 * Decoding and drawing the frames is the SDK renderer's work; this screen names the device and
 * the call, and closes the call over LAN or WAN when it finishes.
 */
public class VideoActivity extends Activity {
	private DevInfo devInfo;
	private String callId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		devInfo = (DevInfo) extras.getSerializable("devInfo");
		callId = extras.getString("callid");
		String name = devInfo.getName() != null ? devInfo.getName() : devInfo.getDevid();
		setTitle(name);
		TextView info = new TextView(this);
		String text = getString(R.string.video_playing, name, callId);
		if (!extras.getBoolean("islive", true)) {
			text += "\n" + getString(R.string.sdfile_size, String.valueOf(extras.getInt("filesize")));
		}
		info.setText(text);
		setContentView(info);
	}

	@Override
	protected void onDestroy() {
		if (devInfo.getNetType() == 1) {
			OnlineService.getInstance().closeWanVideo(devInfo.getDevid(), callId);
		} else {
			OnlineService.getInstance().closeLanVideo(callId);
		}
		super.onDestroy();
	}
}
