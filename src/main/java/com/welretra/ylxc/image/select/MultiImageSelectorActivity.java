/*
 * Lists the image files in the public Pictures directory by name and returns the absolute path of
 * the one tapped. mPaths and the adapter's name list are filled in the same order, so a list
 * position indexes both.
 */
package com.welretra.ylxc.image.select;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择图片：列出本机图片目录里的图片，点一张即选中（select_count_mode 0：单选）。
 * 选中时返回 RESULT_OK 和 String 列表 "select_result"（所选图片的路径）；返回键为 RESULT_CANCELED。
 */
public class MultiImageSelectorActivity extends BaseActivity {

	/**
	 * Absolute paths that match, index for index, the file names shown in the list.
	 */
	private final ArrayList<String> mPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getString(R.string.image_select_title));

		ArrayList<String> names = new ArrayList<String>();
		// listFiles gives null when the directory is missing or unreadable, which leaves the list
		// empty so that the empty view shows.
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		if (files != null) {
			// Sorting File objects orders them by path name, which sets the order of the rows.
			Arrays.sort(files);
			for (File f : files) {
				// Only regular files whose lowercased name ends in one of these extensions are
				// listed, e.g. "IMG.JPG" matches, while "notes.txt" and subfolders do not.
				if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
					mPaths.add(f.getAbsolutePath());
					names.add(f.getName());
				}
			}
		}
		ListView list = (ListView) findViewById(R.id.lv_images);
		list.setEmptyView(findViewById(R.id.tv_images_empty));
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_menu_left, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result is always a one-item list holding the tapped path.
				ArrayList<String> result = new ArrayList<String>();
				result.add(mPaths.get(position));
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
				finish();
			}
		});
	}
}
