package com.welretra.ylxc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welretra.ylxc.R;

import java.util.TreeSet;

/**
 * A screen the app opens without doing its own work here: its title (the manifest's label) under
 * the top bar, a back that closes it, and the extras it is handed, one "key: value" a line.
 */
public class PlainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getTitle().toString());
		StringBuilder text = new StringBuilder();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			for (String key : new TreeSet<String>(extras.keySet())) {
				text.append(key).append(": ").append(extras.get(key)).append('\n');
			}
		}
		((TextView) findViewById(R.id.tv_extras)).setText(text);
	}
}
