package com.welretra.ylxc;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welretra.ylxc.util.Contents;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh stand-in server on a free port and points the app's server setting at it. */
public class TestServer {

	public static ShopServer start() throws Exception {
		ShopServer server = new ShopServer(0);
		Contents.URL = "http://127.0.0.1:" + server.port();
		Contents.url_image = Contents.URL + "/";
		Contents.H5_URL = Contents.URL + "/h5/";
		return server;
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
		shadowOf(Looper.getMainLooper()).idle();
	}
}
