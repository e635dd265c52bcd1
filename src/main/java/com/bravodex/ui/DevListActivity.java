/*
 * Shows the user's camera devices in a pull-to-refresh swipe list and starts video calls,
 * playback, settings and deletes for them through the OnlineService singleton. The list comes
 * either from item strings passed in the launching intent or from the local Device store. It is
 * then kept current by service callbacks: item replies fill CacheCallbackFunForGetItem for
 * parseDevItems, and LAN discovery switches matching entries to the LAN path. The devInfo field
 * holds the device picked for the current call, delete or password prompt, so dialogs, handlers
 * and callbacks all act on that one selection. A video call arms a ten-second timeout on
 * timeoutHandler, and the first data frame opens VideoActivity instead.
 */
package com.bravodex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravodex.cam.DeviceAddActivity;
import com.bravodex.cam.LanDevListActivity;
import com.bravodex.cam.R;
import com.bravodex.cam.SettingActivity;
import com.bravodex.cam.TFFileListActivity;
import com.bravodex.cam.VideoActivity;
import com.bravodex.cam.setting.SettingSoundWifiActivity;
import com.bravodex.util.Global;
import com.bravodex.util.SharedPreferencesMaganger;
import com.bravodex.util.TerminalGroupComparator;
import com.daltatro.bean.DevInfo;
import com.daltatro.db.Device;
import com.daltatro.ui.DensityUtil;
import com.daltatro.ui.PullToRefreshSwipeMenuListView;
import com.daltatro.ui.PullToRefreshSwipeMenuListView.IXListViewListener;
import com.daltatro.ui.PullToRefreshSwipeMenuListView.OnMenuItemClickListener;
import com.daltatro.ui.pulltorefresh.RefreshTime;
import com.daltatro.ui.swipemenulistview.SwipeMenu;
import com.daltatro.ui.swipemenulistview.SwipeMenuCreator;
import com.daltatro.ui.swipemenulistview.SwipeMenuItem;
import com.daltatro.ui.xLoadingDialog;
import com.daltatro.ui.xToast;
import com.daltatro.ui.xToastCancelDialog;
import com.daltatro.ui.xToastDialog;
import com.daltatro.ui.xToastEditDialog;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import x.zxing.ui.CaptureActivity;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * Registers itself as the OnlineService callback target, so delete results, call status, LAN
 * discovery and item replies all arrive in the methods at the end of this class.
 */
