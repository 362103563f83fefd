/*
 * Keeps a local clock seeded from a server timestamp: parse reads "time" from a JSON string, reSet
 * stores it as epoch milliseconds and starts a Timer that adds 1000 every second, and getTime
 * returns the running value. reSet, getTime and the tick share one lock, so reads never interleave
 * with an update.
 */
package com.my.m.servertime;

import android.util.Log;

import com.lf.view.tools.TimeFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ServerTime {

	public static final String SERVER_NORMAL_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private Timer mTimer;
	private TimerTask mTimerTask;

	private long mTime;

	private static ServerTime mInstance;

	public static ServerTime getInstance() {
		if (mInstance == null) {
			mInstance = new ServerTime();
		}
		return mInstance;
	}

	private ServerTime() {
	}

	public void parse(String data) {
		try {
			JSONObject result = new JSONObject(data);
			String timeStr = result.getString("time");
			SimpleDateFormat sdf = new SimpleDateFormat(SERVER_NORMAL_FORMAT);
			// No time zone is set on the format, so the text is read in the device's default zone;
			// any failure is printed and leaves the previous time running.
			long time = sdf.parse(timeStr).getTime();
			Log.i("miya123", "server time:" + timeStr + " server time convert:" + TimeFormatUtils.longToString(time, TimeFormatUtils.STANDARD_FORMAT_2));
			reSet(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void reSet(long time) {
		mTime = time;
		// The old timer is stopped before a new one is made so only one timer advances the value.
		stopTimer();
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// A tick of a timer that a reset has replaced adds nothing.
				synchronized (ServerTime.this) {
					if (mTimerTask == this) mTime += 1000;
				}
			}
		};
		// The first tick runs at once, so shortly after a reset getTime reads the seed plus 1000,
		// then one more 1000 per second.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	public void stopTimer() {
		// On the first reset both fields are null; the empty catches absorb the resulting
		// exceptions.
		try {
			mTimer.cancel();
		} catch (Exception e) {
		}
		try {
			mTimerTask.cancel();
		} catch (Exception e) {
		}
		mTimer = null;
		mTimerTask = null;
	}

	public synchronized long getTime() {
		return mTime;
	}

}
