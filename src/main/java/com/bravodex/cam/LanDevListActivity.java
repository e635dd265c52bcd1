/*
 * Starts a LAN search through the OnlineService singleton and lists each camera id it reports,
 * once. The activity registers itself as the SDK callback before calling refreshLanEX, so that
 * search replies reach it. Only OnCallbackFunForLanDate acts; the other callbacks do nothing here.
 * A tap stores a DevInfo whose name is its id and which has no password, then returns RESULT_OK
 * through DeviceAddActivity.added.
 */
package com.bravodex.cam;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltatro.bean.DevInfo;
import com.daltatro.db.Device;

import java.nio.ByteBuffer;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/** Lists the cameras that the LAN search finds; tapping one stores it. */
public class LanDevListActivity extends ListActivity implements IVideoDataCallBack {
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(adapter);
		OnlineService ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		ons.refreshLanEX();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		DevInfo devInfo = new DevInfo();
		devInfo.setDevid(adapter.getItem(position));
		devInfo.setName(devInfo.getDevid());
		new Device(this).insert(devInfo);
		DeviceAddActivity.added(this);
	}

	/** Search replies come from the SDK's thread; a camera is listed once. */
	@Override
	public void OnCallbackFunForLanDate(final String devid, String devType, int hkid, int channal,
			int stats, String audioType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// getPosition returns -1 for an id not yet in the adapter. The check and the add
				// both run on the UI thread, so two replies for one camera add one row.
				if (adapter.getPosition(devid) < 0) {
					adapter.add(devid);
				}
			}
		});
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] recvData, int ItemEx) {
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String sCallId, byte[] pDataBuf, int DataLen,
			int iFrameType, int encodeType, int frameID, int time) {
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result, int DataLen, String Data) {
	}

	@Override
	public void OnCallbackFunForDataServer(String pCliendID, ByteBuffer pDataBuf, int DataLen,
			int iFrameType, int encodeType, int frameID) {
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int UserId) {
	}

	@Override
	public void OnCallbackFunForIPRateData(String IPName) {
	}
}
