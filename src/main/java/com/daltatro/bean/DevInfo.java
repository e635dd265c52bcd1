/*
 * Holds one camera's fields as plain getters and setters with no checks, so every field starts
 * null or 0 until it is set. Instances travel between screens as the Serializable "devInfo" extra,
 * and the lists and the video screen branch on status, netType and alarm.
 */
package com.daltatro.bean;

import java.io.Serializable;

/**
 * One camera as the lists show it. Status 1 is online; net type 1 is reached over WAN, 0 over
 * LAN through hkid. Alarm 1 is armed, 2 disarmed.
 */
public class DevInfo implements Serializable {
	/**
	 * Fixed, so that a serialized instance is not rejected for a computed id that differs between
	 * builds.
	 */
	private static final long serialVersionUID = 1L;

	private String devid;
	private String name;
	private String password;
	private String wanPassword;
	private String userName;
	private String videotype;
	private String audioType;
	private int status;
	private int hkid;
	/**
	 * VideoActivity closes the call with closeWanVideo when this is 1, and with closeLanVideo
	 * otherwise, 0 included.
	 */
	private int netType;
	/**
	 * Left at 0, a device counts as not armed in the list row, the same as 2.
	 */
	private int alarm;
	private int callType;
	private int channel;

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getWanPassword() {
		return wanPassword;
	}

	public void setWanPassword(String wanPassword) {
		this.wanPassword = wanPassword;
	}

	public String getUserName() {
		return userName;
	}

	public String getVideotype() {
		return videotype;
	}

	public void setVideotype(String videotype) {
		this.videotype = videotype;
	}

	public String getAudioType() {
		return audioType;
	}

	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getHkid() {
		return hkid;
	}

	public void setHkid(int hkid) {
		this.hkid = hkid;
	}

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public int getAlarm() {
		return alarm;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}
