package com.welretra.ylxc;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.welretra.ylxc.activity.LoginActivity;
import com.welretra.ylxc.activity.MainActivity;
import com.welretra.ylxc.util.Contents;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh stand-in server on a free port and points the app's server setting at it; the
 * app's tasks then run inline, so one idle() of the main looper delivers their results.
 */
public class TestServer {

	public static final String USER = "13800138000";
	public static final String PASSWORD = "123456";

	public static ShopServer start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		ShopServer server = new ShopServer(0);
		Contents.URL = "http://127.0.0.1:" + server.port();
		Contents.url_image = Contents.URL + "/";
		Contents.H5_URL = Contents.URL + "/h5/";
		return server;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in on the sign-in screen as a user would; returns the main screen it opens. */
	public static MainActivity signIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(USER);
		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		idle();
		Intent main = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/** Shows the main screen's tab titled titleRes, as a tap on it would. */
	public static void showTab(MainActivity main, int titleRes) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(main.getString(titleRes));
		idle();
	}

	/** A handler that keeps what it is sent. */
	public static class Inbox extends Handler {
		public final List<Message> got = new ArrayList<Message>();

		public Inbox() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}

		public Message last() {
			return got.get(got.size() - 1);
		}
	}

	/** Runs the task to its end, then the main looper, so onPostExecute and its messages have run. */
	@SafeVarargs
	public static <P> void run(AsyncTask<P, ?, ?> task, P... params) throws Exception {
		task.execute(params);
		task.get(20, TimeUnit.SECONDS);
		idle();
	}
}