public class DevListActivity extends Activity implements
		IXListViewListener, IVideoDataCallBack {
	public static final int REBOOT_CODE = 3;
	public static final int SETTING_CODE = 2;
	/**
	 * The scan, WAN-add and LAN-add screens share this request code, and onActivityResult reloads
	 * the list from whatever intent any of them returns.
	 */
	public static final int ADD_CODE = 20140510;
	private xDeviceListAdapter adapter;
	/**
	 * Sorted in place and handed to the adapter as its DataSource, so every rebuild must reassign
	 * DataSource and notify the adapter.
	 */
	private ArrayList<DevInfo> devInfoList;
	public SwipeMenuCreator creator;
	private PopupWindow popWind;
	/**
	 * Cleared by each playVideo and set by the first data frame, so VideoActivity is opened once
	 * per call.
	 */
	private boolean isPlayVideo = false;
	private Handler handler;
	private Intent intent;
	private Dialog waitDiolag, callDialog, inputDialog, deleteDialog;
	private DevInfo devInfo;
	private OnlineService ons;
	private Device device;

	private String callId;
	private String userName;
	/**
	 * Raw item strings indexed by the result value of OnCallbackFunForGetItem; a delete replaces
	 * it with 20 empty slots, and goSetting passes it on to SettingActivity.
	 */
	private String[] CacheCallbackFunForGetItem;
	private PullToRefreshSwipeMenuListView devLv;
	private RelativeLayout topRl;
	private int xOffset, yOffset;
	/**
	 * Blocks a second refresh until stopRefresh clears it, either after four seconds or after the
	 * alarm update.
	 */
	private boolean isRefresh = false;
	/**
	 * Set by the first back press and cleared by a timer two seconds later; a back press while it
	 * is set finishes the activity.
	 */
	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devlist);
		handler = new Handler();
		intent = getIntent();
		// The service must be bound before getDevice, because createList calls ons.refreshLanEX,
		// and initView must run before initSwipeList, which uses devLv.
		initOns();
		initView();
		initSwipeList();
		getDevice();
	}

	@Override
	protected void onResume() {
		// The popup is rebuilt on each resume so its offset follows the current window frame, and
		// this activity is registered again so service events reach it on return.
		initAddMenu();
		initOns();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and returns true; only other keys reach the default
		// handling.
		boolean supRetVal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;
		default:
			supRetVal = super.onKeyDown(keyCode, event);
			break;
		}
		return supRetVal;
	}

	@Override
	protected void onPause() {
		// Pending call timeouts are dropped while another screen is on top, so a timeout cannot
		// close a call that VideoActivity has taken over.
		timeoutHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	private void initOns() {
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
	}

	public void showMenu(View v) {
		popUpMyOverflow();
	}

	public void popUpMyOverflow() {
		popWind.showAtLocation(
				getLayoutInflater().inflate(R.layout.activity_main, null),
				Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
	}

	/**
	 * The timer runs on its own thread and only resets the flag, so a second press more than 2000
	 * ms after the first shows the toast again instead of finishing.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			xToast.makeText(this, R.string.exit).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			finish();
		}
	}

	private void initView() {
		topRl = (RelativeLayout) findViewById(R.id.devlist_top);
		waitDiolag = xLoadingDialog.createLoadingDialog(DevListActivity.this);
		callDialog = xLoadingDialog.createLoadingDialog(DevListActivity.this);
		inputDialog = xToastEditDialog.createDialog(DevListActivity.this,
				R.string.video_update_pwd_tip, new onInputPwdOnClickListener());
		deleteDialog = new xToastCancelDialog().createDialog(
				DevListActivity.this, R.string.device_delelte_msg,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A return of -1 means the delete request was not sent, and the dialog
						// stays open; otherwise the local record is removed and the item cache
						// restarts empty, so the list the service sends after a successful delete
						// (type 113, result 1) is rebuilt from scratch.
						if (ons.doWanDeleteDev(devInfo.getDevid()) != -1) {
							device.del(devInfo.getDevid());
							waitDiolag.show();
							CacheCallbackFunForGetItem = new String[20];
							deleteDialog.dismiss();
						}
					}
				});
		devLv = (PullToRefreshSwipeMenuListView) findViewById(R.id.dev_lv);
	}

	/**
	 * Message 0 is the ten-second timeout of a started call and closes that call on its WAN or LAN
	 * path before refreshing the LAN; message 1 means no call ID was returned, so there is nothing
	 * to close. Both dismiss the call dialog and show the failure toast.
	 */
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			callDialog.dismiss();
			xToast.makeText(DevListActivity.this, R.string.video_fail).show();
			switch (msg.what) {
			case 0:
				if (callId != null) {
					if (devInfo.getNetType() == 1) {
						ons.closeWanVideo(devInfo.getDevid(), callId);
					} else {
						ons.closeLanVideo(callId);
					}
				}
				ons.refreshLanEX();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * NetType 1 takes the WAN call path and any other value the LAN path with the device's hkid;
	 * both read the stream choice stored for that devid. This is also the retry after a password
	 * is entered, and it arms a fresh timeout each time.
	 */
	private void playVideo() {
		if (devInfo != null) {
			isPlayVideo = false;
			if (devInfo.getNetType() == 1) {
				System.out.println("Call wan video");
				callId = ons.callWanVideo(devInfo.getDevid(),
						devInfo.getVideotype(), 0,
						SharedPreferencesMaganger.getStream(this,
								devInfo.getDevid()), devInfo.getAudioType());
			} else {
				System.out.println("Call lan video");
				callId = ons
						.callLanVideo(devInfo.getDevid(), devInfo.getHkid(),
								devInfo.getVideotype(), 0,
								SharedPreferencesMaganger.getStream(this,
										devInfo.getDevid()),
								devInfo.getAudioType());
			}
			if (callId == null) {
				timeoutHandler.sendEmptyMessage(1);
			} else
				timeoutHandler.sendEmptyMessageDelayed(0, 10000);
		}
	}

	private void playVideo(DevInfo devInfo) {
		this.devInfo = devInfo;
		callDialog.show();
		// Clearing old timeouts before the new call keeps a stale message 0 from closing the call
		// just started.
		timeoutHandler.removeCallbacksAndMessages(null);
		playVideo();
	}

	/**
	 * Places the add popup below the visible frame's top edge: if frame.top is 72 px and dip2px
	 * returns 180 for 60 dp, the popup sits 252 px down at the right edge.
	 */
	private void initAddMenu() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		yOffset = frame.top + DensityUtil.dip2px(this, 60);// 状态栏高度+标题栏高度
		xOffset = 0;
		View popView = getLayoutInflater().inflate(R.layout.pupop_item_add,
				null);
		popWind = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background drawable, even one with no bitmap, lets the popup close on outside touches
		// and the back key.
		popWind.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popWind.setOutsideTouchable(true);
		popWind.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	private void initSwipeList() {
		// The swipe menu holds a single delete item, so index 0 is the only case the menu click
		// listener handles.
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				openItem.setWidth(DensityUtil.dip2px(DevListActivity.this, 80));
				openItem.setTitle(R.string.device_delete);
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		devLv.setMenuCreator(creator);
		devLv.setPullRefreshEnable(true);
		devLv.setXListViewListener(this);
		// set SwipeListener
		devLv.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					devInfo = devInfoList.get(position);
					showDeleteDialog();
					break;
				}
			}
		});

		devLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, // The AdapterView where the click
											// happened
					View v, // The view within the AdapterView that was clicked
					int position, // The position of the view in the adapter
					long id // The row id of the item that was clicked
			) {

				// The click position runs one ahead of devInfoList, so position 1 maps to index 0.
				DevInfo dev = devInfoList.get(position - 1);
				// Status 0 marks an offline device; such devices get a toast instead of a call.
				if (dev.getStatus() == 0) {
					xToast.makeText(DevListActivity.this,
							R.string.device_isoffline).show();
				} else {
					playVideo(dev);
				}
			}

		});
	}

	class DeleteBtnOnlick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Each row button carries its row index as a string tag, which is parsed back into an
			// index into devInfoList.
			int index = Integer.parseInt(v.getTag().toString());
			System.out.println("index=" + index);
			devInfo = devInfoList.get(index);
			deleteDialog.show();
		}

	}

	/**
	 * Toggles arming for the tapped row: an alarm of 1 becomes 2 and the icon shows the arm
	 * action, and any other value becomes 1. The local model and row views change before the
	 * request is sent on the WAN or LAN path.
	 */
	class AlarmBtnOnlick implements OnClickListener {
		@Override
		public void onClick(View v) {
			
			ImageView iv = (ImageView) v.findViewById(R.id.img_tool_armin);
			TextView tv = (TextView) v.findViewById(R.id.tv_tool_armin);
			int index = Integer.parseInt(v.getTag().toString());
			
			DevInfo dev=devInfoList.get(index);
			if (dev.getStatus()==0){
				xToastDialog.createDialog(DevListActivity.this, 0, R.string.device_isoffline, null).show();
			}else{
				int value=1;
				ons.getLanSysInfo(213, dev.getDevid());
				if (dev.getAlarm() == 1){
					value=2;
					iv.setBackgroundResource(R.drawable.device_tool_armin);
					tv.setText(R.string.device_tool_armin);
				}else{
					iv.setBackgroundResource(R.drawable.device_tool_disarming);
					tv.setText(R.string.device_tool_unarmin);
				}
				devInfoList.get(index).setAlarm(value);
				if (dev.getNetType() == 1)ons.setWanAlam(dev.getDevid(), value);
				else ons.setLanAlam(dev.getDevid(), dev.getHkid(), value);
			}
		}

	}

	public void showDeleteDialog() {
		deleteDialog.show();
	}

	/**
	 * Asks the device for info 202 and parses a "key=value;key=value" reply into a map. It returns
	 * true unless size is "0": "size=0;free=0" gives false and "size=512;free=0" gives true. A
	 * reply with one field, no size key, a field without "=" or a null reply ends as false.
	 */
	private boolean getTFInfo(String devid) {
		boolean res = false;
		try {
			String kv = ons.getLanSysInfo(202, devid);
			String[] fields = kv.split(";");
			Map<String, Object> map = new HashMap<String, Object>();
			if (fields.length > 1) {
				for (int i = 0; i < fields.length; i++) {
					map.put(fields[i].substring(0, fields[i].indexOf("=")),
							fields[i].substring(fields[i].indexOf("=") + 1,
									fields[i].length()));
				}
				if (map.get("size").toString().equals("0")) {

				} else {
					res = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	class PlaybackBtnOnlick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Checks run in order: offline devices are stopped first, then devices whose getTFInfo
			// finds no card, and only then does playback open.
			int index = Integer.parseInt(v.getTag().toString());
			System.out.println("index=" + index);
			DevInfo dev = devInfoList.get(index);
			if (dev.getStatus() == 0) {
				xToastDialog.createDialog(DevListActivity.this, 0,
						R.string.device_isoffline, null).show();
			} else if (!getTFInfo(devInfoList.get(index).getDevid())) {
				xToastDialog.createDialog(DevListActivity.this, 0,
						R.string.setting_tfinfo_noexist, null).show();
			} else {
				goPlayback(dev);
			}

		}
	}

	class SettingBtnOnlick implements OnClickListener {
		@Override
		public void onClick(View v) {
			int index = Integer.parseInt(v.getTag().toString());
			System.out.println("index=" + index);
			DevInfo dev = devInfoList.get(index);
			if (dev.getStatus() == 0) {
				xToastDialog.createDialog(DevListActivity.this, 0,
						R.string.device_isoffline, null).show();
			} else {
				goSetting(dev);
			}

		}

	}

	class onInputPwdOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The password is set for the selected device and the same call is retried, so devInfo
			// must still hold the device whose call asked for it.
			inputDialog.dismiss();
			EditText pwdEdit = (EditText) inputDialog
					.findViewById(R.id.msg_edit);
			ons.setAccessPswd(devInfo.getDevid(), pwdEdit.getText().toString());
			playVideo();
		}
	}

	/**
	 * A null intent leaves the list as it is. Otherwise a "dev" string array in the extras is
	 * parsed as service items, and without one the list is loaded from the local Device store.
	 */
	private void getDevice() {
		if (intent != null) {
			device = new Device(this);
			CacheCallbackFunForGetItem = intent.getExtras().getStringArray(
					"dev");
			if (CacheCallbackFunForGetItem != null) {
				parseDevItems(CacheCallbackFunForGetItem);
			} else {
				userName = SharedPreferencesMaganger.getUser(this);
				devInfoList = device.GetDevList();
				createList();
			}
		}
	}

	/**
	 * Each entry holds "%comma%"-separated "key%equal%value" pairs, for example
	 * "devid%equal%A1%comma%status%equal%1" becomes a device A1 with status 1. The first entry
	 * without a separator, such as an empty slot, ends the loop. An entry that throws, for example
	 * a non-numeric status, is dropped and its slot cleared, and parsing goes on.
	 */
	private void parseDevItems(String[] CacheCallbackFunForGetItem) {
		devInfoList = new ArrayList<DevInfo>();
		if (CacheCallbackFunForGetItem != null) {
			for (int i = 0; i < CacheCallbackFunForGetItem.length; i++) {
				try {
					String[] list = CacheCallbackFunForGetItem[i]
							.split("%comma%");
					if (list.length == 1) {
						break;
					} else {
						DevInfo d = new DevInfo();// 创建对象
						for (int j = 0; j < list.length; j++) {
							String[] pair = list[j].split("%equal%");
							if (pair.length == 2) {
								if (pair[0].equals("devid")) {
									d.setDevid(pair[1]);
								}
								if (pair[0].equals("DevFlag")) {
									d.setVideotype(pair[1]);
								}
								if (pair[0].equals("audio")) {
									d.setAudioType(pair[1]);
								}
								if (pair[0].equals("alias")) {
									System.out.println("aliai=" + pair[1]);
									d.setName(pair[1]);
								}
								if (pair[0].equals("status")) {
									d.setCallType(Integer.parseInt(pair[1]));
									d.setStatus(Integer.parseInt(pair[1]));
								}
								if (pair[0].equals("pwd")) {
									// The password is saved under the devid read so far, so it
									// keys correctly only when devid comes before pwd in the
									// entry.
									SharedPreferencesMaganger.setWanPwd(this,
											d.getDevid(), pair[1]);
								}
								if (pair[0].equals("Count")) {
									d.setChannel(Integer.parseInt(pair[1]));
								}
							}
						}
						// Every device parsed here starts on the WAN path; OnCallbackFunForLanDate
						// switches it to 0 once the LAN sees it.
						d.setNetType(1);
						devInfoList.add(d);
					}

				} catch (Exception e) {
					e.printStackTrace();
					CacheCallbackFunForGetItem[i] = "";
				}
			}
		}
		createList();
	}

	/**
	 * The adapter is created once with the four row-button listeners, and later rebuilds only swap
	 * its data. The final LAN refresh prompts the discovery callbacks that mark local devices.
	 */
	private void createList() {

		try {
			if (devInfoList == null)
				devInfoList = new ArrayList<DevInfo>();
			devInfoList = SortByOnlineState(devInfoList);
			if (adapter == null) {
				adapter = new xDeviceListAdapter(DevListActivity.this,
						devInfoList, new DeleteBtnOnlick(),
						new AlarmBtnOnlick(), new PlaybackBtnOnlick(),
						new SettingBtnOnlick());
				devLv.setAdapter(adapter);
			} else {
				adapter.DataSource = devInfoList;
				adapter.notifyDataSetChanged();
			}
			ons.refreshLanEX();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks each device for info 213; a reply containing "1" anywhere marks it armed (1) and any
	 * other reply marks it 2. It then ends the refresh spinner.
	 */
	private void updateAlarmState() {
		for (DevInfo dev : devInfoList) {
			String res = ons.getLanSysInfo(213, dev.getDevid());
			if (res.contains("1"))
				dev.setAlarm(1);
			else
				dev.setAlarm(2);
		}
		adapter.DataSource = devInfoList;
		adapter.notifyDataSetChanged();
		stopRefresh();
	}

	/**
	 * Runs on the UI handler: it requests the device's LAN info, re-sorts and redraws the list,
	 * then drops every pending post on handler. These include queued runs of this class and the
	 * refresh stop from onRefresh, so a burst of discovery ends in one alarm update two seconds
	 * after the last run.
	 */
	private class updateLanListView implements Runnable {
		DevInfo devInfo;

		public updateLanListView(DevInfo devInfo) {
			this.devInfo = devInfo;
		}

		@Override
		public void run() {
			ons.getLanSysDevInfo(devInfo.getHkid(), devInfo.getDevid());
			devInfoList = SortByOnlineState(devInfoList);
			adapter.DataSource = devInfoList;
			adapter.notifyDataSetChanged();
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					updateAlarmState();
				}
			}, 2000);
		}

	}

	// 按在线状态排序
	public ArrayList<DevInfo> SortByOnlineState(
			ArrayList<DevInfo> _devInfo) {
		ArrayList<DevInfo> devInfo = null;
		if (_devInfo != null && !_devInfo.isEmpty()) {
			devInfo = _devInfo;
			Collections.sort(devInfo, new TerminalGroupComparator());
		}
		return devInfo;
	}

	@Override
	public void onRefresh() {
		// The LAN refresh is requested only when Global.isLogin is false, and the WAN item list
		// always. Four seconds later the month-day hour:minute time is stored and the spinner
		// stops, unless updateLanListView has dropped that post first.
		if (!isRefresh) {
			isRefresh = true;
			if (!Global.isLogin)
				ons.refreshLanEX();
			ons.getWanListItemEX();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
							Locale.getDefault());
					RefreshTime.setRefreshTime(getApplicationContext(),
							df.format(new Date()));
					stopRefresh();
				}
			}, 4000);
		}
	}

	public void startRefresh(View v) {
		onRefresh();
	}

	public void hideAdd(View v) {
		popWind.dismiss();
	}

	private void stopRefresh() {
		isRefresh = false;
		devLv.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		devLv.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 添加设备
	 * 
	 * @param v
	 */
	public void goAdddev(View v) {

	}

	/**
	 * The result comes back under SETTING_CODE, so a returned devInfo updates that device and a
	 * returned list replaces the whole list.
	 */
	private void goSetting(DevInfo devInfo) {
		Intent i = new Intent();
		i.setClass(this, SettingActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putStringArray("dev", CacheCallbackFunForGetItem);
		mBundle.putSerializable("devInfo", devInfo);
		i.putExtras(mBundle);
		startActivityForResult(i, SETTING_CODE);
	}

	private void goPlayback(DevInfo devInfo) {
		Intent i = new Intent();
		i.setClass(this, TFFileListActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		i.putExtras(mBundle);
		startActivity(i);
	}

	/** 扫一扫添加 */
	public void goScanQr(View v) {
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivityForResult(intent, ADD_CODE);
	}

	/** Wan口添加 */
	public void goAdd(View v) {
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(this, DeviceAddActivity.class);
		startActivityForResult(intent, ADD_CODE);
	}

	/** Lan口添加 */
	public void goLan(View v) {
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(this, LanDevListActivity.class);
		startActivityForResult(intent, ADD_CODE);
	}

	/** 无线语音配对 */
	public void goVoiceWifi(View v) {
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(this, SettingSoundWifiActivity.class);
		startActivity(intent);
	}

	/**
	 * Hands the current device and its call ID to VideoActivity, which takes over the call already
	 * set up by playVideo.
	 */
	private void goVideo() {
		Intent i = new Intent();
		i.setClass(this, VideoActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		mBundle.putString("callid", callId);
		i.putExtras(mBundle);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 用于获取子Activity的返回值
		// A null result is ignored. For SETTING_CODE and code 8, a returned device is marked
		// offline and its LAN info is queued for refresh. A settings result without a device, and
		// any ADD_CODE result, becomes the new list source through getDevice.
		if (data != null) {
			System.out.println(requestCode + "................");
			DevInfo dev = (DevInfo) data.getExtras().getSerializable("devInfo");
			switch (requestCode) {
			case SETTING_CODE:
				if (dev != null) {
					intent = null;
					for (DevInfo d : devInfoList) {
						if (d.getDevid().equals(dev.getDevid())) {
							d.setStatus(0);
						}
					}
					handler.post(new updateLanListView(dev));
				} else {
					intent = data;
					getDevice();
				}
				break;
			case 8:
				intent = null;
				if (dev != null) {
					intent = null;
					for (DevInfo d : devInfoList) {
						if (d.getDevid().equals(dev.getDevid())) {
							d.setStatus(0);
						}
					}
					handler.post(new updateLanListView(dev));
				}
				break;
			case ADD_CODE:
				intent = data;
				getDevice();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void OnCallbackFunForComData(final int Type, final int Result,
			final int AttachValueBufSize, final String AttachValueBuf) {
		Log.e("OnCallbackFunForComData", Type + "..." + Result);
		// Type 113 reports a delete: result 0 shows the failure, and result 1 requests the WAN
		// list, whose item replies close the wait dialog in OnCallbackFunForGetItem.
		if (Type == 113) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switch (Result) {
					case 0:
						waitDiolag.dismiss();
						xToast.makeText(DevListActivity.this,
								R.string.device_delelte_fail).show();
						break;
					case 1:
						ons.getWanListItemEX();
						break;
					}
				}
			});
		}
		// Type 105 reports call status: result 3 asks for the device password and result 4 ends
		// the call attempt with a failure toast.
		if (Type == 105) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (Result) {
					case 3:
						// The call waits for the password, so its timeout is dropped; the retry
						// sets a new one.
						timeoutHandler.removeCallbacksAndMessages(null);
						callDialog.dismiss();
						inputDialog.show();
						break;
					case 4:
						callDialog.dismiss();
						xToast.makeText(DevListActivity.this,
								R.string.video_fail).show();
						break;
					}
				}
			});
		}
		// Type 106 with result 0 only shows the video failure toast, and other results are
		// ignored.
		if (Type == 106) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (Result) {
					case 0:
						xToast.makeText(DevListActivity.this,
								R.string.video_fail).show();
						break;
					}
				}
			});
		}
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String sCallId, byte[] pDataBuf,
			int DataLen, int iFrameType, int encodeType, int frameID, int time) {

	}

	@Override
	public void OnCallbackFunForDataServer(String pCliendID, ByteBuffer pDataBuf,
			int DataLen, int iFrameType, int encodeType, int frameID) {
		// Only the first frame of a call acts; the timeout armed by playVideo is dropped in
		// onPause once VideoActivity comes to the front.
		if (!isPlayVideo) {
			isPlayVideo = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callDialog.dismiss();
				}
			});
			goVideo();
		}
	}

	@Override
	public void OnCallbackFunForIPRateData(String DataSize) {
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int areaId) {
	}

	@Override
	public void OnCallbackFunForLanDate(final String devid,
			final String devType, final int hkid, final int channal,
			final int stats, final String audioType) {
		// A devid of "302" is dropped with no change to the list.
		if (devid.equals("302")) {
			return;
		}
		// devInfoList is walked and changed on the UI thread only.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OnCallbackFunForLanDate(devid, devType, hkid, channal, stats, audioType);
				}
			});
			return;
		}
		if (devInfoList == null || devInfoList.size() <= 0) {
			return;
		}
		// Each matching device moves to the LAN path as online with the reported type and hkid,
		// and its list update is posted 500 ms later.
		for (DevInfo d : devInfoList) {
			if (d.getDevid() != null && d.getDevid().equals(devid)) {
				d.setHkid(hkid);
				d.setDevid(devid);
				d.setVideotype(devType);
				d.setAudioType(audioType);
				d.setNetType(0);
				d.setStatus(1);
				handler.postDelayed(new updateLanListView(d), 500);
			}
		}
	}

	/**
	 * Stores each item reply in the slot given by result and rebuilds the list only when result is
	 * 0, from whatever slots are filled by then. A null byte array or an unsupported charset
	 * leaves an empty slot, and an empty slot ends parsing in parseDevItems.
	 */
	@Override
	public void OnCallbackFunForGetItem(final byte[] byteArray,
			final int result) {
		// With no cache the reply is not stored, yet result 0 still rebuilds the list, and
		// parseDevItems then yields an empty list.
		if (CacheCallbackFunForGetItem != null) {
			try {
				if (byteArray != null) {
					CacheCallbackFunForGetItem[result] = new String(byteArray,
							Global.getLocal(this));
					System.out.println(CacheCallbackFunForGetItem[result]);
				} else {
					CacheCallbackFunForGetItem[result] = "";
				}
			} catch (UnsupportedEncodingException e) {
				CacheCallbackFunForGetItem[result] = "";
				e.printStackTrace();
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replies with result 2 and 1 only fill their slots; when result 0 arrives, slots
				// 0 onward are parsed up to the first slot without a separator.
				if (result == 0) {
					waitDiolag.dismiss();
					parseDevItems(CacheCallbackFunForGetItem);
				}
			}
		});
	}
}
