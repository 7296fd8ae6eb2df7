package com.briravan.foodcart.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briravan.foodcart.dto.User;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class UpdateUserTask extends AsyncTask<Void, Void, Boolean> {

    public UpdateUserTask(Context context, User user) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        throw new UnsupportedOperationException();
    }
}
