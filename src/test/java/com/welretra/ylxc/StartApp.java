package com.welretra.ylxc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretra.ylxc.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * The app's start here (README): the stand-in server, then MainActivity under Robolectric; it sends
 * the new user to sign in as the seeded account, then shows each tab of the main screen in turn,
 * printing the texts it shows and saving a picture of it as target/main-screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer server = TestServer.start();
		System.out.println("stand-in server on 127.0.0.1:" + server.port());
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = TestServer.signIn();
		TestServer.idle();
		View root = main.getWindow().getDecorView();
		System.out.println("signed in as " + TestServer.USER);
		int[] tabs = { R.string.tab_recommend, R.string.tab_shop, R.string.tab_service, R.string.tab_myinfo };
		for (int i = 0; i < tabs.length; i++) {
			TestServer.showTab(main, tabs[i]);
			System.out.println("tab " + main.getString(tabs[i]) + " shows:");
			printTexts(root);
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File png = new File("target/main-screen-" + (i + 1) + ".png");
			FileOutputStream out = new FileOutputStream(png);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("picture of this tab: " + png.getAbsolutePath());
		}
		server.stop();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
