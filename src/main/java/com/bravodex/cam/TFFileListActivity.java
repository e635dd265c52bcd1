/*
 * Shows the files on a device's SD card as a swipe-deletable list and plays a chosen file. File
 * entries arrive in pages. getFile asks the OnlineService singleton for page currPage, and the
 * result callbacks collect each raw entry string into filedata. A callback then either requests
 * the next page or hands the batch to the UI thread, where parseSdFiles turns it into FileInfo
 * rows for the adapter. Tapping a row opens a playback call, and the first data frame for it
 * starts VideoActivity; a delayed handler message closes the call if no frame arrives in time.
 */
package com.bravodex.cam;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bravodex.ui.xSdFileListAdapter;
import com.daltatro.bean.DevInfo;
import com.daltatro.bean.FileInfo;
import com.daltatro.ui.DensityUtil;
import com.daltatro.ui.PullToRefreshSwipeMenuListView;
import com.daltatro.ui.swipemenulistview.SwipeMenu;
import com.daltatro.ui.swipemenulistview.SwipeMenuCreator;
import com.daltatro.ui.swipemenulistview.SwipeMenuItem;
import com.daltatro.ui.xLoadingDialog;
import com.daltatro.ui.xToast;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * Acts as its own callback target for the service, for list scrolling and for the pull-to-refresh
 * list, so every result lands in the fields below.
 */
