/*
 * Runs the scanner screen for the AllaDor host connection. onCreate prepares the AllaDor folder on
 * external storage, the log, the host name and session ID, and the buttons, then registers the
 * command receiver and starts a ConnectThread. The camera opens once the preview surface exists,
 * through surfaceCreated or onResume, and a CaptureHandler drives decoding. handleDecodeResult
 * sends decoded text through jniUtils, updates the status views and records scans in the undo/redo
 * history. onPause stops the decode thread and releases the camera. Host name and session ID live
 * in static fields that lifecycle methods and other classes read and write.
 */
package allador.sqsamplesout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import camera.CameraManager;
import camera.FlashlightManager;

import connect.HostConnector;

import decode.CaptureHandler;
import decode.DecodeThread;

import allador.handlers.AccelerationListener;
import allador.handlers.ButtonClickListener;
import allador.handlers.CommandReceiver;
import allador.handlers.ConnectThread;
import allador.handlers.LoopOnCompletionListener;

import history.HistoryEntry;
import history.ResultHistory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import tasks.ScanTimer;

import util.Utils;

import view.ViewfinderView;

/**
 * The surface callbacks keep hasSurface current for onResume. onItemClick shows the items entry at
 * the clicked position as a short toast.
 */
public class MainActivity extends Activity implements SurfaceHolder.Callback, AdapterView.OnItemClickListener {
    /**
     * Set true only by surfaceCreated and false by surfaceDestroyed or onCreate. onResume uses it
     * to choose between opening the camera at once and waiting for the callback.
     */
    public boolean hasSurface;
    public static boolean ready = false;
    public static boolean running = true;
    public static boolean resumed = true;
    /**
     * Comes from allador.ini, or from the "HostName" preference when the ini has none. A
     * successful "link:" or "login:" scan replaces it, and onPause and onDestroy store it back.
     */
    public static String hostName = "";//主机名。
    /**
     * Read from the SID key of sid.ini in onCreate. When the key or file is missing, the current
     * time in milliseconds becomes the ID and is written back.
     */
    public static String sessionId = "";//当前会话的ID值。
    public TextView resultText;
    public static boolean active = true;
    public HostConnector hostConnector;
    public MediaPlayer beepPlayer;
    public boolean beepEnabled;
    public boolean vibrateEnabled;
    public ImageButton btnUndo, btnRedo;
    public TextView stateText, txtBottomTitle;
    public TextView sidText;
    public int counter = 0;
    public boolean paused = false;
    public CaptureHandler captureHandler;
    public Handler handler;
    public ScanTimer Scantimer;
    public final Logger log;
    public FileHandler logHandler;
    public CommandReceiver commandReceiver;
    /**
     * Opened on the "Set" preferences file in onCreate. The editor is shared by onPause and
     * onDestroy, which stage flashOn, HostName and ViewID.
     */
    public SharedPreferences preferences = null;
    public SharedPreferences.Editor preferencesEditor = null;
    /**
     * Holds the AllaDor directory for a moment in onCreate so mkdirs can create it, then becomes
     * the path of allador.ini.
     */
    public String iniPath = "";
    public String hostFilePath = "";
    public String Sidpath = "";
    /**
     * The AllaDor directory that is passed to the native addHostName call.
     */
    public String mypath = "";
    /**
     * Restored from the "flashOn" preference and changed by menu items 1 and 2. openCamera uses it
     * to turn the torch back on after the driver opens.
     */
    public boolean lightopened = false;// 闪光灯状态
    /**
     * A raw list; onItemClick casts the entry at the given position to String.
     */
    public final ArrayList items = new ArrayList();
    public ViewfinderView mViewfinderView;
    public SensorManager sensorManager;
    /**
     * Restored from "ViewID" with 2 as the default, and saved on pause and destroy.
     */
    public int viewId = 0;
    public TextView messageText;// 操作提示信息
    /**
     * Scan history with a fixed capacity. count is the number of used slots and position is the
     * cursor that updatebutton checks.
     */
    public final ResultHistory lastResults;
    /**
     * Registered for the accelerometer in onResume and unregistered in onPause, so it only gets
     * events while the activity is in the foreground.
     */
    public final AccelerationListener accelerationListener;

    @Override
    public final void onItemClick(AdapterView adapter, View view, int position, long id) {
        showToast((String) items.get(position), false);
    }

