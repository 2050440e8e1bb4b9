package com.dratavik.ma_explore;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Decides the daily login reward for a network time: null while the last award is less than a
 * day old, else the day of the run of daily awards, "1" when there is none or the last award is
 * two days or more old.
 */
public class LoginCheckTask extends AsyncTask<Long, Void, String> {

    public interface ILoginCheckTaskCompleteListener {
        void onComplete(String day);
    }

    private Context mContext;
    private ILoginCheckTaskCompleteListener mListener;

    public LoginCheckTask(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLoginCheckTaskCompleteListener(ILoginCheckTaskCompleteListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Long... params) {
        long now = params[0];
        LoginDbAdapter db = new LoginDbAdapter(mContext).open();
        List<Long> times = db.getAwardTimes();
        db.close();

        long oneDay = MainActivity.ONE_DAY_TIME_IN_MS;
        if (times.isEmpty() || now - times.get(0) >= 2 * oneDay) {
            return "1";
        }
        if (now - times.get(0) < oneDay) {
            return null;
        }
        int run = 1;
        while (run < times.size() && times.get(run - 1) - times.get(run) < 2 * oneDay) {
            run++;
        }
        return String.valueOf(run + 1);
    }

    @Override
    protected void onPostExecute(String day) {
        if (mListener != null) {
            mListener.onComplete(day);
        }
    }
}