public class TFFileListActivity extends ListActivity  implements
        AbsListView.OnScrollListener, IVideoDataCallBack, PullToRefreshSwipeMenuListView.IXListViewListener {
    private PullToRefreshSwipeMenuListView fileLv;
    private xSdFileListAdapter adapter;
    private int viewIndex = 0;
    private String devId;
    private String callID;
    private Dialog loadDialog, callDialog;
    private Dialog dialog;
    private boolean isPlayVideo = false;
    private OnlineService ons;
    private DevInfo devInfo;
    /**
     * Page number sent with the next request; starts at 1 and grows through refresh and the
     * callbacks until onRefresh resets it.
     */
    private int currPage = 1;
    /**
     * Entries per page; a callback reporting fewer than this ends the paging, e.g. 12 of 50 marks
     * the last page.
     */
    private int pageSize = 50;
    /**
     * Counts every raw entry parsed, including ones later dropped for size 0, and goes down by one
     * per deletion; scroll-to-end compares lastItem with it.
     */
    private int listCount = 0; // 当前列表项总数
    private int fileSize = 0;
    private int count;
    private String fileName = "";
    /**
     * Raw key=value entry strings gathered from callbacks until a batch is complete;
     * updateListView hands this same list object to parseSdFiles.
     */
    private List<String> filedata = new ArrayList<String>();
    /**
     * Rows shown in the list, in parse order; row positions from the list view index into it.
     */
    public List<FileInfo> videoFileList = new ArrayList<FileInfo>();
    private boolean isRefresh = false; // 标记是否刷新

    private boolean isSearch = false; // 是否搜索
    private boolean isLoadingFile = false; // 标记是否正在加载文件
    /**
     * Index of the last visible row, set in onScroll; createList also uses it to restore the
     * scroll position.
     */
    private int lastItem;
    private Handler handler;

    public SwipeMenuCreator creator; // 系统menu创建器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_file);
        // Requires a serializable DevInfo extra named devInfo; every later call reads the net type
        // and ids from it.
        devInfo = (DevInfo) getIntent().getExtras().getSerializable("devInfo");
        // Order matters: the callback target is set before the first request so replies come here,
        // and initView creates loadDialog and the list that getFile and the callbacks use.
        initCallBack();
        initView();
        initEvent();
        getFile();

    }

    @Override
    protected void onResume() {
        // Registers this activity again each time it returns to the foreground, so service
        // callbacks are routed here after playback.
        initCallBack();
        super.onResume();
    }

    private void initCallBack() {
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
    }

    private void initView() {
        loadDialog = xLoadingDialog.createLoadingDialog(this,
                R.string.loading);
        callDialog = xLoadingDialog.createLoadingDialog(this);
        // The layout's list must be a PullToRefreshSwipeMenuListView, or this cast fails.
        fileLv = (PullToRefreshSwipeMenuListView) getListView();
        fileLv.setXListViewListener(this);
        // Pull-down refresh is off, so further pages load only by scrolling to the end.
        fileLv.setPullRefreshEnable(false);
        fileLv.setOnScrollListener(this);

        fileLv.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position 滑动Item位置
                fileName = videoFileList.get(position).getfileName();
                // The swipe position is used as the videoFileList index without an offset. Only a
                // return of -1 counts as failure; on any other value the row is removed locally
                // without reloading.
                int value = -1;
                if (devInfo.getNetType() == 1) {
                    value = ons.doWanDeleteSdFile(devInfo.getDevid(),
                            fileName);
                } else {
                    value = ons.doLanDeleteSdFile(devInfo.getHkid(),
                            fileName);
                }
                if (value == -1) {
                    xToast.makeText(TFFileListActivity.this, R.string.sdfile_del_fail)
                            .show();
                } else {
                    videoFileList.remove(position);
                    // listCount drops with the row so the scroll-to-end check still matches the
                    // shorter list.
                    listCount--;
                    updateList();
                }
            }
        });

        // system menu创建器
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                openItem.setWidth(DensityUtil.dip2px(TFFileListActivity.this, 80));
                openItem.setTitle(R.string.device_delete);
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        // Main-thread handler that onRefresh uses to stop the refresh indicator later.
        handler = new Handler();
    }

    private void updateList() {
        // Assumes the adapter exists; rows can only be swiped after createList has built it.
        adapter.list = videoFileList;
        adapter.notifyDataSetChanged();
    }

    private void initEvent() {
        fileLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one ahead of videoFileList indexes, so one is subtracted.
                // The size string must be an integer, or valueOf throws.
                fileName = videoFileList.get(position - 1).getfileName();
                fileSize = Integer.valueOf(videoFileList.get(position - 1).getSize());
                playVideo();
            }
        });
    }

    private void playVideo() {
        // Allows fifteen seconds for the first frame; message 1 shows a failure toast and closes
        // the call. Starting VideoActivity pauses this activity, and onPause removes the message.
        timeoutHandler.sendEmptyMessageDelayed(1, 15000);
        callDialog.show();
        // Reset so the next first frame launches VideoActivity exactly once.
        isPlayVideo = false;
        // Names containing hkv use library type 0, all others type 1.
        if (!fileName.contains("hkv")) {
            ons.setLibType(1);
        } else {
            ons.setLibType(0);
        }
        if (devInfo.getNetType() == 0) {
            Log.v("lan", "....." + fileName);
            // The returned call id is kept for goVideo and closeVideo.
            callID = ons.callLanSdData(devInfo.getDevid(),
                    devInfo.getHkid(), fileName, 0);
        } else {
            Log.v("wan", "....." + fileName);
            callID = ons.callWanSdData(devInfo.getDevid(),
                    devInfo.getHkid(), fileName, 0);
        }
    }

    private void goVideo() {
        // Passes the open call id, the clicked row's size and islive false along with the device.
        Intent i = new Intent();
        i.setClass(TFFileListActivity.this, VideoActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("devInfo", devInfo);
        mBundle.putString("callid", callID);
        mBundle.putInt("filesize", fileSize);
        mBundle.putBoolean("islive", false);
        i.putExtras(mBundle);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        closeVideo();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Drops both pending timeouts, so a call that has reached VideoActivity is not closed by
        // the fifteen-second message.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    // 获取文件
    private void getFile() {
        loadDialog.show();
        // After five seconds, message 0 only dismisses the dialogs; the list is left as it is.
        timeoutHandler.sendEmptyMessageDelayed(0, 5000);
        // netType 1 asks over WAN by device id, any other value over LAN by hkid, for page
        // currPage of pageSize entries.
        if (devInfo.getNetType() == 1) {
            ons.doWanSDReadData(devInfo.getDevid(),
                    currPage, pageSize);
        } else {
            ons.doLanReadSdData(devInfo.getHkid(),
                    currPage, pageSize);

        }
    }

    /**
     * Created with the activity on the main thread, so its messages run there. Every message
     * dismisses both dialogs before the switch.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            callDialog.dismiss();
            loadDialog.dismiss();
            switch (msg.what) {
                case 1:
                    xToast.makeText(TFFileListActivity.this,
                            R.string.sdfile_fail).show();
                    closeVideo();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private void parseSdFiles(List<String> sdfile) {
        // Entries look like name=<stamp>.hkv;size=<n>. The name without .hkv is parsed as a
        // yyyyMMddHHmmss stamp, reformatted, and split at the space into date and time parts.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Counted before filtering, so entries skipped below still add to listCount.
        listCount += sdfile.size();
        for (int i = 0; i < sdfile.size(); i++) {
            try {
                FileInfo fileInfo = new FileInfo();
                // A part without '=' throws at index 1, and the catch then skips only that entry.
                String[] info = sdfile.get(i).split(";");
                for (int j = 0; j < info.length; j++) {
                    String key = info[j].split("=")[0];
                    String value = info[j].split("=")[1];
                    if (key.equals("name")) {
                        fileInfo.setfileName(value);
                        fileInfo.setFileDate(formatter.format(
                                df.parse(value.replace(".hkv", ""))).split(
                                " ")[0]);
                        fileInfo.setFileTime(formatter.format(
                                df.parse(value.replace(".hkv", ""))).split(
                                " ")[1]);
                    }
                    if (key.equals("size")) {
                        fileInfo.setSize(value);
                    }
                }
                // Entries whose size is the string 0 are left out.
                if (!fileInfo.getSize().equals("0")) {
                    videoFileList.add(fileInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs once per entry, so the adapter is refreshed after each entry parsed.
            createList(videoFileList);
        }

    }

    /**
     * Builds the adapter on first use. Afterwards it swaps in videoFileList and reattaches the
     * adapter, which resets the list's scroll position, so setSelection(lastItem) returns to where
     * loading started.
     */
    private void createList(List<FileInfo> files) {
        count = files.size();
        if (adapter == null) {
            adapter = new xSdFileListAdapter(TFFileListActivity.this, files, null);
            fileLv.setAdapter(adapter);
        } else {
            adapter.list = videoFileList;
            fileLv.setAdapter(adapter);
            fileLv.setSelection(lastItem);
        }
        fileLv.setMenuCreator(creator);
    }

    class LoadingDialogOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Closes any open playback call on any key and returns false, so the dialog still
            // handles the key itself.
            closeVideo();
            return false;
        }

    }

    private void closeVideo() {
        // Acts only while a call is open, and clears callID afterwards, so later calls from
        // onDestroy or the timeout do nothing.
        if (callID != null) {
            if (devInfo.getNetType() == 1) {
                ons.closeWanVideo(devInfo.getDevid(), callID);
            } else {
                ons.closeLanVideo(callID);
            }
            callID = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here; other keys go to the default handling.
        boolean supRetVal = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.e("FileActivitry", " OnKeyDown");
                // finish leads to onDestroy, which closes any open call.
                finishActivity();
                break;
            default:
                supRetVal = super.onKeyDown(keyCode, event);
                break;
        }
        return supRetVal;
    }

    public void goBack(View v) {
        finishActivity();

    }

    private void finishActivity() {
        finish();
    }

    /**
     * Loads the next page: it clears the raw batch already parsed and requests currPage plus one,
     * and the callbacks append to videoFileList as before.
     */
    private void refresh() {
        filedata.clear();
        isRefresh = true;
        currPage++;
        getFile();
    }

    /**
     * Lets a batch be parsed on the UI thread through runOnUiThread; it holds the filedata list
     * itself, not a copy.
     */
    private class updateListView implements Runnable {
        List<String> sdfile;

        public updateListView(List<String> sdfile) {
            this.sdfile = sdfile;
        }

        @Override
        public void run() {
            loadDialog.dismiss();
            parseSdFiles(sdfile);
        }

    }

    @Override
    public void OnCallbackFunForUnDecodeDataServer(String sCallId, byte[] pDataBuf,
                                                   int DataLen, int iFrameType, int encodeType, int frameID,
                                                   int time) {

    }

    @Override
    public void OnCallbackFunForLanDate(String devid, String devType,
                                        int hkid, int channal, int stats, String audioType) {
        // Only devid 304 with a positive hkid contributes an entry, carried in devType.
        if (devid.equals("304") && (hkid > 0)) {
            System.out.println("获取到：" + hkid + ".." + channal);
            if (filedata != null)
                filedata.add(devType);
        }
        // Reads as (channal < pageSize and hkid 1) or hkid 0. With pageSize 50, hkid 1 and channal
        // 12 ends the batch and parses it, hkid 1 and channal 50 asks for the next page, and hkid
        // 0 ends it at once. Other hkid values do nothing.
        if (channal < pageSize && hkid == 1 || hkid == 0) {
            isLoadingFile = false;
            timeoutHandler.removeCallbacksAndMessages(null);
            runOnUiThread(new updateListView(filedata));
        } else if (hkid == 1) {
            System.out.println("获取文件。。。。。。。。。。。");
            currPage++;
            getFile();
        }
    }

    @Override
    public void OnCallbackFunForRegionMonServer(int iFlag) {

    }

    @Override
    public void OnCallbackFunForComData(int Type, int Result,
                                        int AttachValueBufSize, String AttachValueBuf) {
        // Type 304 with a positive Result appends AttachValueBuf as one raw entry.
        if (Type == 304 && (Result > 0)) {
            System.out.println("获取到：" + Result + ".." + AttachValueBufSize);
            if (filedata != null)
                filedata.add(AttachValueBuf);
        }
        // Same paging rule: Result 1 with AttachValueBufSize 12 of 50, or Result 0, ends the batch
        // and cancels the load timeout. Result 1 with a full page fetches the next page into the
        // same filedata and restarts the five-second timeout.
        if (AttachValueBufSize < pageSize && Result == 1 || Result == 0) {
            isLoadingFile = false;
            timeoutHandler.removeCallbacksAndMessages(null);
            runOnUiThread(new updateListView(filedata));

        } else if (Result == 1) {
            System.out.println("获取文件。。。。。。。。。。。");
            currPage++;
            getFile();
        }
    }

    @Override
    public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("onScrollStateChanged", "lastItem=" + lastItem + ",listCount=" + listCount);
        // Loads more only when scrolling has stopped with the last visible index equal to
        // listCount, e.g. first row 41 plus 10 visible gives 50 against 50 entries.
        if (lastItem == listCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            /***
             * 加载更多功能的代码
             */
            Log.e("onScrollStateChanged", "isLoadingFile=" + isLoadingFile);
            // isLoadingFile stays true until a callback ends the batch, so repeated idle events do
            // not stack requests.
            if (!isLoadingFile) {
                isLoadingFile = true;
                refresh();
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Index of the last visible row, counting any header rows the list view holds.
        lastItem = (firstVisibleItem + visibleItemCount - 1);
    }

    @Override
    public void onRefresh() {
        // Only view index 1 reloads from page one, clearing counts and both lists before getFile;
        // otherwise the indicator is just stopped.
        if (viewIndex == 1) {
            listCount = 0;
            currPage = 1;
            filedata.clear();
            videoFileList.clear();
            getFile();
            // The indicator stops after two seconds whether or not the reload has finished.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fileLv.stopRefresh();
                }
            }, 2000);
        } else {
            fileLv.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void OnCallbackFunForDataServer(String pCliendID, ByteBuffer pDataBuf,
                                           int DataLen, int iFrameType, int encodeType, int frameID) {
        // Only the first frame after playVideo acts: it hides the call dialog and opens
        // VideoActivity, and later frames are ignored here.
        if (!isPlayVideo) {
            isPlayVideo = true;
            callDialog.dismiss();
            goVideo();

        }
    }

    @Override
    public void OnCallbackFunForIPRateData(String Ip) {

    }
}