    /**
     * longshow picks LENGTH_LONG; otherwise the toast uses LENGTH_SHORT.
     */
    public final void showToast(String msg, boolean longshow) {
        if (longshow) Toast.makeText(this, msg, Toast.LENGTH_LONG).show(); else
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public ProgressDialog progressDialog = null;

    /**
     * Fields get plain defaults. The real values for paths, preferences, handler and timer are set
     * in onCreate, so none of them may be used before onCreate runs.
     */
    public MainActivity() {
        handler = null;
        Scantimer = null;
        log = Logger.getLogger(MainActivity.class.getName());
        preferences = null;
        preferencesEditor = null;
        iniPath = "";
        hostFilePath = "";
        Sidpath = "";
        mypath = "";
        lightopened = false;
        progressDialog = null;
        counter = 0;
        paused = false;
        viewId = 0;
        // The history starts with 512 slots, all null, and count 0. handleDecodeResult fills the
        // slots in order from index 0.
        ResultHistory bu = new ResultHistory();
        bu.entries = new HistoryEntry[512];
        bu.capacity = 512;
        bu.position = 0;
        bu.count = 0;
        for (int i = 0; i < bu.count; i++) {
            HistoryEntry hi = bu.entries[i];
            hi.value = "";
            hi.time = 0;
        }
        bu.count = 0;
        lastResults = bu;
        captureHandler = null;
        accelerationListener = new AccelerationListener();
        completionListener = new LoopOnCompletionListener();//用于扫描成功的提示声音
        hasSurface = false;
    }

    public final LoopOnCompletionListener completionListener;

    /**
     * s is the decoded text and hint is the label shown before it. After optional beep and
     * vibrate, the text goes to the native sendBarcode with the session ID and "Decode". The
     * returned string decides the outcome: a "SUCCESS" prefix shows green, and anything else is
     * shown in red as the message. Link/login successes return early; every other path ends by
     * reading out.txt.
     */
    public final void handleDecodeResult(String s, String hint) {
        String result = null;//扫描结果处理结果的翻译
        if (beepEnabled && beepPlayer != null) beepPlayer.start();
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
        resultText.setText(hint + ":" + s);//显示原始数据
        // This local mypath hides the field of the same name but holds the same AllaDor directory.
        String mypath = Environment.getExternalStorageDirectory() + "/AllaDor";
        result = jniUtils.sendBarcode(mypath, s, sessionId, "Decode");//发送数据到应用
        if (result.startsWith("SUCCESS")) {//表明成功
            messageText.setText("SUCCESS");
            messageText.setTextColor(Color.GREEN);//绿色
            // Login codes set the host name and do not enter the history. For example, "link:PC01"
            // gives hostName "PC01" (substring(5)), and "login:PC01" gives the same
            // (substring(6)).
            if (s.startsWith("link:") || s.startsWith("login:"))//登录信息
            {
                stateText.setText(s + " SUCCESS");
                stateText.setTextColor(Color.GREEN);
                if (s.startsWith("link:")) {
                    hostName = s.substring(5);
                    sendHostName();//发送主机名到应用
                } else if (s.startsWith("login:")) {//登录
                    hostName = s.substring(6);
                    sendHostName();//发送主机名到应用
                }
                // Returning here skips both the history update and readOutputFile for link/login
                // codes.
                return;
            } else {
                String msg = s + "取出成功";
                resultText.setText(msg);
                ResultHistory bu = lastResults;
                HistoryEntry hi = new HistoryEntry(s);
                // The new entry is stored at index count, then count goes up. When count reaches
                // capacity, for example after slot 511 is filled with 512 slots, entries 1..511
                // shift down to 0..510, count drops to 511, and slot 511 gets a fresh empty entry.
                // The oldest scan is dropped and the array always keeps one free slot for the next
                // call.
                bu.entries[(bu.count++)] = hi;
                if (bu.count >= bu.capacity) {
                    for (int i = 0; i < bu.capacity - 1; i++) {
                        bu.entries[i] = bu.entries[(i + 1)];
                    }
                    bu.count -= 1;
                    int last = bu.capacity - 1;
                    if ((last < bu.capacity) && (last >= 0)) {
                        HistoryEntry hi_last = bu.entries[last] = new HistoryEntry("");
                        if (hi_last != null) {
                            hi_last.time = 0;
                            hi_last.value = "";
                        }
                    }
                }
                // The cursor moves past the newest entry. With position and count both nonzero,
                // updatebutton then enables undo.
                bu.position = bu.count;
                updatebutton();
            }
        } else {
            messageText.setText(result);
            messageText.setTextColor(Color.RED);//红色
        }
        // Reached after a non-login success and after a failure, so errors written to out.txt by
        // the native side get broadcast.
        readOutputFile();
    }

    /**
     * Saves the host name three ways: to allador.ini, as an AllaDorOutMSG broadcast of type
     * HOSTNAME (the action CommandReceiver is registered for), and to the native side. addHostName
     * runs under jniUtils.nativeLock, the same lock sendBarcode holds, so the two native calls
     * don't overlap.
     */
    public final void sendHostName() {
        Utils.writeProperty(this.iniPath, "hostname", MainActivity.hostName);
        Intent intent = new Intent("AllaDorOutMSG");
        intent.putExtra("Type", "HOSTNAME");
        intent.putExtra("Value", MainActivity.hostName);
        sendBroadcast(intent);
        jniUtils.nativeLock.lock();
        try {
            jniUtils.addHostName(this.mypath, MainActivity.hostName);
        } finally {
            jniUtils.nativeLock.unlock();
        }
    }

    /**
     * Reads AllaDor/out.txt as UTF-8. Only the first line is checked for an "Error:" prefix, and
     * that line is broadcast through showMessage. A missing file returns quietly and other read
     * errors are ignored.
     */
    public final void readOutputFile() {
        String mypath1 = Environment.getExternalStorageDirectory() + "/AllaDor/out.txt";
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(mypath1), StandardCharsets.UTF_8));
            // Counts lines from 1, so only the first line reaches the "Error:" check in case 1.
            int i = 0;
            while (true) {
                String line = br.readLine();
                if (line == null) break;
                i++;
                String str1;
                String str2;
                switch (i) {
                    case 1:
                        if (line.startsWith("Error:")) {
                            this.showMessage(line);
                        } else {
                            // The limit of 2 splits only at the first tab. For example, "a\tb\tc"
                            // gives "a" and "b\tc", and a line without a tab gives one element and
                            // is passed over.
                            String[] temp = line.split("\t", 2);
                            if (temp.length == 2) {
                                str1 = temp[0];
                                str2 = temp[1];
                                if (str1 != null && str2 != null) {
                                    str1.length();
                                }
                            }
                        }
                        break;
                    default:
                        String[] temp = line.split("\t", 2);
                        if (temp.length == 2) {
                            str1 = temp[0];
                            str2 = temp[1];
                            if ((str1 != null) && (str2 != null)) str1.length();
                        }
                }
            }
            br.close();
        } catch (FileNotFoundException fileNotFoundException) {
            return;
        } catch (IOException ioException) {
            // 读取失败时忽略
        }
    }

    /**
     * Undo is enabled only when position and count are both nonzero. Redo depends on
     * ResultHistory.redoAvailable returning 1. For example, after one scan count and position are
     * both 1, so undo is enabled.
     */
    public final void updatebutton() {
        int toplimit = ((this.lastResults.position != 0) && (this.lastResults.count != 0)) ? 1 : 0;
        if (toplimit == 1) {//表明有了历史记录。
            this.btnUndo.setEnabled(true);
        } else {
            this.btnUndo.setEnabled(false);
        }
        if (this.lastResults.redoAvailable() == 1) {
            this.btnRedo.setEnabled(true);
        } else {
            this.btnRedo.setEnabled(false);
        }
    }

    /**
     * Broadcasts Msg on the AllaDorOutMSG action with type SHOW and ShowType false, for the
     * receiver registered in onCreate to handle.
     */
    public final void showMessage(String Msg) {
        Intent intent = new Intent("AllaDorOutMSG");
        intent.putExtra("Type", "SHOW");
        intent.putExtra("Value", Msg);
        intent.putExtra("ShowType", false);
        sendBroadcast(intent);
    }

    /**
     * Reads the "hostname" property from iniPath. A missing file, a read error or a missing key
     * each give "", so callers can test for length 0 instead of null. The local hostName hides the
     * static field of the same name.
     */
    public final String loadHostName() {
        String path = this.iniPath;
        String hostName = null;
        Properties props = new Properties();
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path));
            props.load(bis);
            bis.close();
            hostName = props.getProperty("hostname");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return hostName == null ? "" : hostName;
    }

    /**
     * Sets CameraManager.context before opening the driver and reapplies the torch if the flash
     * was saved as on. On IOException or RuntimeException it returns with captureHandler unchanged.
     * A CaptureHandler is built only while captureHandler is null, and onPause resets it to null.
     */
    public final void openCamera(SurfaceHolder surfaceHolder) {
        // CameraManager reads this static context, so it has to be set before openDriver runs.
        CameraManager.context = this;
        try {
            CameraManager.instance.openDriver(surfaceHolder);
            if (lightopened) {
                CameraManager cameraManager = CameraManager.instance;
                // Reapplies the torch after each reopen, because onPause releases the camera and
                // its flash setting with it.
                Camera.Parameters parameters = cameraManager.camera.getParameters();
                parameters.setFlashMode("torch");
                cameraManager.camera.setParameters(parameters);
            }
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // A surviving handler is kept, so surfaceCreated and onResume opening the camera twice do
        // not start a second decoder.
        if (captureHandler == null) captureHandler = new CaptureHandler(this, null, null);
    }

    /**
     * Order matters: the AllaDor directory is created before any file in it, the log is reset
     * before logging, the host name and session ID are loaded before the views show them, and the
     * buttons are bound before updatebutton runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while scanning, because the camera preview would otherwise stop when
        // the display times out.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.main);
        // The camera request is asynchronous; onCreate keeps going and the surface callbacks may
        // try to open the camera before the user answers.
        if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
        int i = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if ((i != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // storagePermissions has only the read and write entries, so no index is collected,
            // size is 0, and both are requested with request code 1.
            String[] permissions = storagePermissions;
            Set rationaleNotRequiredPermissions = new HashSet();
            // An empty entry throws IllegalArgumentException.
            for (int permissionIndex = 0; permissionIndex < permissions.length; permissionIndex++) {
                if (TextUtils.isEmpty(permissions[permissionIndex])) throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
                if (!Utils.isAtLeastT() && TextUtils.equals(permissions[permissionIndex], "android.permission.POST_NOTIFICATIONS")) rationaleNotRequiredPermissions.add(permissionIndex);
            }
            int size = rationaleNotRequiredPermissions.size();
            // When nothing is filtered, filteredPermissions is the same array as permissions, not
            // a copy.
            String[] filteredPermissions = size > 0 ? new String[permissions.length - size]: permissions;
            if (size > 0) {
                if (size != permissions.length) {
                    int indexFiltered = 0;
                    for (int permissionIndex = 0; permissionIndex < permissions.length; permissionIndex++) {
                        if (!rationaleNotRequiredPermissions.contains(permissionIndex)) {
                            filteredPermissions[indexFiltered] = permissions[permissionIndex];
                            indexFiltered++;
                        }
                    }
                    requestPermissions(permissions, 1);
                }
            } else requestPermissions(permissions, 1);
        }
        // The flash state is read before openCamera can run, because openCamera needs it to decide
        // on the torch.
        preferences = getSharedPreferences("Set", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        lightopened = preferences.getBoolean("flashOn", false);
        this.iniPath = Environment.getExternalStorageDirectory() + "/AllaDor";
        File DS = new File(this.iniPath);
        // mkdirs also creates missing parents. Its result is not checked, so later file steps fail
        // quietly through their own catch blocks if the directory could not be made.
        if (!DS.exists()) DS.mkdirs();
        this.mypath = Environment.getExternalStorageDirectory() + "/AllaDor";
        this.iniPath = Environment.getExternalStorageDirectory() + "/AllaDor" + "/allador.ini";
        this.hostFilePath = Environment.getExternalStorageDirectory() + "/AllaDor/host.txt";
        this.Sidpath = Environment.getExternalStorageDirectory() + "/AllaDor/sid.ini";
        // The log is emptied, or created, on every launch. Because of that, the append-mode
        // FileHandler below only ever holds records from the current run.
        String logfilepath = Environment.getExternalStorageDirectory() + "/AllaDor/SQSampleOut.log";
        try {
            File file = new File(logfilepath);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    try {
                        //清空文件内容
                        FileWriter fw = new FileWriter(logfilepath);
                        fw.write("");
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileHandler fh = new FileHandler(logfilepath, true);//log always append to the file
            this.logHandler = fh;
            this.log.addHandler(fh);
            SimpleFormatter simpleFormatter = new SimpleFormatter();
            fh.setFormatter(simpleFormatter);
        } catch (SecurityException | IOException ex) {
            ex.printStackTrace();
        }
        log.info("AllaDorOut start ...");
        // Makes sure an empty host.txt exists in the AllaDor folder.
        File checkfile = new File(this.hostFilePath);
        if (!checkfile.exists()) {
            try {
                checkfile.createNewFile();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        // The ini file takes priority. The "HostName" preference is used only when loadHostName
        // returns "".
        hostName = loadHostName();//读取主机名称。
        if (hostName.length() == 0)
            hostName = preferences.getString("HostName", "");
        final String link = "link";
        String begin = getIntent().getStringExtra("runtype");
        if (begin != null) {
            begin.compareTo(link);
        }
        // A single CameraManager is kept for the whole process and built from the application
        // context, so recreating the activity reuses it.
        if (CameraManager.instance == null) CameraManager.instance = new CameraManager(getApplication());
        this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        this.mViewfinderView = this.findViewById(R.id.viewfinder_view);
        resultText = this.findViewById(R.id.txtResult);
        this.stateText = this.findViewById(R.id.txtState);
        sidText = this.findViewById(R.id.txtSID);
        messageText = this.findViewById(R.id.txtMessage);
        this.txtBottomTitle = this.findViewById(R.id.txtBottomTitle);
        // Stays false until surfaceCreated reports a preview surface.
        this.hasSurface = false;
        this.hostConnector = new HostConnector(this);
        MainActivity.running = true;
        MainActivity.ready = true;
        this.viewId = preferences.getInt("ViewID", 2);
        // tmp serves as a marker. If reading sid.ini throws, including when the file is missing,
        // sid becomes this value and the check below replaces it and writes it to sid.ini. If the
        // file exists without a SID key, getProperty returns null and the same branch runs. A
        // stored SID is kept as it is.
        long tmp = System.currentTimeMillis();
        String defaultValue = String.valueOf(tmp);
        {//对找到的SID进行处理
            String path = this.Sidpath;
            String key = "SID";
            String sid;
            Properties prop = new Properties();
            try {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path));
                prop.load(bis);
                bis.close();
                sid = prop.getProperty(key);
            } catch (IOException ex) {
                ex.printStackTrace();
                sid = defaultValue;
            }
            MainActivity.sessionId = sid;
        }
        if ((MainActivity.sessionId == null) || (MainActivity.sessionId.equals(defaultValue))) {
            MainActivity.sessionId = String.valueOf(tmp);
            Utils.writeProperty(this.Sidpath, "SID", MainActivity.sessionId);
        }
        sidText.setText("SID:" + MainActivity.sessionId);
        sidText.setTextColor(Color.GREEN);
        txtBottomTitle.setText(this.getString(R.string.title_name));
        txtBottomTitle.setTextColor(Color.GREEN);
        stateText.setText(this.getString(R.string.link_msg));
        stateText.setTextColor(Color.GREEN);
        // Created on the main thread, so this Handler posts to the main looper.
        this.handler = new Handler();
        this.Scantimer = new ScanTimer(10, this);
        // Each ButtonClickListener gets this activity and an index that tells it which control was
        // pressed: 0 to 6 for the buttons here, and 7 for stateText at the end.
        this.findViewById(R.id.buttonFocus).setOnClickListener(
                new ButtonClickListener(this, 0));
        this.findViewById(R.id.exit).setOnClickListener(
                new ButtonClickListener(this, 1));
        this.findViewById(R.id.buttonV1).setOnClickListener(
                new ButtonClickListener(this, 2));
        this.btnUndo = this.findViewById(R.id.buttonundo);
        this.btnUndo.setOnClickListener(
                new ButtonClickListener(this, 3));
        this.btnRedo = this.findViewById(R.id.buttonredo);
        this.btnRedo.setOnClickListener(
                new ButtonClickListener(this, 4));
        this.findViewById(R.id.buttonTest).setOnClickListener(
                new ButtonClickListener(this, 5));
        this.findViewById(R.id.buttonTest2).setOnClickListener(
                new ButtonClickListener(this, 6));
        try {
            IntentFilter intentfilter = new IntentFilter("AllaDorOutMSG");
            CommandReceiver receive = new CommandReceiver(this);
            // The receiver is registered only on API 26 and up, with RECEIVER_NOT_EXPORTED. On
            // older versions commandReceiver stays null, and onDestroy skips unregistering it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(receive, intentfilter, Context.RECEIVER_NOT_EXPORTED);
                this.commandReceiver = receive;
            }
        } catch (Exception ex) {
            String exMsg = ex.toString();
            showToast(exMsg, true);
            ex.getStackTrace();
        }
        // The indeterminate dialog is shown before the connect thread starts and is kept in
        // progressDialog for later use.
        progressDialog = ProgressDialog.show(this, "AllaDor", "Connect to host ......", true);
        ConnectThread threadconnect = new ConnectThread(this);
        threadconnect.start();
        // At this point the history is empty, so undo starts disabled.
        updatebutton();
        this.stateText.setOnClickListener(
                new ButtonClickListener(this, 7));
    }

    /**
     * commit saves the flash state, host name and view style synchronously. The pending connect
     * future is cancelled with interrupt, and shutdown stops the executor from accepting new
     * tasks. The command receiver and the log file handler added by onCreate are released.
     */
    @Override
    public final void onDestroy() {
        this.log.info("onDestroy start ...");
        this.preferencesEditor.putBoolean("flashOn", lightopened);
        this.preferencesEditor.putString("HostName", MainActivity.hostName);
        this.preferencesEditor.putInt("ViewID", this.viewId);
        this.preferencesEditor.commit();
        HostConnector connect = this.hostConnector;
        // The pending HostConnector task is cleared as well as cancelled, so nothing still holds
        // the future after destroy.
        ScheduledFuture<?> future = connect.future;
        if (future != null) {
            future.cancel(true);
            connect.future = null;
        }
        connect.executor.shutdown();
        this.log.info("super.onDestroy start ...");
        // The receiver is null when registration was skipped or failed, so it is only unregistered
        // when it was registered.
        if (this.commandReceiver != null) unregisterReceiver(this.commandReceiver);
        if (this.logHandler != null) {
            this.log.removeHandler(this.logHandler);
            this.logHandler.close();
        }
        super.onDestroy();

    }

    /**
     * Item IDs 1 to 3 match the entries added in onCreateOptionsMenu. The flash flag changes even
     * when no camera is open, so openCamera applies it on the next open.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int idValue = item.getItemId();
        switch (idValue) {
            case 1:
                this.lightopened = true;//打开闪光灯
                CameraManager cameraManager = CameraManager.instance;
                Camera.Parameters parameters;
                if (cameraManager.camera != null) {
                    parameters = cameraManager.camera.getParameters();
                    parameters.setFlashMode("torch");
                    cameraManager.camera.setParameters(parameters);
                }
                break;
            case 2:
                this.lightopened = false;//关闭闪光灯
                cameraManager = CameraManager.instance;
                if (cameraManager.camera != null) {
                    parameters = cameraManager.camera.getParameters();
                    parameters.setFlashMode("off");
                    cameraManager.camera.setParameters(parameters);
                }
                break;
            case 3:
                finish();//退出应用
                // killProcess ends the whole process right after finish is requested, so lifecycle
                // steps that finish would start may not get to run.
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tear-down order matters. Preview callbacks are detached before the decode thread is told to
     * quit, the thread is joined before its leftover messages are removed, and the camera is
     * released last. captureHandler is reset to null so openCamera builds a new one on the next
     * resume.
     */
    @Override
    public final void onPause() {
        sensorManager.unregisterListener(accelerationListener);
        // These values are only put into the shared editor here; onDestroy is the method that
        // commits them.
        this.preferencesEditor.putBoolean("flashOn", lightopened);
        this.preferencesEditor.putString("HostName", MainActivity.hostName);
        this.preferencesEditor.putInt("ViewID", this.viewId);
        super.onPause();
        if (captureHandler != null) {
            CaptureHandler act = captureHandler;
            act.state = 3;
            CameraManager manager = CameraManager.instance;
            if ((manager.camera != null) && (manager.previewing)) {
                // With a repeating preview callback, it is cleared before stopPreview so no more
                // frames are delivered.
                if (!manager.useOneShotPreviewCallback) manager.camera.setPreviewCallback(null);
                manager.camera.stopPreview();
                manager.previewCallback.handler = null;
                manager.previewCallback.message = 0;
                manager.autoFocusCallback.handler = null;
                manager.autoFocusCallback.message = 0;
                manager.previewing = false;
            }
            DecodeThread decodethread = act.decodeThread;
            try {
                // Waits until the decode thread has created its handler. Without the wait,
                // Message.obtain could get a null target and the quit message would never arrive.
                decodethread.handlerInitLatch.await();// handler is set.
            } catch (InterruptedException ir_ex) {
            }
            Message quit = Message.obtain(decodethread.handler, R.id.quit);
            quit.sendToTarget();//worker 停止处理循环，结束线程的执行。
            try {
                // Blocks the UI thread until the decode thread has left its loop.
                decodethread.join();
            } catch (InterruptedException ir_ex) {
            }
            // Drops results that were queued before the thread stopped, so they are not handled
            // after the pause.
            act.removeMessages(R.id.decode_succeeded);
            act.removeMessages(R.id.decode_failed);
            captureHandler = null;
        }
        // Close the camera driver if necessary
        CameraManager manager = CameraManager.instance;
        if (manager.camera != null) {
            // Switches the flash off through FlashlightManager's reflected method when its
            // hardware service was found, then releases the camera.
            Object hardwareService = FlashlightManager.hardwareService;
            if (hardwareService != null) {
                FlashlightManager.invoke(FlashlightManager.setFlashEnabledMethod,
                        hardwareService, new Object[]{false});
            }
            manager.camera.release();
            // Setting the field to null lets the other camera checks see that no camera is open.
            manager.camera = null;
        }
    }

    @Override
    public final void onResume() {
        sensorManager.registerListener(accelerationListener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_UI);
        super.onResume();
        SurfaceView surfaceView = this
                .findViewById(R.id.preview_view);
        SurfaceHolder holder = surfaceView.getHolder();
        // If the surface lasted through the pause, the camera reopens at once; otherwise
        // surfaceCreated opens it when the surface arrives.
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
            // The surface type setting has no effect on newer platform versions but is needed for
            // camera preview on old ones.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        this.beepEnabled = true;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off for
        // this resume.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
            this.beepEnabled = false;
        if (this.beepEnabled) {
            // The player is built once and reused across resumes. If setup throws, it stays null
            // and handleDecodeResult skips the beep.
            if (this.beepPlayer == null) {
                this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                this.beepPlayer = new MediaPlayer();
                this.beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.beepPlayer
                        .setOnCompletionListener(completionListener);
                AssetFileDescriptor file = this.getResources()
                        .openRawResourceFd(R.raw.beep);
                try {
                    this.beepPlayer.setDataSource(file.getFileDescriptor(),
                            file.getStartOffset(), file.getLength());
                    file.close();
                    this.beepPlayer.setVolume(0.1f, 0.1f);
                    this.beepPlayer.prepare();
                } catch (IOException e) {
                    this.beepPlayer = null;
                }
            }
        }
        this.vibrateEnabled = true;
        resumed = true;
        // Re-reads out.txt on each resume, so an error the native side wrote while the activity
        // was paused is still broadcast.
        readOutputFile();
    }

    /**
     * The IDs 1, 2 and 3 given here are the cases onOptionsItemSelected handles: flash on, flash
     * off and exit.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        int itemId = 1;
        super.onCreateOptionsMenu(menu);
        String title = this.getString(R.string.menuFlash);
        menu.add(0, itemId, 0, title);
        itemId = 2;
        title = this.getString(R.string.menuFlashClose);
        menu.add(0, itemId, 0, title);
        itemId = 3;
        title = this.getString(R.string.menuExit);
        menu.add(0, itemId, 0, title);
        return true;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated creation callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Holds neither POST_NOTIFICATIONS nor an empty entry, so the checks in onCreate pass and no
     * entry is filtered out.
     */
    public static final String[] storagePermissions =
            {
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
}
