/*
 * Dispatches clicks on the main screen's controls by an action code fixed at construction. 0 asks
 * for auto-focus, 1 exits, 2 cycles the view mode, 3 and 4 undo and redo a scan through the native
 * library, 5 reloads the output file and 6 does nothing. Any other code starts a host connection.
 * Undo and redo share the activity's ResultHistory, where position splits the entries already
 * applied (below it) from those that can be redone (at or above it). Both end by calling
 * updatebutton unless they return early.
 */
package allador.handlers;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Environment;
import android.os.Process;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import allador.sqsamplesout.MainActivity;
import allador.sqsamplesout.R;
import allador.sqsamplesout.jniUtils;

import history.ResultHistory;
import history.HistoryEntry;

public final class ButtonClickListener implements View.OnClickListener {

    /**
     * Fixed per instance, this code chooses which switch branch runs in onClick.
     */
    public final int action;
    public final MainActivity activity;

    public ButtonClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity= activity;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {

            case 1:
                activity.finish();
                // Killing the process after finish ends the app outright instead of leaving it
                // running in the background.
                Process.killProcess(Process.myPid());
                break;

            case 2:
                // The mode cycles 0 → 1 → 2 → 0, and any other value is left unchanged.
                if (activity.viewId == 0) {
                    activity.viewId = 1;
                } else if (activity.viewId == 1) {
                    activity.viewId = 2;
                } else if (activity.viewId == 2) {
                    activity.viewId = 0;
                }
                // Marks the activity as resumed, then asks the capture handler to restart the
                // preview after the mode change.
                MainActivity.resumed = true;
                activity.captureHandler.sendEmptyMessage(R.id.restart_preview);
                break;

            case 6:
                break;
            case 5:
                activity.readOutputFile();
                break;
            case 4: {
                final ResultHistory redoHistory = activity.lastResults;
                if (redoHistory.redoAvailable() == 0) {
                    activity.showToast("没有可再执行的记录", false);
                } else {
                    HistoryEntry buttonEntry = null;
                    if (redoHistory.redoAvailable() != 0) {
                        // The redo candidate is the entry at position, which is the first one not
                        // currently applied.
                        buttonEntry = redoHistory.entries[redoHistory.position];
                    }
                    if (buttonEntry == null) {
                        activity.showToast("没有可再执行的记录, 返回null.", false);
                        return;
                    }
                    String barcode = buttonEntry.value;
                    // An empty barcode cannot be resent, so position still moves past it.
                    // Otherwise the same blank entry would block every later redo.
                    if (barcode == null || barcode.length() == 0) {
                        activity.showToast("未找到再执行条码, 条码为空.", false);
                        ResultHistory current = activity.lastResults;
                        if (current.count != 0 && current.position < current.count) {
                            current.position++;
                        }
                        return;
                    }
                    // Resends the barcode to the native library in ReDo mode, passing the AllaDor
                    // folder on external storage and the shared session id.
                    String result = jniUtils.sendBarcode(Environment.getExternalStorageDirectory() + "/AllaDor", barcode, MainActivity.sessionId, "ReDo");
                    if (result.startsWith("SUCCESS")) {
                        activity.messageText.setText("SUCCESS");
                        activity.messageText.setTextColor(Color.GREEN);
                        activity.readOutputFile();
                        ResultHistory current = activity.lastResults;
                        // Position advances only after a successful resend, and never beyond
                        // count.
                        if (current.count != 0 && current.position < current.count) {
                            current.position++;
                        }
                    } else {
                        // On failure, the detailed message is read from out.err.txt as GB2312,
                        // keeping each line with a trailing newline.
                        String file = Environment.getExternalStorageDirectory() + "/AllaDor/out.err.txt";
                        BufferedReader bis;
                        String data = "";
                        try {
                            String line;
                            bis = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GB2312"));
                            while ((line = bis.readLine()) != null) {
                                data += line + "\n";
                            }
                            bis.close();
                        } catch (FileNotFoundException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        activity.messageText.setTextColor(Color.RED);
                        // If the error file is missing, unreadable or empty, data stays empty and
                        // the native result string is shown instead.
                        if (data.length() != 0) {
                            activity.showToast(data, false);
                            activity.messageText.setText(data);
                        } else {
                            activity.showToast(result, false);
                            activity.messageText.setText(result);
                        }
                    }
                    activity.updatebutton();
                }
                break;
            }
            case 3: {
                final ResultHistory undoHistory = activity.lastResults;
                // Nothing is undone when position is 0 (no applied entries) or the history is
                // empty.
                if (undoHistory.position == 0 || undoHistory.count == 0) {
                    activity.showToast("没有可撤销的记录", false);
                } else {
                    // The entry just below position is the most recently applied scan.
                    final HistoryEntry selectedItem = undoHistory.entries[undoHistory.position - 1];
                    if (selectedItem == null) {
                        activity.showToast("没有可撤销的记录，返回null.", false);
                        return;
                    }
                    Log.d("test", "Last Barcode:" + selectedItem.value);
                    String selectedItemBarcode = selectedItem.value;
                    String dir = Environment.getExternalStorageDirectory() + "/AllaDor";
                    String sessionId = MainActivity.sessionId;
                    String result;
                    // The native cancel runs while holding jniUtils.nativeLock. The finally releases the
                    // lock even if the call throws.
                    jniUtils.nativeLock.lock();
                    try {
                        result = jniUtils.sqs_out_cancel(dir, selectedItemBarcode, sessionId);
                    }finally {
                        jniUtils.nativeLock.unlock();
                    }
                    if (result.startsWith("SUCCESS")) {
                        activity.messageText.setText("SUCCESS");
                        activity.messageText.setTextColor(Color.GREEN);
                        activity.showToast("取消[" + selectedItemBarcode + "]完成!", false);
                        activity.readOutputFile();
                        // Position steps back only on success, so a failed cancel can be retried
                        // on the same entry.
                        if (undoHistory.position != 0 && undoHistory.count != 0) {
                            undoHistory.position--;
                        }
                    } else {
                        // Unlike redo, a failed cancel shows the native result directly without
                        // reading out.err.txt.
                        activity.messageText.setText(result);
                        activity.messageText.setTextColor(Color.RED);
                        activity.showToast(result, false);
                    }
                    activity.updatebutton();
                }
                break;
            }
            case 0:
                activity.captureHandler.sendEmptyMessage(R.id.auto_focus);
                break;
            default:
                // counter stays 0 until ConnectThread links successfully, so clicks while
                // connected do nothing. ConnectThread dismisses this dialog when it finishes.
                if (activity.counter == 0) {
                    activity.progressDialog = ProgressDialog.show(activity, "AllaDor", "Connect to host ......", true);
                    new ConnectThread(activity).start();
                }
                break;
        }
    }
}
