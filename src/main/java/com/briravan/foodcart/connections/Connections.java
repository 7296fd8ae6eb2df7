/*
 * Reads a server reply shaped as JSON with a success flag, a message and update flags, and decides
 * whether the caller may use the message. checkForRequestStatus parses the string and, on success,
 * asks checkForUpdate whether a forced update is demanded; the message comes back only when none
 * is. Forced updates and failures are shown to the user on the UI thread and yield null.
 */
package com.briravan.foodcart.connections;

import android.app.Activity;
import android.widget.Toast;

import com.briravan.foodcart.util.dialogs.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class Connections {
    /**
     * Returns true only when fUpdate is false; uMessage must be present in either case, since
     * getString throws JSONException before the branch.
     */
    public static boolean checkForUpdate(Activity activity, JSONObject jsonResponse)
            throws JSONException {

        Boolean fUpdate = jsonResponse.getBoolean("fUpdate");
        Boolean rUpdate = jsonResponse.getBoolean("rUpdate");

        String uMessage = jsonResponse.getString("uMessage");

        if(!fUpdate){
            return true;
        }else{
            // Dialogs are posted through runOnUiThread because this may run on a network thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialogs.createForcedUpdateDialog(activity,uMessage);
                }
            });
        }


        return false;
    }

    public static String checkForRequestStatus(final Activity activity, String strResponse) throws JSONException {

        JSONObject jsonResponse =  new JSONObject(strResponse);

        boolean status = jsonResponse.getBoolean("status");
        if(status){
            if(checkForUpdate(activity,jsonResponse) == true){
                return  jsonResponse.getString("message");
            }
        }else{
            // A false status shows the server's message as a long toast and falls through to
            // return null.
            final String message = jsonResponse.getString("message");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,message,Toast.LENGTH_LONG).show();
                }
            });
        }

        return null;
    }

}
