/*
 * Sets the activity's counter to 1 or 0 to record whether the link command succeeded.
 * CommandReceiver uses that value to choose the colour of the State text. The progress dialog
 * opened by the click listener's connect branch is dismissed at the end, even when the host name
 * is empty.
 */
package allador.handlers;

import android.content.Intent;
import android.os.Environment;

import allador.sqsamplesout.MainActivity;
import allador.sqsamplesout.jniUtils;

/**
 * Links to the host from loadHostName off the UI thread and reports the outcome in an
 * "AllaDorOutMSG" State broadcast.
 */
public final class ConnectThread extends Thread {

    public final MainActivity activity;

    public ConnectThread(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        String hostName = activity.loadHostName();
        MainActivity.hostName = hostName;
        // An empty host name skips the link attempt entirely, and no State broadcast is sent.
        if (hostName.length() != 0) {
            String pscode = "link:" + MainActivity.hostName;
            String result = jniUtils.sendBarcode(Environment.getExternalStorageDirectory() + "/AllaDor", pscode, MainActivity.sessionId, "Auto");

            if (result != null && result.startsWith("SUCCESS")) {
                activity.counter = 1;
                if (pscode.startsWith("link:") || pscode.startsWith("login:")) {
                    Intent brocast = new Intent("AllaDorOutMSG");
                    brocast.putExtra("Type", "State");
                    String output = pscode + " SUCCESS";
                    brocast.putExtra("Value", output);
                    activity.sendBroadcast(brocast);
                }

            } else {
                activity.counter = 0;
                Intent brocast = new Intent("AllaDorOutMSG");
                brocast.putExtra("Type", "State");
                // The failure text is the native result followed by the host in parentheses, for
                // example "ERR(host1)".
                brocast.putExtra("Value", result + "(" + MainActivity.hostName + ")");
                activity.sendBroadcast(brocast);

            }
        }
        activity.progressDialog.dismiss();
    }
}
