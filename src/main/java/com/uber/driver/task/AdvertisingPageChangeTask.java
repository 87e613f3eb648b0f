/*
 * Advances a ViewPager on a timer. The background loop sleeps interval milliseconds, reads the
 * pager's current item plus one into idx, and publishes progress so onProgressUpdate moves the
 * pager on the UI thread, wrapping by mod. The loop ends when isRunning is cleared through
 * setRunning or onCancelled, or when the sleep is interrupted.
 */
package com.uber.driver.task;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

public class AdvertisingPageChangeTask extends AsyncTask<String, String, String> {

    boolean isRunning = true;
    int idx = 0;
    int mod;
    ViewPager pager;
    int interval;

    public AdvertisingPageChangeTask(ViewPager pager, int mod, int interval) {
        super();
        this.mod = mod;
        this.pager = pager;
        this.interval = interval;
    }

    @Override
    protected String doInBackground(String... params) {
        while (isRunning) {
            try {
                Thread.sleep(interval);
                // Starting from the current item means a manual swipe changes where the rotation
                // continues.
                idx = pager.getCurrentItem();
                idx++;
                publishProgress();
            } catch (InterruptedException e) {
                e.printStackTrace();
                isRunning = false;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (mod > 0) {
            // With mod 3 and current item 2, idx becomes 3 and 3 % 3 returns the pager to page 0;
            // a mod of 0 or less leaves the pager where it is.
            pager.setCurrentItem(idx % mod, true);
        }
    }

    @Override
    protected void onCancelled(String result) {
        isRunning = false;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setMod(int mod) {
        this.mod = mod;
    }

}
