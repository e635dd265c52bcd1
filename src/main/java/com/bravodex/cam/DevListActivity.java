/*
 * Shows the user's stored devices in a pull-to-refresh swipe list and acts as the callback
 * receiver for the shared OnlineService. getDevice loads the list from the Device store and
 * createList sorts it and binds it to the adapter. Two seconds later refreshHandler asks the
 * service for the status of every listed id, and LAN discovery replies and type 119 status replies
 * then update entries in devList before updateAlarmState reads each entry's alarm value and
 * redraws. Tapping an online device plays video directly or after a password check; playVideo
 * starts the call under a 10-second timeout and the first data frame opens VideoActivity. devList,
 * devInfo, callId, addInputPwd and addCode are shared by click handlers, service callbacks and
 * both handlers.
 */
package com.bravodex.cam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravodex.cam.setting.QuickSettingWifiNew;
import com.bravodex.ui.xDeviceListAdapter;
import com.bravodex.util.Global;
import com.bravodex.util.SharedPreferencesMaganger;
import com.bravodex.util.TerminalGroupComparator;
import com.daltatro.bean.DevInfo;
import com.daltatro.db.Device;
import com.daltatro.ui.DensityUtil;
import com.daltatro.ui.PullToRefreshSwipeMenuListView;
import com.daltatro.ui.pulltorefresh.RefreshTime;
import com.daltatro.ui.swipemenulistview.SwipeMenu;
import com.daltatro.ui.swipemenulistview.SwipeMenuCreator;
import com.daltatro.ui.swipemenulistview.SwipeMenuItem;
import com.daltatro.ui.xLoadingDialog;
import com.daltatro.ui.xToast;
import com.daltatro.ui.xToastCancelDialog;
import com.daltatro.ui.xToastDialog;
import com.daltatro.ui.xToastEditDialog;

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

/*
 * 主设备列表页面
 */
