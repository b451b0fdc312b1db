/*
 * Handles broadcasts for the main activity and acts on the Type extra: SHOW shows a toast, State
 * updates the state line, FlushSInfo reloads the output file and Decode passes a barcode to the
 * decode handler. Exceptions in either the reading or the handling phase are swallowed, so a
 * malformed intent is simply dropped.
 */
package allador.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BaseBundle;

import allador.sqsamplesout.MainActivity;

//Broadcast Receiver
public final class CommandReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public CommandReceiver(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        String Type;
        String Value;
        String Barcode;
        String CodeType;
        boolean showType;
        // If the intent has no extras, the failure here ends handling before any Type is examined.
        try {
            BaseBundle extras = data.getExtras();
            Type = extras.getString("Type");
            Value = extras.getString("Value");
            extras.getString("Dest"); //Dest
            Barcode = extras.getString("Barcode");
            CodeType = extras.getString("BarcodeType");
            showType = extras.getBoolean("ShowType");
        } catch (Exception ee) {
            ee.getStackTrace();
            return;
        }
        try {
            // equals is null-safe. The compareTo checks below throw on a null Type, and the outer
            // catch absorbs that.
            if ("SHOW".equals(Type)) {//Toast
                activity.showToast(Value, showType);
            } else if (Type.compareTo("State") == 0) {
                // The colour reflects the link status that ConnectThread stores in counter before
                // it sends this broadcast.
                if (activity.counter == 1) {//success
                    activity.stateText.setText(Value);
                    activity.stateText.setTextColor(Color.GREEN);
                } else {
                    activity.stateText.setText(Value);
                    activity.stateText.setTextColor(Color.RED);
                }
            } else if (Type.compareTo("FlushSInfo") == 0) {
                activity.readOutputFile();
            } else if (Type.compareTo("Decode") == 0) {
                // While paused is set, any Decode that arrives is ignored. The finally clears the
                // flag even if the handler throws.
                if (!activity.paused) {//not Paused
                    activity.paused = true;
                    try {
                        activity.handleDecodeResult(Barcode, CodeType);
                    } finally {
                        activity.paused = false;
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

}
