/*
 * Stand-in for the camera SDK's callback interface (x1.Studio.Core), which can't be had here:
 * the seven callbacks through which OnlineService (also a stand-in) replies.
 */
package x1.Studio.Core;

import java.nio.ByteBuffer;

public interface IVideoDataCallBack {
	/** A LAN search reply, or a page entry of a LAN SD-card listing (devid "304"). */
	void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats,
			String audioType);

	/** One item of the account's device list, in the given slot; the last has slot 0. */
	void OnCallbackFunForGetItem(byte[] recvData, int ItemEx);

	void OnCallbackFunForUnDecodeDataServer(String sCallId, byte[] pDataBuf, int DataLen,
			int iFrameType, int encodeType, int frameID, int time);

	/** A server or device reply: its type, result and text. */
	void OnCallbackFunForComData(int Type, int Result, int DataLen, String Data);

	/** A frame of an open call. */
	void OnCallbackFunForDataServer(String pCliendID, ByteBuffer pDataBuf, int DataLen,
			int iFrameType, int encodeType, int frameID);

	void OnCallbackFunForRegionMonServer(int UserId);

	void OnCallbackFunForIPRateData(String IPName);
}
