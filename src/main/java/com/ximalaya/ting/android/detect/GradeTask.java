/*
 * Runs the native type lookup of the shared PhoneGrade instance on a background thread and hands
 * back its result.
 */
package com.ximalaya.ting.android.detect;

import android.os.AsyncTask;

class GradeTask extends AsyncTask<Void, Void, Integer> {
    @Override
    protected Integer doInBackground(Void... voids) {
        return PhoneGrade.getInstance().getNativeType();
    }

}
