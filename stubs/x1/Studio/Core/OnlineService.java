/*
 * Stand-in for the camera maker's SDK (x1.Studio.Core.OnlineService), native code that talks to
 * cameras and the maker's server and can't be had here. It serves the cameras of a plain camera
 * file, stubs/cameras.txt or the file that system property stubs.cameras names (its first line
 * gives the format). Its answers follow the cameras' state, which its calls change. Replies go to
 * the callback set last, from the stand-in's own thread, never inside the call. No video is
 * encoded: an open call sends placeholder frames.
 */
package x1.Studio.Core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class OnlineService {
	private static final int FRAME_SIZE = 1024;
	private static OnlineService instance;

	public static synchronized OnlineService getInstance() {
		if (instance == null) {
			instance = new OnlineService();
		}
		return instance;
	}

	/** One camera: its fields from the camera file, and its recordings, name to size. */
	private static class Cam {
		final Map<String, String> fields = new HashMap<>();
		final Map<String, String> files = new LinkedHashMap<>();

		String get(String key) {
			return fields.getOrDefault(key, "");
		}

		boolean is(String key) {
			return get(key).equals("1");
		}

		long num(String key) {
			return get(key).isEmpty() ? 0 : Long.parseLong(get(key));
		}
	}

	private final List<Cam> cams = new ArrayList<>();
	private final Map<String, String> accessPwd = new HashMap<>();
	private final Map<String, ScheduledFuture<?>> calls = new HashMap<>();
	private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "OnlineService");
		t.setDaemon(true);
		return t;
	});
	private volatile IVideoDataCallBack callBack;
	private String adding;
	private int callCount;

	private OnlineService() {
		String path = System.getProperty("stubs.cameras", "stubs/cameras.txt");
		try {
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				Cam cam = new Cam();
				for (String field : line.trim().split(";")) {
					int eq = field.indexOf('=');
					if (eq > 0) {
						cam.fields.put(field.substring(0, eq).trim(), field.substring(eq + 1).trim());
					}
				}
				for (String file : cam.get("files").split(",")) {
					int colon = file.lastIndexOf(':');
					if (colon > 0) {
						cam.files.put(file.substring(0, colon), file.substring(colon + 1));
					}
				}
				cams.add(cam);
			}
		} catch (IOException e) {
			System.err.println("OnlineService stand-in: no camera file " + path + ": " + e);
		}
	}

	private Cam find(String devid) {
		for (Cam cam : cams) {
			if (cam.get("devid").equals(devid)) {
				return cam;
			}
		}
		return null;
	}

	/** The camera, when it answers on the LAN. */
	private Cam lan(String devid) {
		Cam cam = find(devid);
		return cam != null && cam.is("lan") ? cam : null;
	}

	private Cam lan(int hkid) {
		for (Cam cam : cams) {
			if (cam.is("lan") && cam.num("hkid") == hkid) {
				return cam;
			}
		}
		return null;
	}

	/** The camera, when it is reachable over WAN. */
	private Cam wan(String devid) {
		Cam cam = find(devid);
		return cam != null && cam.is("online") ? cam : null;
	}

	private void post(Consumer<IVideoDataCallBack> reply) {
		thread.execute(() -> deliver(reply));
	}

	private void deliver(Consumer<IVideoDataCallBack> reply) {
		IVideoDataCallBack cb = callBack;
		if (cb != null) {
			try {
				reply.accept(cb);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public void setCallBackData(IVideoDataCallBack callBack) {
		this.callBack = callBack;
	}

	public void regionVideoDataServer() {
	}

	public void regionAudioDataServer() {
	}

	public void doRegWanService() {
	}

	public void setLibType(int type) {
	}

	public void getLanSysDevInfo(int hkid, String devid) {
	}

	public void getWanSysDevInfo(String devid, int type) {
	}

	/** Each LAN camera answers the search. */
	public synchronized void refreshLanEX() {
		for (Cam cam : cams) {
			if (cam.is("lan")) {
				String devid = cam.get("devid"), type = cam.get("type"), audio = cam.get("audio");
				int hkid = (int) cam.num("hkid");
				post(cb -> cb.OnCallbackFunForLanDate(devid, type, hkid, 1, 1, audio));
			}
		}
	}

	/** 213: the alarm (1 armed, 2 disarmed); 202: the SD card's size and free space. */
	public synchronized String getLanSysInfo(int type, String devid) {
		Cam cam = find(devid);
		if (cam == null || !(cam.is("lan") || cam.is("online"))) {
			return "";
		}
		if (type == 213) {
			return cam.get("alarm");
		}
		if (type == 202) {
			long used = 0;
			for (String size : cam.files.values()) {
				used += Long.parseLong(size);
			}
			return "size=" + cam.num("sd") + ";free=" + (cam.num("sd") - used);
		}
		return "";
	}

	/** devids is "devid0=A;devid1=B;": each known camera's state comes as a type 119 reply. */
	public synchronized void getDevStatusEx(String devids, int count) {
		for (String pair : devids.split(";")) {
			Cam cam = find(pair.substring(pair.indexOf('=') + 1));
			if (cam != null) {
				replyState(cam);
			}
		}
	}

	private void replyState(Cam cam) {
		String data = "devid=" + cam.get("devid") + ";pwd=" + cam.get("pwd") + ";state="
				+ (cam.is("online") ? 1 : 0) + ";type=" + cam.get("type") + ";audio="
				+ cam.get("audio");
		post(cb -> cb.OnCallbackFunForComData(119, 1, data.length(), data));
	}

	/** Answers with the state of the camera that getState last found without access. */
	public synchronized void login(String user, String password, String host) {
		Cam cam = adding == null ? null : find(adding);
		if (cam != null) {
			replyState(cam);
		}
	}

	/** -1 until setAccessPswd gave the camera's password, else 1. */
	public synchronized int getState(String devid) {
		Cam cam = find(devid);
		if (cam != null && cam.get("pwd").equals(accessPwd.get(devid))) {
			return 1;
		}
		adding = devid;
		return -1;
	}

	/** The account's cameras, one item a slot, counting down so that the last is slot 0. */
	public synchronized void getWanListItemEX() {
		List<String> items = new ArrayList<>();
		for (Cam cam : cams) {
			if (cam.is("wan")) {
				items.add("devid%equal%" + cam.get("devid") + "%comma%alias%equal%" + cam.get("name")
						+ "%comma%status%equal%" + (cam.is("online") ? 1 : 0) + "%comma%pwd%equal%"
						+ cam.get("pwd") + "%comma%DevFlag%equal%" + cam.get("type")
						+ "%comma%audio%equal%" + cam.get("audio"));
			}
		}
		if (items.isEmpty()) {
			post(cb -> cb.OnCallbackFunForGetItem(null, 0));
		}
		for (int i = 0; i < items.size(); i++) {
			byte[] item = items.get(i).getBytes(StandardCharsets.UTF_8);
			int slot = items.size() - 1 - i;
			post(cb -> cb.OnCallbackFunForGetItem(item, slot));
		}
	}

	/** Takes the camera off the account (type 113 follows); -1 when it isn't on it. */
	public synchronized int doWanDeleteDev(String devid) {
		Cam cam = find(devid);
		if (cam == null || !cam.is("wan")) {
			return -1;
		}
		cam.fields.put("wan", "0");
		post(cb -> cb.OnCallbackFunForComData(113, 1, 0, ""));
		return 0;
	}

	public synchronized void setLanAlam(String devid, int hkid, int value) {
		setAlarm(lan(devid), value);
	}

	public synchronized void setWanAlam(String devid, int value) {
		setAlarm(wan(devid), value);
	}

	private void setAlarm(Cam cam, int value) {
		if (cam != null) {
			cam.fields.put("alarm", String.valueOf(value));
		}
	}

	public int doCheckAccessPwd(String localPwd, String wanPwd) {
		return Objects.equals(localPwd, wanPwd) ? 1 : 0;
	}

	/** The access password that later calls to the camera give. */
	public synchronized void setAccessPswd(String devid, String pwd) {
		accessPwd.put(devid, pwd);
	}

	public synchronized String callLanVideo(String devid, int hkid, String videoType, int channel,
			int stream, String audioType) {
		return call(lan(devid), null, false);
	}

	public synchronized String callWanVideo(String devid, String videoType, int channel,
			int stream, String audioType) {
		return call(wan(devid), null, true);
	}

	public synchronized String callLanSdData(String devid, int hkid, String fileName, int channel) {
		return call(lan(devid), fileName, false);
	}

	public synchronized String callWanSdData(String devid, int hkid, String fileName, int channel) {
		return call(wan(devid), fileName, true);
	}

	/**
	 * null when the camera can't be reached that way. Over WAN a camera whose password was not
	 * given answers 105/3 (on the LAN the app checks it itself), a missing recording 106/0; else
	 * frames follow until the call is closed.
	 */
	private String call(Cam cam, String fileName, boolean wan) {
		if (cam == null) {
			return null;
		}
		String callId = "call" + (++callCount);
		String pwd = cam.get("pwd");
		if (wan && !pwd.isEmpty() && !pwd.equals(accessPwd.get(cam.get("devid")))) {
			post(cb -> cb.OnCallbackFunForComData(105, 3, 0, ""));
		} else if (fileName != null && !cam.files.containsKey(fileName)) {
			post(cb -> cb.OnCallbackFunForComData(106, 0, 0, ""));
		} else {
			int[] frame = { 0 };
			calls.put(callId, thread.scheduleWithFixedDelay(() -> deliver(cb -> cb
					.OnCallbackFunForDataServer(callId, ByteBuffer.allocate(FRAME_SIZE), FRAME_SIZE,
							0, 0, ++frame[0])), 100, 200, TimeUnit.MILLISECONDS));
		}
		return callId;
	}

	public synchronized void closeLanVideo(String callId) {
		ScheduledFuture<?> frames = calls.remove(callId);
		if (frames != null) {
			frames.cancel(false);
		}
	}

	public void closeWanVideo(String devid, String callId) {
		closeLanVideo(callId);
	}

	public synchronized void doLanReadSdData(int hkid, int page, int size) {
		readPage(lan(hkid), page, size, true);
	}

	public synchronized void doWanSDReadData(String devid, int page, int size) {
		readPage(wan(devid), page, size, false);
	}

	/**
	 * One "name=...;size=..." entry a reply. Entries before the page's last carry a flag above 1,
	 * the last flag 1 and the page's count; an empty page sends flag 0 alone.
	 */
	private void readPage(Cam cam, int page, int size, boolean lan) {
		if (cam == null) {
			return;
		}
		List<String> entries = new ArrayList<>();
		for (Map.Entry<String, String> file : cam.files.entrySet()) {
			entries.add("name=" + file.getKey() + ";size=" + file.getValue());
		}
		int from = Math.max(0, Math.min((page - 1) * size, entries.size()));
		List<String> pageEntries = entries.subList(from, Math.min(from + size, entries.size()));
		int count = pageEntries.size();
		if (count == 0) {
			post(lan ? cb -> cb.OnCallbackFunForLanDate("304", "", 0, 0, 0, "")
					: cb -> cb.OnCallbackFunForComData(304, 0, 0, ""));
		}
		for (int i = 0; i < count; i++) {
			String entry = pageEntries.get(i);
			int flag = count - i;
			post(lan ? cb -> cb.OnCallbackFunForLanDate("304", entry, flag, count, 0, "")
					: cb -> cb.OnCallbackFunForComData(304, flag, count, entry));
		}
	}

	public synchronized int doLanDeleteSdFile(int hkid, String fileName) {
		return deleteFile(lan(hkid), fileName);
	}

	public synchronized int doWanDeleteSdFile(String devid, String fileName) {
		return deleteFile(wan(devid), fileName);
	}

	private int deleteFile(Cam cam, String fileName) {
		return cam != null && cam.files.remove(fileName) != null ? 0 : -1;
	}
}