public class DevListActivity extends Activity implements
		PullToRefreshSwipeMenuListView.IXListViewListener, IVideoDataCallBack {

	/**
	 * Request code used by the scanner, manual add and LAN list screens; any of their results that
	 * carries data reloads the list from the store.
	 */
	public static final int ADD_CODE = 20140510;
	private LayoutInflater mInflater;

	public SwipeMenuCreator creator;

	private static String TAG = "DevListActivity";
	private RelativeLayout topRl;

	private PullToRefreshSwipeMenuListView devLv;

	private xDeviceListAdapter adapter;
	private OnlineService ons;
	private PopupWindow popWind;

	private Dialog deleteDialog;
	private Dialog inputDialog;
	private Dialog waitDiolag;
	/**
	 * Passed to SettingActivity under the key "dev" by goSetting.
	 */
	private String CacheCallbackFunForGetItem[];

	private Intent intent;

	private DevInfo devInfo;

	private String callId;
	private Dialog callDialog;

	/**
	 * Reset to false when a call starts and set true by the first data frame, so VideoActivity
	 * opens once per call.
	 */
	private boolean isPlayVideo = false;

	/**
	 * True while a manual refresh is running; startRefresh ignores further requests until
	 * stopRefresh clears it.
	 */
	private boolean isRefresh = false;
	/**
	 * Message 0 polls the status of every listed device. Message 1 carries a DevInfo and re-reads
	 * its alarm state, which is how updateAlarmState retries itself. The no-argument Handler binds
	 * to the looper of the thread building the activity, so both run on the UI thread.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				System.out.println(">>>>>>getDeviceState");
				getDeviceState();
				break;
			case 1:
				DevInfo devInfo = (DevInfo) msg.obj;
				Log.e(TAG, "refreshHandler:updateAlarmState");
				updateAlarmState(devInfo);
				break;

			}
		}

		;
	};

	/**
	 * initView must run before initSwipeList because it looks up devLv. initAddMenu must run
	 * before the menu button is used because it builds popWind.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devlist);
		intent = getIntent();

		initView();
		initSwipeList();
		initOns();
		getDevice();
		initAddMenu();

		
	}

	/**
	 * Registers this activity again as the receiver on the shared OnlineService instance, so that
	 * callbacks come back here when returning from another screen. A refresh that onPause cut
	 * short runs again.
	 */
	protected void onResume() {
		initOns();
		if (isRefresh) {
			isRefresh = false;
			startRefresh(null);
		}
		super.onResume();
	}

	/**
	 * Back is handled only by exit(). Other keys than Back and the D-pad go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// True marks the key as consumed, which is what Back and the D-pad keys return.
		boolean supRetVal = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			System.out.println("上");
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			System.out.println("下");
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			System.out.println("左");
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			System.out.println("右");
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			System.out.println("中");
			break;
		default:
			supRetVal = super.onKeyDown(keyCode, event);
			break;
		}

		return supRetVal;
	}

	/**
	 * Drops pending status polls, alarm retries and the call timeout so that none of them fire
	 * after the screen leaves the foreground. A refresh that this cuts short runs again on resume.
	 */
	protected void onPause() {
		refreshHandler.removeCallbacksAndMessages(null);
		timeoutHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	/**
	 * Makes this activity the receiver of service callbacks and registers the video and audio data
	 * servers. getDevice and playVideo repeat this so the registration is current before they call
	 * the service.
	 */
	private void initOns() {
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		ons.regionVideoDataServer();
		ons.regionAudioDataServer();
	}

	public void showMenu(View view) {
		popUpMyOverflow();
	}

	public void popUpMyOverflow() {

		// popWind is built by initAddMenu during onCreate and drops down under the top_line view.
		popWind.showAsDropDown(this.findViewById(R.id.top_line), 0, 0);

	}

	private boolean isExit = false;

	/**
	 * The first Back press only shows a hint. A second press within 2000 ms finishes the activity.
	 * The timer clears the flag on its own thread, then ends.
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

	/**
	 * Three loading dialogs are kept: callDialog waits for a video call, addDialog waits for the
	 * add login reply, and waitDiolag is dismissed by a failed delete. The delete confirm acts on
	 * whatever devInfo holds when it is pressed.
	 */
	private void initView() {
		topRl = (RelativeLayout) this.findViewById(R.id.devlist_top);
		waitDiolag = xLoadingDialog.createLoadingDialog(DevListActivity.this);
		callDialog = xLoadingDialog.createLoadingDialog(DevListActivity.this);
		addDialog = xLoadingDialog.createLoadingDialog(DevListActivity.this);
		deleteDialog = new xToastCancelDialog().createDialog(
				DevListActivity.this, R.string.device_delelte_msg,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
						// devInfo was set by the swipe menu or the row delete button just before
						// the dialog was shown. device is assigned by getDevice, which onCreate
						// runs before any click can arrive. The list is reloaded only if the store
						// reports success.
						if (device.del(devInfo.getDevid())) {
							getDevice();
						}
					}

				}

		);
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		devLv = (PullToRefreshSwipeMenuListView) this
				.findViewById(R.id.dev_lv);

	}

	/**
	 * Calls the device held in devInfo. Net type 1 makes a WAN call by device id; any other value
	 * makes a LAN call that also needs hkid. Both pass the stream stored in preferences for that
	 * id. A null callId means the call did not start and the list is reloaded.
	 */
	private void playVideo() {
		initOns();
		if (!callDialog.isShowing()) {
			callDialog.show();
		}

		ons.regionVideoDataServer();
		ons.regionAudioDataServer();

		if (devInfo != null) {
			isPlayVideo = false;
			if (devInfo.getNetType() == 1) {
				System.out.println("Call wan video");
				callId = ons.callWanVideo(devInfo.getDevid(),
						devInfo.getVideotype(), 0, SharedPreferencesMaganger
								.getStream(DevListActivity.this,
										devInfo.getDevid()),
						devInfo.getAudioType());
			} else {
				System.out.println("Call lan video " + devInfo.getHkid());
				callId = ons.callLanVideo(devInfo.getDevid(),
						devInfo.getHkid(), devInfo.getVideotype(), 0,
						SharedPreferencesMaganger.getStream(
								DevListActivity.this, devInfo.getDevid()),
						devInfo.getAudioType());
			}
			if (callId == null) {
				getDevice();
			}
		}
	}

	/**
	 * Removes any earlier timeout first so only one is pending, then arms a new one 10000 ms ahead
	 * of the call.
	 */
	private void playVideo(DevInfo devInfo) {
		this.devInfo = devInfo;
		timeoutHandler.removeCallbacksAndMessages(null);
		timeoutHandler.sendEmptyMessageDelayed(0, 10000);
		
		playVideo();
	}

	/**
	 * Fires 10 s after playVideo(DevInfo) or an add password entry unless onPause removed it
	 * first. It closes any started call by the WAN or LAN method matching devInfo's net type, then
	 * calls refreshLanEX.
	 */
	Handler timeoutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				callDialog.dismiss();
				addDialog.dismiss();
				xToast.makeText(DevListActivity.this,R.string.video_fail).show();
				if (callId != null) {
					if (devInfo.getNetType() == 1) {
						ons.closeWanVideo(devInfo.getDevid(), callId);
					} else {
						ons.closeLanVideo(callId);
					}
				}
				ons.refreshLanEX();
				// An add that got no login reply ends here, so later 119 replies are status replies.
				addInputPwd = null;
				addCode = 0;
				break;

			}
		};
	};

	/**
	 * Chooses what a correct password in onInputPwdOnClickListener leads to: true opens settings,
	 * false plays video.
	 */
	private boolean isGosetting = false;
	/**
	 * Pending add: 1 plays video after the login reply, 2 opens settings, 0 means no add is
	 * pending.
	 */
	private int addCode = 0;

	/**
	 * The popup covers the whole screen, takes focus and closes on outside touches.
	 */
	private void initAddMenu() {
		View popView = getLayoutInflater().inflate(R.layout.pupop_item_add,
				null);
		popWind = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popWind.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popWind.setOutsideTouchable(true);
		popWind.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	/**
	 * Posted onto refreshHandler so it runs on the UI thread. With isExist false it appends the
	 * device; in both cases it asks for the device's LAN system info, re-sorts the list and reads
	 * its alarm state.
	 */
	private class updateLanListView implements Runnable {
		DevInfo devInfo;
		boolean isExist;

		public updateLanListView(DevInfo devInfo, boolean isExist) {
			this.devInfo = devInfo;
			this.isExist = isExist;
		}

		@Override
		public void run() {
			if (devList == null) {
				devList = new ArrayList<DevInfo>(); // 定义数据源
			}
			if (!isExist) {

				devList.add(devInfo);
			}
			ons.getLanSysDevInfo(devInfo.getHkid(), devInfo.getDevid());
			// For a non-empty list the sort is in place and the same list comes back;
			// updateAlarmState then hands it to the adapter again.
			devList = SortByOnlineState(devList);
			Log.e(TAG, "updateLanListView:updateAlarmState");
			updateAlarmState(devInfo);
		}

	}

	/**
	 * Every row gets a single red delete item 80 dp wide; index 0 in the menu click handler is
	 * that item.
	 */
	private void initSwipeList() {
		// step 1. create a MenuCreator
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color
						.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(DensityUtil.dip2px(DevListActivity.this,
						80));
				// set item title
				deleteItem.setTitle(R.string.device_delete);
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		devLv.setMenuCreator(creator);
		devLv.setPullRefreshEnable(true);
		devLv.setXListViewListener(this);

		// step 2. listener item click event
		devLv.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// delete
					devInfo = devList.get(position);
					showDeleteDialog();
					break;
				}
			}
		});

		devLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Item positions here are one ahead of devList indices, so position 1 maps to the
				// first device.
				devInfo = devList.get(position - 1);
				System.out.println(devInfo.getDevid() + "." + devInfo.getHkid());
				inputDialog = xToastEditDialog
						.createDialog(DevListActivity.this,
								R.string.video_update_pwd_tip,
								new onInputPwdOnClickListener());

				// Only status 1 counts as online. WAN entries stored with status -1 are treated as
				// offline here.
				if (devInfo.getStatus() != 1) {
					// 设备离线
					xToast.makeText(DevListActivity.this,
							R.string.device_isoffline).show();
				} else {
					// When not logged in the video plays without any password check. When logged
					// in, a device missing from the store asks for a password and adds it (addCode
					// 1, answered by a type 119 reply). A stored device plays at once when it has
					// no WAN password or its stored local and WAN passwords pass checkAccPwd;
					// otherwise the password dialog opens with isGosetting false, so a correct
					// entry plays video.
					if (!Global.isLogin) {
						playVideo(devInfo);
					} else {
						if (!device.isExist(devInfo.getDevid())) {
							addCode = 1;
							inputDialog = xToastEditDialog
									.createDialog(
											DevListActivity.this,
											R.string.video_update_pwd_input,
											new onAddInputPwdOnClickListener());
							inputDialog.show();
						} else {
							inputDialog = xToastEditDialog.createDialog(
									DevListActivity.this,
									R.string.video_update_pwd_tip,
									new onInputPwdOnClickListener());
							if (devInfo.getWanPassword() != null) {
								System.out.println(device
										.GetPassword(devInfo.getDevid()+"..<<<<"+device
												.GetWanPassword(devInfo.getDevid())));
								if (checkAccPwd(device.GetPassword(devInfo.getDevid()),
										device.GetWanPassword(devInfo
												.getDevid()))) {
									playVideo(devInfo);

								} else {
									
									isGosetting=false;
									inputDialog.show();
								}
							} else {
								playVideo(devInfo);
							}
						}
					}

				}

			}

		});
	}

	public void showDeleteDialog() {
		deleteDialog.show();
	}

	/**
	 * Parses the reply to query 202 as ";"-separated "key=value" pairs. It returns true only if
	 * there are at least two pairs and "size" is not "0". For example, "size=0;free=0" gives
	 * false, and "size=1024;free=512" gives true. A single pair gives false, and a null reply, a
	 * pair without "=" or a missing size key throws, is caught and gives false.
	 */
	private boolean getTFInfo(String devid) {
		boolean result = false;
		try {
			String s = ons.getLanSysInfo(202, devid);
			String data[] = s.split(";");
			Map<String, Object> sdcardData = new HashMap<String, Object>();
			if (data.length > 1) {
				for (int i = 0; i < data.length; i++) {
					sdcardData.put(data[i].substring(0, data[i].indexOf("=")),
							data[i].substring(data[i].indexOf("=") + 1,
									data[i].length()));
				}
				if (sdcardData.get("size").toString().equals("0")) {
				}else{
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private Device device;
	private ArrayList<DevInfo> userDevInfoList;

	/**
	 * A new Device store is opened on each call. Its list is copied into a new devList, so entries
	 * added by LAN discovery are dropped until they are reported again. The status poll is
	 * scheduled 2000 ms after the list is rebuilt.
	 */
	private void getDevice() {
		
		initOns();
		device = new Device(this);
		userDevInfoList = device.GetDevList();
		devList = new ArrayList<DevInfo>(); // 定义数据源
		for (DevInfo devInfo : userDevInfoList) {
			devList.add(devInfo);
		}
		Log.e(TAG, userDevInfoList.size()+"..");
		createList();
		refreshHandler.sendEmptyMessageDelayed(0, 2000);
	}
	/**
	 * Sends every listed id in one string with the count. Two devices A and B give
	 * "devid0=A;devid1=B;" with count 2.
	 */
	private void getDeviceState(){
		if (devList != null) {
			 StringBuffer sb = new StringBuffer();
			for (int i = 0; i < devList.size(); i++) {
				sb.append("devid"+i+"="+devList.get(i).getDevid()+";");
			}
			
			 Log.e(TAG, sb.toString());
			 ons.getDevStatusEx(sb.toString(),devList.size());
		 }
	}
	private ArrayList<DevInfo> devList;

	/**
	 * SortByOnlineState turns an empty list into null, so devList is null when nothing is stored;
	 * updateLanListView and getDeviceState check for that. The adapter is built once and later
	 * only gets the new list and a change notice.
	 */
	private void createList() {
		try {
			if (devList == null) {
				devList = new ArrayList<DevInfo>(); // 定义数据源
			}
			devList = SortByOnlineState(devList);
			if (adapter == null) {
				adapter = new xDeviceListAdapter(DevListActivity.this, devList,

				new DeleteBtnOnlick(), new AlarmBtnOnlick(),new PlaybackBtnOnlick(),new SettingBtnOnlick());
				devLv.setAdapter(adapter);
			} else {
				adapter.DataSource = devList;
				adapter.notifyDataSetChanged();
			}

			ons.refreshLanEX();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int devCount = 0;

	/**
	 * Only the entry whose id matches is changed, but the net type and status tested are the
	 * argument's. For a LAN device, a query 213 value containing "1" or "0" sets alarm 1, one
	 * containing "2" sets alarm 2, and both mark it online. "12" counts as alarm 1 because that
	 * test comes first. Any other value marks it offline and retries in 1000 ms through message 1
	 * until a value arrives or onPause clears the queue. For WAN, status -1 is skipped; otherwise
	 * "1" or "0" gives alarm 1, anything else alarm 2, and the entry is marked online.
	 */
	private void updateAlarmState(DevInfo devInfo ) {

		for (DevInfo d : devList) {
			if ( devInfo.getDevid().equals(d
					.getDevid())) {

				String value = ons.getLanSysInfo(213, devInfo.getDevid());

				System.out.println(devInfo.getDevid()+">>>alarm:"+value+",nettype="+devInfo.getNetType());
				boolean s = value.contains("1") || value.contains("0");
				if (devInfo.getNetType() != 1) {
					if (s) {
						d.setAlarm(1);
						d.setStatus(1);
					}else{
						if(value.contains("2")){
							d.setAlarm(2);
							d.setStatus(1);
						}else{
							ons.getLanSysDevInfo(devInfo.getHkid(),
									devInfo.getDevid());
							Message msg = new Message();
							msg.obj = devInfo;
							msg.what = 1;
							refreshHandler.sendMessageDelayed(msg, 1000);
							d.setStatus(0);
						}
					}
				} else {
					if (devInfo.getStatus() != -1) {
						if (s) {
							d.setAlarm(1);
						}else{
							d.setAlarm(2);
						}
						d.setStatus(1);
					}
				}
			}
		}
		adapter.DataSource = devList;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Closes the popup first; the scanner's result returns under ADD_CODE and reloads the list.
	 */
	public void goScanQr(View v) {
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(DevListActivity.this, CaptureActivity.class);
		startActivityForResult(intent, ADD_CODE);
	}

	public void hideAdd(View v) {
		popWind.dismiss();
	}

	public void goAdd(View v) {
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(DevListActivity.this, DeviceAddActivity.class);
		startActivityForResult(intent, ADD_CODE);
	}

	public void goLan(View v) {
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(DevListActivity.this,
				LanDevListActivity.class);
		startActivityForResult(intent, ADD_CODE);
	}

	/**
	 * Started without a result request, so returning from it does not reload the list.
	 */
	public void goVoiceWifi(View v) {
		popWind.dismiss();
		Intent intent = new Intent();
		intent.setClass(this,QuickSettingWifiNew.class);
		startActivity(intent);
	}

	public static final int SETTING_CODE = 2;

	public static final int REBOOT_CODE = 3;

	private Dialog addDialog;

	@Override
	public void onRefresh() {
		startRefresh(null);
	}

	/**
	 * Pending polls are removed before getDevice schedules its own 2000 ms poll, so only one poll
	 * stays queued. The icon is swapped for a progress bar, and 2000 ms later the time is stored
	 * as "MM-dd HH:mm", for example "03-07 14:05", and the refresh ends.
	 */
	public void startRefresh(View v) {
		if(!isRefresh){
			refreshHandler.removeCallbacksAndMessages(null);
			isRefresh = true;
			findViewById(R.id.refresh_img).setVisibility(View.GONE);
			findViewById(R.id.refresh_pb).setVisibility(View.VISIBLE);
			getDevice();
			refreshHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
					RefreshTime.setRefreshTime(
							getApplicationContext(), df.format(new Date()));
					stopRefresh();
				}
			}, 2000);
		}
		
	}

	/**
	 * Clears the flag so the next pull or button press can start a refresh, and shows the stored
	 * refresh time in the list header.
	 */
	private void stopRefresh() {
		isRefresh = false;
		findViewById(R.id.refresh_img).setVisibility(View.VISIBLE);
		findViewById(R.id.refresh_pb).setVisibility(View.GONE);
		devLv.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		devLv.stopRefresh();

	}

	@Override
	public void onLoadMore() {

	}

	public void goAdddev(View v) {
	}

	/**
	 * The result comes back under SETTING_CODE and reloads the list when it carries data.
	 */
	private void goSetting(DevInfo devInfo) {
		Intent i = new Intent();
		i.setClass(DevListActivity.this, SettingActivity.class);
		System.out.println("goSetting:" + devInfo.getName());
		Bundle mBundle = new Bundle();
		mBundle.putStringArray("dev", CacheCallbackFunForGetItem);
		mBundle.putSerializable("devInfo", devInfo);
		i.putExtras(mBundle);
		startActivityForResult(i, DevListActivity.SETTING_CODE);
	}

	private void goPlayback(DevInfo devInfo) {
		Intent i = new Intent();
		i.setClass(DevListActivity.this, TFFileListActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		i.putExtras(mBundle);
		startActivity(i);
	}

	/**
	 * Passes the entry and the current callId, so VideoActivity works with the call that playVideo
	 * started.
	 */
	private void goVideo() {
		Intent i = new Intent();
		i.setClass(DevListActivity.this, VideoActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		mBundle.putString("callid", callId);
		i.putExtras(mBundle);
		startActivity(i);
	}

	/**
	 * Results without data are ignored for every request code. Code 8 marks each entry with
	 * devInfo's id offline and reruns updateLanListView for it as an existing entry, which
	 * re-reads its alarm state.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (data != null) {
			System.out.println(requestCode + "................");
			switch (requestCode) {
			case ADD_CODE:
				getDevice();
				break;
			case SETTING_CODE:
				getDevice();
				break;
			case 8:
				if (devInfo != null) {
					
					intent = null;
					for (DevInfo d : devList) {

						if ( d.getDevid().equals(devInfo
								.getDevid())) {
							d.setStatus(0);
						}
					}
					refreshHandler.post(new updateLanListView(devInfo,true));
				}
				break;
			}
		}
	}

	/**
	 * Device ids of three characters or fewer are ignored. A new id is appended to the list. A
	 * known id gets its LAN fields overwritten and is forced to LAN, offline, until the alarm
	 * query confirms it online. A reply from the service's own thread is handed on to the UI
	 * thread, where devList is walked and changed.
	 */
	@Override
	public void OnCallbackFunForLanDate(final String devid, String devType,
			int hkid, int channal, int stats, String audioType) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OnCallbackFunForLanDate(devid, devType, hkid, channal, stats, audioType);
				}
			});
			return;
		}

		if (devid.length() > 3) {
			final DevInfo d = new DevInfo();
			d.setHkid(hkid);
			d.setDevid(devid);
			d.setVideotype(devType);
			d.setAudioType(audioType);
			d.setNetType(0);
			d.setStatus(0);

			// With no stored devices the duplicate checks are skipped and the reply is queued to
			// be appended.
			if (userDevInfoList.size() == 0) {
				refreshHandler.post(new updateLanListView(d, false));

			} else {
				// An id found in either the stored list or the displayed list counts as known.
				boolean exist = false;
				for (DevInfo devInfo : userDevInfoList) {

					for (int i = 0; i < userDevInfoList.size(); i++) {
						if (d.getDevid().equals(devInfo
								.getDevid())) {
							exist = true;
							break;
						}
					}
				}
				for (DevInfo devInfo : devList) {

					for (int i = 0; i < devList.size(); i++) {
						if (d.getDevid().equals(devInfo
								.getDevid())) {
							exist = true;
							break;
						}
					}
				}

					if (!exist) {
						refreshHandler.post(new updateLanListView(d, false));
						
					} else {
						// The queued runnable gets the new object with isExist true, so it only
						// queries, re-sorts and re-reads the alarm state without appending.
						for (DevInfo devInfo : devList) {
							if ( devInfo.getDevid().equals(d
									.getDevid())) {
								devInfo.setHkid(d.getHkid());
								devInfo.setVideotype(d.getVideotype());
								devInfo.setAudioType(d.getAudioType());
								devInfo.setStatus(0);
								devInfo.setNetType(0);
								refreshHandler.post(new updateLanListView(d, true));
							}
						}
					}
			}
		}
	}

	/**
	 * True when devid equals the id of any entry in devList.
	 */
	private boolean isExist(String devid) {
		for (DevInfo devInfo : devList) {
			if (devid.equals(devInfo.getDevid())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sorts in place with TerminalGroupComparator and returns the same list. A null or empty input
	 * returns null, so callers that assign the result turn an empty list into null.
	 */
	public ArrayList<DevInfo> SortByOnlineState(ArrayList<DevInfo> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		Collections.sort(list, new TerminalGroupComparator());
		return list;
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] recvData, int ItemEx) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String sCallId,
			byte[] pDataBuf, int DataLen, int iFrameType, int encodeType,
			int frameID, int time) {
	}

	/**
	 * Callbacks may come from the service's own thread, so every UI change here is posted with
	 * runOnUiThread. Type 0 registers the WAN service. Type 105 with result 4 ends the call wait
	 * with a failure toast. Type 106 with result 0 shows a failure toast. Type 113 with result 1
	 * requests the WAN list, and with result 0 dismisses waitDiolag and shows the delete failure
	 * toast.
	 */
	@Override
	public void OnCallbackFunForComData(int Type, int Result, int DataLen,
			String Data) {
		Log.e("OnCallbackFunForComData", Type+"..."+Result);
		if (Type ==0) {
			ons.doRegWanService();
		}

		if (Type == 105) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (Result) {
					case 4:
						callDialog.dismiss();
						xToast.makeText(DevListActivity.this,
								R.string.video_fail).show();
						break;
					default:
						break;
					}
				}
			});
		}

		if (Type == 106) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (Result) {
					case 0:
						xToast.makeText(DevListActivity.this,
								R.string.video_fail).show();
						break;
					default:
						break;
					}
				}
			});
		}

		// 删除设备
		if (Type == 113) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (Result) {
					case 1:
						ons.getWanListItemEX();
						break;
					case 0:
						waitDiolag.dismiss();
						xToast.makeText(DevListActivity.this,
								R.string.device_delelte_fail).show();
						break;
					}
				}
			});
		}
		// Type 119 has two meanings: while addInputPwd is set it answers the add login, otherwise
		// it is a device status reply.
		if (Type == 119) {
			System.out.println((addInputPwd != null) + "...");
			if (addInputPwd != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addDialog.dismiss();
					}
				});
				// The WAN password is the value after "=" in the second ";"-separated field. The
				// device is inserted into the store before the typed password is checked, so it
				// stays stored even after a wrong entry and later taps take the stored-device
				// path.
				String[] recvdata = Data.split(";");
				String pwd = recvdata[1].split("=")[1];
				devInfo.setName(devInfo.getDevid());
				devInfo.setWanPassword(pwd);
				device.insert(devInfo);
				// A match plays video for addCode 1 or opens settings for addCode 2. A mismatch
				// reopens the add dialog, so a new entry sets addInputPwd again and waits for
				// another reply.
				if (checkAccPwd(addInputPwd,
						pwd)) {
					switch (addCode) {
					case 1:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								playVideo();
							}
						});
						break;
					case 2:
						goSetting(devInfo);
						break;
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							inputDialog = xToastEditDialog
									.createDialog(
											DevListActivity.this,
											R.string.video_update_pwd_tip,
											new onAddInputPwdOnClickListener());
							inputDialog.show();
						}
					});
				}
				addInputPwd = null;
				addCode = 0;
			} else {
				
				// Reply with no pending add: five "key=value" fields in order: device id, WAN
				// password, state, video type, audio type. State 0 is stored as status -1, which
				// updateAlarmState then skips. Malformed data throws and is silently dropped.
				// devList is walked and changed on the UI thread only.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// 刷新设置状态
							String[] info = Data.split(";");
							String devId = info[0].split("=")[1];
							String wanPwd = info[1].split("=")[1];
							int state = Integer.valueOf(info[2].split("=")[1]);
							String devType = info[3].split("=")[1];
							String  audioType= info[4].split("=")[1];
					
							device.updateWanPwd(devId,wanPwd);
							for (DevInfo devInfo : devList) {
								if ( devInfo.getDevid()
										.equals(devId)) {
									// This return leaves the whole reply, not just the loop, so an
									// entry that is already online is not overwritten.
									if (devInfo.getStatus()==1) {
										return;
									}
									devInfo.setNetType(1);
									devInfo.setStatus((state==0)?-1:1);
									devInfo.setVideotype(devType);
									devInfo.setAudioType(audioType);
									devInfo.setWanPassword(wanPwd);
									ons.getWanSysDevInfo(devId,0);
									ons.getWanSysDevInfo(devId,108);
									Message msg = new Message();
									msg.obj = devInfo;
									msg.what = 1;
									refreshHandler.sendMessageDelayed(msg, 1000);
									break;
								}
							}
							if(devList.size()==devCount){
								devCount = 0;
								Log.e(TAG, "119:updateAlarmState");
							}
					
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}




	/**
	 * The view's tag holds the row's devList index as a string. Offline devices and devices whose
	 * query 202 reports no card get a message dialog; others open the playback file list.
	 */
	class PlaybackBtnOnlick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int index = Integer.parseInt(v.getTag().toString());
			System.out.println("index=" + index);
			DevInfo devInfo = devList.get(index);
			if (devInfo.getStatus() != 1) {
				// 设备离线
				 xToastDialog.createDialog(DevListActivity.this, 0, R.string.device_isoffline,
				 null).show();
			}else{
				if (!getTFInfo(devList.get(index).getDevid())) {
					 xToastDialog.createDialog(DevListActivity.this, 0, R.string.setting_tfinfo_noexist,
							 null).show();
				}else{
					goPlayback(devInfo);
				}
			}
		}
	}
	/**
	 * Only status 0 blocks this button, so WAN entries with status -1 can still be toggled. The
	 * stored alarm flips between 1 and 2. For example, alarm 1 sends 2 and shows the
	 * device_tool_armin icon; any other value sends 1. The new value goes out by the WAN or LAN
	 * call that matches the net type.
	 */
	class AlarmBtnOnlick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ImageView iv = (ImageView) v.findViewById(R.id.img_tool_armin);
			TextView tv = (TextView) v.findViewById(R.id.tv_tool_armin);
			int index = Integer.parseInt(v.getTag().toString());
			DevInfo devInfo = devList.get(index);
			if (devInfo.getStatus() == 0) {
				// 设备离线
				 xToastDialog.createDialog(DevListActivity.this, 0, R.string.device_isoffline,
				 null).show();
			} else {
				int value = 1;

				ons.getLanSysInfo(213, devInfo.getDevid());

				if (devInfo.getAlarm() == 1) {
					 value = 2;
					iv.setBackgroundResource(R.drawable.device_tool_armin);
					tv.setText(R.string.device_tool_armin);
				} else  {
					iv.setBackgroundResource(R.drawable.device_tool_disarming);
					tv.setText(R.string.device_tool_unarmin);
				}
				devList.get(index).setAlarm(value);
				if (devInfo.getNetType()==1) {
					ons.setWanAlam(devInfo.getDevid() ,value);
				}else{
					ons.setLanAlam(devInfo.getDevid(),devInfo.getHkid(),value);
				}
			}

		}
	}

	/**
	 * Follows the same checks as a row tap, but a device missing from the store is added with
	 * addCode 2, and a failed stored-password check sets isGosetting so a correct entry opens
	 * settings.
	 */
	class SettingBtnOnlick implements View.OnClickListener {

		public void onClick(View v) {
			// 跳转详情
			int index = Integer.parseInt(v.getTag().toString());
			System.out.println("index=" + index);
			devInfo = devList.get(index);

			if (devInfo.getStatus() != 1) {
				// 设备离线
				 xToastDialog.createDialog(DevListActivity.this, 0, R.string.device_isoffline,
				 null).show();
			} else {
				if (!Global.isLogin) {
					goSetting(devInfo);

				} else {
					if (!device.isExist(devInfo.getDevid())) {
						addCode = 2;
						inputDialog = xToastEditDialog.createDialog(
								DevListActivity.this,
								R.string.video_update_pwd_input,
								new onAddInputPwdOnClickListener());
						inputDialog.show();
					} else {
						inputDialog = xToastEditDialog.createDialog(
								DevListActivity.this,
								R.string.video_update_pwd_tip,
								new onInputPwdOnClickListener());
						if (devInfo.getWanPassword() != null) {
							if (checkAccPwd(device.GetPassword(devInfo.getDevid()),
									device.GetWanPassword(devInfo.getDevid()))) {
								goSetting(devInfo);

							} else {
								isGosetting = true;
								inputDialog.show();
							}
						} else {
							goSetting(devInfo);
						}
					}
				}
			}
		}
	}

	/**
	 * Sets devInfo so that the delete confirmation removes this row's device.
	 */
	class DeleteBtnOnlick implements View.OnClickListener {

		public void onClick(View v) {
			int index = Integer.parseInt(v.getTag().toString());
			System.out.println("index=" + index);

			devInfo = devList.get(index);
			deleteDialog.show();
		}
	}

	/**
	 * Compares the typed text with the stored WAN password. On a match it opens settings or plays
	 * video according to isGosetting, then stores the typed text as the local password so the next
	 * stored-pair check passes. On a mismatch the same dialog is shown again.
	 */
	class onInputPwdOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			inputDialog.dismiss();
			EditText oldPwdEt = (EditText) inputDialog
					.findViewById(R.id.msg_edit);
			if (checkAccPwd(oldPwdEt.getText().toString(),
					device.GetWanPassword(devInfo.getDevid()))) {
				if (isGosetting) {
					goSetting(devInfo);
				} else {
					playVideo();
				}
				
				device.updatePwd(devInfo.getDevid(), oldPwdEt.getText()
						.toString());
			} else {
				inputDialog.show();
			}
		}
	}

	class onAddInputPwdOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			addDialog.show();

			inputDialog.dismiss();
			EditText pwdEt = (EditText) inputDialog.findViewById(R.id.msg_edit);
			addInputPwd = pwdEt.getText().toString();
			System.out.println("add device " + devInfo.getDevid());
			devInfo.setPassword(addInputPwd);
			// Logs in only when the device state is -1. The reply arrives as type 119. The 10 s
			// timeout dismisses addDialog and ends the add if no reply comes.
			if (ons.getState(devInfo.getDevid()) == -1) {
				ons.login(Global.user, Global.password,
						SharedPreferencesMaganger.getHost(DevListActivity.this));
			}
			timeoutHandler.sendEmptyMessageDelayed(0, 10000);
		}
	}

	private String addInputPwd;

	/**
	 * Only a return of 1 from doCheckAccessPwd counts as a match; any other value is a mismatch.
	 */
	private boolean checkAccPwd(String localPwd, String wanPwd) {
		return ons.doCheckAccessPwd(localPwd,wanPwd) == 1;
	}

	/**
	 * Only the first frame after playVideo reset isPlayVideo dismisses callDialog and opens
	 * VideoActivity; later frames of the call do nothing here.
	 */
	@Override
	public void OnCallbackFunForDataServer(String pCliendID, ByteBuffer pDataBuf,int DataLen, int iFrameType, int encodeType,
                                           int frameID) {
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

	/**
	 * Restarts the call for the current devInfo on the UI thread. If devInfo is null, playVideo
	 * only registers and shows the call dialog.
	 */
	@Override
	public void OnCallbackFunForRegionMonServer(int UserId) {
		runOnUiThread(new Runnable() {
			public void run() {
				playVideo();

			}
		});
	}

	@Override
	public void OnCallbackFunForIPRateData(String IPName) {

	}
}
