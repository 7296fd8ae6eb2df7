package com.briravan.foodcart.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.Firebase;
import com.briravan.foodcart.storage.FireBaseStorage;

/**
 * Sends Firebase details to the server in the background and keeps them once the server took them.
 * The outcome is only logged, never shown.
 */
public class FirebaseTask extends AsyncTask<String, String, Boolean> {
	Context context;
	Firebase firebasedetails;

	public FirebaseTask(Context context, Firebase details) {
		super();
		this.context = context;
		this.firebasedetails = details;
	}

	@Override
	protected Boolean doInBackground(String... params) {
         return UserConnections.updateFireBaseDetails(context,firebasedetails);
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		super.onPostExecute(sent);
      // The string concatenation prints "null" instead of throwing if the result is null.
      Log.d("FireBaseStatus",""+sent);
      if (Boolean.TRUE.equals(sent)) {
          FireBaseStorage.putFireBase(context, firebasedetails);
      }
	}
}
