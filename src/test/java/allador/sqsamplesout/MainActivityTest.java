/*
 * Checks MainActivity's behaviour through Robolectric. Each test starts the activity with
 * AppStart.launch and drives it by clicks, broadcasts or AppStart.scan. It then checks views,
 * toasts, the files in the AllaDor folder of external storage, and the ResultHistory. The host
 * side is ShadowJniUtils, reset before each test, and tests call jniUtils directly to change host
 * state without the app knowing. After each test, the camera is released by pausing if it is still
 * open.
 */
package allador.sqsamplesout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import camera.CameraManager;
import decode.CaptureHandler;
import decode.DecodeThread;
import host.ShadowJniUtils;
import history.ResultHistory;

/**
 * The app's jobs, each through MainActivity as AppStart builds it, with the host stand-in behind
 * jniUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that closeCamera and the tests can drive the lifecycle after start.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void newHost() {
        ShadowJniUtils.reset();
    }

    @After
    public void closeCamera() {
        // Pausing releases the camera, as the pause test shows; the check skips tests that have
        // already paused or destroyed.
        if (CameraManager.instance != null && CameraManager.instance.camera != null) controller.pause();
    }

    private MainActivity start() throws InterruptedException {
        controller = AppStart.launch();
        return controller.get();
    }

    private static File dir() {
        // mkdirs makes the folder, so files can be written before the activity starts.
        File dir = new File(Environment.getExternalStorageDirectory(), "AllaDor");
        dir.mkdirs();
        return dir;
    }

    private static void write(String name, String text) throws IOException {
        try (FileWriter out = new FileWriter(new File(dir(), name))) {
            out.write(text);
        }
    }

    private static String read(String name) throws IOException {
        // The whole file is read as UTF-8, trailing newline included, so exact contents can be
        // compared.
        return new String(Files.readAllBytes(new File(dir(), name).toPath()), StandardCharsets.UTF_8);
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void broadcast(MainActivity activity, Intent intent) {
        activity.sendBroadcast(intent);
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent message(String type, String value) {
        // The same action CaptureHandler broadcasts, where Type chooses the handling and Value is
        // the payload.
        return new Intent("AllaDorOutMSG").putExtra("Type", type).putExtra("Value", value);
    }

    /** Links the host and takes each barcode out through the camera. */
    private MainActivity startAndScan(String... barcodes) throws Exception {
        MainActivity activity = start();
        // The link code is scanned first, because without a link the host refuses barcodes, as the
        // refused test shows.
        AppStart.scan(activity, "link:PC01");
        for (String barcode : barcodes) AppStart.scan(activity, barcode);
        return activity;
    }

    @Test
    public void startRestoresFilesAndShowsTheScreen() throws Exception {
        // Files left by a previous run: an old log, a saved hostname and a session id.
        write("SQSampleOut.log", "old run\n");
        write("allador.ini", "hostname=PC07\nother=1\n");
        write("sid.ini", "SID=42\n");
        MainActivity activity = start();

        assertTrue(new File(dir(), "host.txt").exists());
        // The log is started afresh on launch.
        assertFalse(read("SQSampleOut.log").contains("old run"));
        assertEquals("42", MainActivity.sessionId);
        assertEquals("SID:42", activity.sidText.getText().toString());
        assertEquals(activity.getString(R.string.title_name), activity.txtBottomTitle.getText().toString());
        assertFalse(activity.btnUndo.isEnabled());
        assertFalse(activity.btnRedo.isEnabled());
        // auto-connect links the saved host
        assertEquals("link:PC07 SUCCESS", activity.stateText.getText().toString());
        assertEquals(Color.GREEN, activity.stateText.getCurrentTextColor());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void startWithoutFilesWritesANewSessionIdAndDoesNotConnect() throws Exception {
        // No files were written, so the activity creates sid.ini itself and has no hostname to
        // connect to.
        MainActivity activity = start();

        Properties sid = new Properties();
        try (FileInputStream in = new FileInputStream(new File(dir(), "sid.ini"))) {
            sid.load(in);
        }
        // The saved SID equals the session id held in memory.
        assertEquals(MainActivity.sessionId, sid.getProperty("SID"));
        assertEquals(activity.getString(R.string.link_msg), activity.stateText.getText().toString());
        assertEquals(0, activity.counter);
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void scannedLinkAndBarcodesReachTheHostAndTheHistory() throws Exception {
        // An allador.ini with no hostname stops auto-connect, so the link comes only from the
        // scanned link:PC01.
        write("allador.ini", "other=1\n");
        MainActivity activity = startAndScan("A001");

        assertEquals("link:PC01 SUCCESS", activity.stateText.getText().toString());
        assertEquals(Color.GREEN, activity.stateText.getCurrentTextColor());
        assertEquals("PC01", read("host.txt"));
        // Linking writes hostname into allador.ini and keeps the key already there.
        assertTrue(read("allador.ini").contains("hostname=PC01"));
        assertTrue(read("allador.ini").contains("other=1"));
        assertEquals("A001取出成功", activity.resultText.getText().toString());
        // out.txt holds one line per applied barcode: the text, a tab, then the action.
        assertEquals("A001\tDecode\n", read("out.txt"));
        assertEquals("A001", activity.lastResults.entries[0].value);
        assertTrue(activity.btnUndo.isEnabled());
        // scanning goes on: the next frame is asked for
        assertNotNull(CameraManager.instance.previewCallback.handler);
    }

    @Test
    public void refusedBarcodeShowsTheReplyInRedAndTheHostError() throws Exception {
        MainActivity activity = start();
        // No link was scanned, so the host refuses this barcode.
        AppStart.scan(activity, "A001");

        assertEquals("未连接主机", activity.messageText.getText().toString());
        assertEquals(Color.RED, activity.messageText.getCurrentTextColor());
        // The toast carries the refusal with an Error: prefix, and nothing enters the history.
        assertEquals("Error: 未连接主机", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.lastResults.count);
    }

    @Test
    public void frameWithoutBarcodeAsksForAnotherFrame() throws Exception {
        MainActivity activity = start();
        CameraManager.PreviewCallback callback = CameraManager.instance.previewCallback;
        // A frame of zero bytes is uniformly dark and holds no barcode, so decoding fails.
        shadowOf(CameraManager.instance.camera).invokePreviewCallback(new byte[AppStart.WIDTH * AppStart.HEIGHT * 3 / 2]);
        // onPreviewFrame cleared the handler when it took the frame.
        assertNull(callback.handler);
        long deadline = System.currentTimeMillis() + 10000;
        while (callback.handler == null && System.currentTimeMillis() < deadline) AppStart.idle();

        // The retry registers the decode thread's handler again, which shows that decode_failed
        // led to a new request.
        assertEquals(activity.captureHandler.decodeThread.handler, callback.handler);
        assertEquals(CaptureHandler.PREVIEW, activity.captureHandler.state);
    }

    @Test
    public void historyOverflowKeepsTheNewest511AndUndoCancelsTheNewest() throws Exception {
        MainActivity activity = startAndScan();
        // 512 barcodes go straight to the handler, bypassing the camera.
        for (int i = 0; i < 512; i++) activity.handleDecodeResult("B" + i, "CODE_128");

        ResultHistory history = activity.lastResults;
        // The buffer holds 511: the oldest, B0, was dropped, so B1 is first and B511 last, with
        // position at the end.
        assertEquals(511, history.count);
        assertEquals(511, history.position);
        assertEquals("B1", history.entries[0].value);
        assertEquals("B511", history.entries[510].value);
        click(activity, R.id.buttonundo);
        // Undo takes the newest entry.
        assertEquals("取消[B511]完成!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoAndRedoStepThroughTheHistory() throws Exception {
        // Two barcodes applied: position 2, count 2.
        MainActivity activity = startAndScan("A001", "A002");

        click(activity, R.id.buttonundo);
        assertEquals("取消[A002]完成!", ShadowToast.getTextOfLatestToast());
        // Undo moves position back to 1, and out.txt loses the A002 line.
        assertEquals(1, activity.lastResults.position);
        assertEquals("A001\tDecode\n", read("out.txt"));
        assertTrue(activity.btnRedo.isEnabled());

        click(activity, R.id.buttonredo);
        assertEquals(2, activity.lastResults.position);
        // Redo sends A002 again, and it comes back with ReDo as its action.
        assertEquals("A001\tDecode\nA002\tReDo\n", read("out.txt"));
        // Position equals count again, so redo is disabled and a further click only shows a toast.
        assertFalse(activity.btnRedo.isEnabled());
        click(activity, R.id.buttonredo);
        assertEquals("没有可再执行的记录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingToUndoSaysSo() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.buttonundo);
        assertEquals("没有可撤销的记录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedUndoKeepsThePosition() throws Exception {
        MainActivity activity = startAndScan("A001");
        // Cancelling A001 on the host first makes the app's own undo fail.
        jniUtils.sqs_out_cancel(dir().getPath(), "A001", MainActivity.sessionId);

        click(activity, R.id.buttonundo);
        assertEquals("条码未取出: A001", activity.messageText.getText().toString());
        assertEquals(Color.RED, activity.messageText.getCurrentTextColor());
        // A failed undo leaves position at 1.
        assertEquals(1, activity.lastResults.position);
    }

    @Test
    public void failedRedoShowsTheHostErrorFileAndKeepsThePosition() throws Exception {
        MainActivity activity = startAndScan("A001");
        click(activity, R.id.buttonundo);
        // Sending A001 again on the host after the undo makes the redo fail.
        jniUtils.sendBarcode(dir().getPath(), "A001", MainActivity.sessionId, "Other");

        click(activity, R.id.buttonredo);
        // The message shows the host's error text as it stands, trailing newline included.
        assertEquals("条码已取出: A001\n", activity.messageText.getText().toString());
        assertEquals(0, activity.lastResults.position);
    }

    @Test
    public void redoStepsOverAnEmptyBarcode() throws Exception {
        MainActivity activity = startAndScan("A001");
        click(activity, R.id.buttonundo);
        // Blanking the undone entry's text in place makes redo meet an empty barcode.
        activity.lastResults.entries[0].value = "";

        click(activity, R.id.buttonredo);
        assertEquals("未找到再执行条码, 条码为空.", ShadowToast.getTextOfLatestToast());
        // Position still moves past the empty entry, to 1.
        assertEquals(1, activity.lastResults.position);
    }

    @Test
    public void receiverHandlesEachTypeAndIgnoresTheRest() throws Exception {
        MainActivity activity = start();
        // SHOW puts Value in a toast.
        broadcast(activity, message("SHOW", "hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // State sets the text, which is red while counter is 0 and green once counter is 1.
        broadcast(activity, message("State", "down"));
        assertEquals("down", activity.stateText.getText().toString());
        assertEquals(Color.RED, activity.stateText.getCurrentTextColor());
        activity.counter = 1;
        broadcast(activity, message("State", "up"));
        assertEquals(Color.GREEN, activity.stateText.getCurrentTextColor());

        // FlushSInfo reads out.txt and toasts the line that starts with Error:.
        write("out.txt", "Error: disk full\nA001\tDecode\n");
        broadcast(activity, message("FlushSInfo", null));
        assertEquals("Error: disk full", ShadowToast.getTextOfLatestToast());

        // A message with no Type and one of an unknown Type change nothing.
        broadcast(activity, new Intent("AllaDorOutMSG"));
        broadcast(activity, message("Other", "x"));
        // While paused, a Decode is ignored: the state text still reads up and the result stays
        // empty.
        activity.paused = true;
        broadcast(activity, message("Decode", null).putExtra("Barcode", "A009").putExtra("BarcodeType", "QR_CODE"));
        assertEquals("up", activity.stateText.getText().toString());
        assertEquals("", activity.resultText.getText().toString());
        activity.paused = false;
        broadcast(activity, message("Decode", null).putExtra("Barcode", "A009").putExtra("BarcodeType", "QR_CODE"));
        // Once resumed, the result shows as format, colon, text.
        assertEquals("QR_CODE:A009", activity.resultText.getText().toString());
    }

    @Test
    public void tappingTheStateReconnects() throws Exception {
        MainActivity activity = start();
        // The hostname is changed after start, so the reconnect must read allador.ini again.
        write("allador.ini", "hostname=PC09\n");
        activity.stateText.performClick();
        // Tapping the state text shows the progress dialog, and the loop below waits until it
        // closes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        while (activity.progressDialog.isShowing()) AppStart.idle();
        assertEquals("link:PC09 SUCCESS", activity.stateText.getText().toString());
    }

    @Test
    public void focusButtonAsksTheCameraToFocus() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.buttonFocus);
        // The click posts to the main looper; after idling, the camera has a focus request.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(CameraManager.instance.camera).hasRequestedAutoFocus());
    }

    @Test
    public void viewButtonCyclesTheStyleAndDestroyKeepsIt() throws Exception {
        MainActivity activity = start();
        // The style starts at 2, and each click moves to the next: 2 to 0, then 0 to 1.
        assertEquals(2, activity.viewId);
        click(activity, R.id.buttonV1);
        assertEquals(0, activity.viewId);
        click(activity, R.id.buttonV1);
        assertEquals(1, activity.viewId);
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the style leaves scanning running, so a frame is asked for again.
        assertNotNull(CameraManager.instance.previewCallback.handler);

        // Destroying saves ViewID in the Set preferences and shuts the host executor down.
        controller.pause().stop().destroy();
        assertEquals(1, activity.getSharedPreferences("Set", Context.MODE_PRIVATE).getInt("ViewID", -1));
        assertTrue(activity.hostConnector.executor.isShutdown());
    }

    @Test
    public void menuSwitchesTheFlashAndExits() throws Exception {
        MainActivity activity = start();
        // Item 1 turns the torch on, item 2 turns it off, and item 3 finishes and kills the
        // process.
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("torch", CameraManager.instance.camera.getParameters().getFlashMode());
        activity.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals("off", CameraManager.instance.camera.getParameters().getFlashMode());
        assertFalse(activity.lightopened);

        MenuItem exit = new RoboMenuItem(3);
        activity.onOptionsItemSelected(exit);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void savedFlashStateIsAppliedWhenTheCameraOpens() throws Exception {
        // flashOn is saved in the Set preferences before launch, so the camera comes up with the
        // torch on.
        org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("Set", Context.MODE_PRIVATE).edit().putBoolean("flashOn", true).commit();
        start();
        assertEquals("torch", CameraManager.instance.camera.getParameters().getFlashMode());
    }

    @Test
    public void exitButtonFinishesAndEndsTheProcess() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.exit);
        // ShadowProcess records the kill instead of ending the test run.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void pauseReleasesTheCameraAndEndsDecodingAndResumeReopensIt() throws Exception {
        MainActivity activity = start();
        DecodeThread decodeThread = activity.captureHandler.decodeThread;
        // Pausing closes the camera, drops captureHandler and stops the decode thread's looper.
        controller.pause();
        assertNull(CameraManager.instance.camera);
        assertNull(activity.captureHandler);
        assertFalse(decodeThread.isAlive());

        // Resuming opens the camera again, starts a new decode thread and creates the beep player
        // again.
        controller.resume();
        assertNotNull(CameraManager.instance.camera);
        assertTrue(activity.captureHandler.decodeThread.isAlive());
        assertNotNull(activity.beepPlayer);
    }

    @Test
    public void itemClickShowsTheItem() throws Exception {
        MainActivity activity = start();
        activity.items.add("A001");
        // onItemClick reads items at the given position and toasts it; parent and view are null
        // here.
        activity.onItemClick(null, null, 0, 0);
        assertEquals("A001", ShadowToast.getTextOfLatestToast());
    }
}
