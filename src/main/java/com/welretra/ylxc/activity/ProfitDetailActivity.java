/*
 * Shows one month's profit entries as a paged pull-to-refresh list and lets the user ask for a
 * cash withdrawal. onCreate builds the views and starts a GetProfitDetailsAsyncTask for page 1.
 * Both task types report back through handler, whose message code picks the branch. All list data
 * lives in value as one JSON string per row, sorted by addTime text in reverse. The first details
 * reply installs the pull listeners and adapter, and later pulls reset or raise page and start a
 * new details task, while a successful withdrawal rewrites row statuses and limits the list to
 * pulling from the end.
 */
package com.welretra.ylxc.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ylxc.R;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.GetProfitDetailsAsyncTask;
import com.welretra.ylxc.task.WithdrawCashAsyncTask;
import com.welretra.ylxc.util.VpAux;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfitDetailActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "ProfitDetailActivity";
	private PullToRefreshListView ll_pullview = null;
	private ImageView img_back;
	private GetProfitDetailsAsyncTask task_detail = null;
	private WithdrawCashAsyncTask task_cash = null;
	private String month = null;
	/**
	 * Page number sent with each details request: it starts at 1, pull-down resets it to 1,
	 * pull-up raises it, and refused or empty replies step it back.
	 */
	private int page = 1;
	/**
	 * Rows shown by ListAdapter, each a JSON object kept as its text; a new list replaces it on
	 * page 1, and later pages append to it.
	 */
	private ArrayList<String> value = new ArrayList<String>();
	/**
	 * Becomes true after the first details reply, so the pull listener and adapter are set up
	 * once.
	 */
	private boolean initFreshListView = false;
	private boolean isToast = false;
	LinearLayout ll_back;
	LinearLayout ll_bg_profit;
	TextView tv_top_title;
	/**
	 * Receives every task result on the thread that created the activity; what selects the branch,
	 * and obj, when present, is the JSON reply text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message ends the loading dialog, whatever its code.
			LoadingDialog.dismissProgressDialog();
			JSONObject j = null;
			try {
				// A null obj leaves j null; the timeout and stop branches never read it.
				if (msg.obj != null) {
					j = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0: // 连接超时
					if (ll_pullview.getState() == State.REFRESHING) {
						ll_pullview.onRefreshComplete();
					}
					task_detail = null;
					// A page that timed out is asked for again by the next pull-up.
					if (page != 1) {
						--page;
					}
					Toast.makeText(ProfitDetailActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155: // 暂停所有正在执行的任务
					stopAllTask();
					break;
				case 101: // 收益明细返回
					task_detail = null;
					handlerProfit(j);
					break;
				case 102: // 收益明细返回
					task_detail = null;
					handlerProfit(j);
					isToast = false;
					break;
				case 135: // 提现返回
					task_cash = null;
					Toast.makeText(ProfitDetailActivity.this,
							j.getString("Message"), Toast.LENGTH_SHORT).show();
					handlerCash(j.getString("ResultCode"));
					break;
				case 136: // 提现超时
					task_cash = null;
					Toast.makeText(ProfitDetailActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ProfitDetailActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}

		// Runs once, from handlerProfit's finally block, so the list has no listener or adapter
		// until the first details reply arrives.
		private void initPullFreshView() {
			ll_pullview
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pull-down starts over at page 1, so handlerProfit replaces value
							// instead of appending to it.
							page = 1;
							task_detail = new GetProfitDetailsAsyncTask(
									ProfitDetailActivity.this, handler);
							String[] p = new String[] { String.valueOf(page),
									month };
							task_detail.execute(p);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// The page is raised before the request; it is lowered again if that
							// page comes back empty, fails or times out.
							page++;
							// A details request still held is cancelled first, so task_detail
							// always names the newest page request.
							if (task_detail != null
									&& !task_detail.isCancelled()) {
								task_detail.cancel(true);
								task_detail = null;
							}
							task_detail = new GetProfitDetailsAsyncTask(
									ProfitDetailActivity.this, handler);
							String[] p = new String[] { String.valueOf(page),
									month };
							task_detail.execute(p);
						}
					});

			// BOTH enables pull-down for a reload and pull-up for the next page.
			ll_pullview.setMode(Mode.BOTH);
			ListView actualListView = ll_pullview.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(new ListAdapter(ProfitDetailActivity.this));
		}

		// Applies one details reply to value. For example, page 3 coming back as an empty array
		// sets page to 2 and shows the no-more-data text. Page 1 coming back empty sets page to 0
		// and shows the tip, so the next pull-up asks for page 1 again.
		private void handlerProfit(JSONObject json) {

			try {
				// Data is read as text here, so an empty JSON array still passes as "[]" and
				// reaches the empty-array branch below.
				if (!"1000".equals(json.getString("ResultCode"))
						|| json.getString("Data").length() <= 0) {
					Toast.makeText(ProfitDetailActivity.this,
							json.getString("Message"), Toast.LENGTH_SHORT)
							.show();
					if (page != 1) {
						--page;
					}
					return;
				}
				// On page 1 the old rows are dropped before the new ones are added.
				if (page == 1) {
					value = new ArrayList<String>();
					if (ll_pullview.getState() == State.REFRESHING) {
						ll_pullview.onRefreshComplete();
					}
				}
				JSONArray ja = json.getJSONArray("Data");
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> item = new HashMap<String, Object>();
				if (ja.length() == 0) {
					--page;
					if (page == 0) {
						Toast.makeText(
								ProfitDetailActivity.this,
								getString(R.string.ProfitDetailActivity_tip),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								ProfitDetailActivity.this,
								getString(R.string.ProfitDetailActivity_no_moredata),
								Toast.LENGTH_SHORT).show();
					}
				}
				for (int i = 0; i < ja.length(); i++) {
					value.add(ja.getString(i));
				}
				// Sorting the whole list after each append keeps the rows in comparator order,
				// whichever page an entry came from.
				Collections.sort(value, comparator);
				// The check page >= 1 excludes an empty first page, which has just set page to 0.
				// The toast reports how many entries this page added.
				if (page >= 1 && ja.length() > 0) {
					Toast.makeText(
							ProfitDetailActivity.this,
							getString(R.string.ProfitDetailActivity_start)
									+ ja.length()
									+ getString(R.string.ProfitDetailActivity_end),
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				// A parse failure clears every row, and the finally block then shows the empty
				// list.
				e.printStackTrace();
				value = new ArrayList<String>();
				Toast.makeText(ProfitDetailActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			} finally {
				// Also after the early return above, so a refused page still ends the refresh and
				// leaves the list ready for another pull.
				if (!initFreshListView) {
					initPullFreshView();
					initFreshListView = true;
				}
				// The adapter reads value, which this reply may have changed.
				((BaseAdapter) ((HeaderViewListAdapter) ll_pullview.getRefreshableView().getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				ll_pullview.onRefreshComplete();
			}
		}

		// On ResultCode 1000, every row whose status is not "1" is set to "3" in place, so rows
		// with statuses 1, 2, 2 become 1, 3, 3. Any other code leaves the rows as they were.
		private void handlerCash(String result) {
			try {
				if (result != null && result.equals("1000")) {
					for (int i = 0; i < value.size(); i++) {
						JSONObject j = new JSONObject(value.get(i));
						String status = j.getString("status");
						if (null != status && !status.equals("1")) {
							j.remove("status");
							j.put("status", "3");
						}
						// Removing and re-adding at index i keeps the row order and the list size,
						// so the loop index stays valid.
						value.remove(i);
						value.add(i, j.toString());
					}
					// After a withdrawal the two-way listener is swapped for one that only loads
					// the next page, and PULL_FROM_END below turns off pull-down reload.
					ll_pullview
							.setOnRefreshListener(new OnRefreshListener<ListView>() {
								@Override
								public void onRefresh(
										PullToRefreshBase<ListView> refreshView) {
									page++;
									if (task_detail != null
											&& !task_detail.isCancelled()) {
										task_detail.cancel(true);
										task_detail = null;
									}
									task_detail = new GetProfitDetailsAsyncTask(
											ProfitDetailActivity.this, handler);
									String[] p = new String[] {
											String.valueOf(page), month };
									task_detail.execute(p);
								}
							});
					ll_pullview.setMode(Mode.PULL_FROM_END);
					ListView actualListView = ll_pullview.getRefreshableView();
					registerForContextMenu(actualListView);
					// A fresh adapter over the same value list shows the rewritten statuses.
					actualListView.setAdapter(new ListAdapter(
							ProfitDetailActivity.this));
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ProfitDetailActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}

		// Adapts value to rows. It reads the activity's list directly, so whoever changes value
		// must notify it.
		class ListAdapter extends BaseAdapter {

			LayoutInflater layoutInflater;

			public ListAdapter(Context context) {
				this.layoutInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return value.size();
			}

			@Override
			public Object getItem(int position) {
				// An index outside value yields null instead of throwing.
				Object o = null;
				try {
					o = value.get(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return o;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ItemView itemView = null;
				// New rows inflate item_profit_detail and keep their views in an ItemView tag;
				// recycled rows reuse that tag instead of looking the views up again.
				if (convertView == null) {
					itemView = new ItemView();
					convertView = layoutInflater.inflate(
							R.layout.item_profit_detail, null);
					itemView.profit_money = (TextView) convertView
							.findViewById(R.id.profit_money);
					itemView.profit_order = (TextView) convertView
							.findViewById(R.id.profit_order);
					itemView.profit_des = (TextView) convertView
							.findViewById(R.id.profit_des);
					itemView.profit_time = (TextView) convertView
							.findViewById(R.id.profit_time);
					itemView.ll_profit1 = (LinearLayout) convertView
							.findViewById(R.id.ll_profit1);
					itemView.ll_profit2 = (LinearLayout) convertView
							.findViewById(R.id.ll_profit2);
					itemView.ll_profit3 = (LinearLayout) convertView
							.findViewById(R.id.ll_profit3);
					itemView.ll_profit_info = (LinearLayout) convertView
							.findViewById(R.id.ll_profit_info);
					convertView.setTag(itemView);
				} else {
					itemView = (ItemView) convertView.getTag();
				}
				try {
					// The row's JSON text is parsed again on each bind. A missing key stops the
					// bind at that point, and the row keeps whatever was set before it.
					JSONObject j = new JSONObject(value.get(position));
					itemView.profit_money.setText(j.getString("profit"));
					final String order_No = j.getString("order_no");
					itemView.profit_order
							.setText(getString(R.string.ProfitActivity_order)
									+ order_No);

					itemView.profit_des.setText(getString(R.string.ProfitActivity_des)
							+ j.getString("description"));
					itemView.profit_time
							.setText(getString(R.string.ProfitActivity_time)
									+ j.getString("addTime"));
					final String order_type = j.getString("status");
					int order_status = Integer.parseInt(order_type);
					int order_id = Integer.parseInt(j.getString("order_id"));
					itemView.ll_profit_info
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});
					String status = j.getString("status");
					// Status "1", "2" or "3" shows the matching one of the three layouts and hides
					// the other two.
					if (status.equals("1")) {
						itemView.ll_profit1.setVisibility(View.VISIBLE);
						itemView.ll_profit2.setVisibility(View.GONE);
						itemView.ll_profit3.setVisibility(View.GONE);
					} else if (status.equals("2")) {
						itemView.ll_profit1.setVisibility(View.GONE);
						itemView.ll_profit2.setVisibility(View.VISIBLE);
						itemView.ll_profit3.setVisibility(View.GONE);
					} else if (status.equals("3")) {
						itemView.ll_profit1.setVisibility(View.GONE);
						itemView.ll_profit2.setVisibility(View.GONE);
						itemView.ll_profit3.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return convertView;
			}

			/**
			 * Holds a row's views, so getView looks them up only once per inflated row.
			 */
			class ItemView {
				TextView profit_money;
				TextView profit_order;
				TextView profit_des;
				TextView profit_time;
				LinearLayout ll_profit1;
				LinearLayout ll_profit2;
				LinearLayout ll_profit3;
				LinearLayout ll_profit_info;
			}
		}

		// Cancels whichever task is still held and clears its field. Calls made inside the handler
		// use this copy, which acts on the same two activity fields as the activity's own
		// stopAllTask.
		private void stopAllTask() {
			if (task_cash != null) {
				task_cash.cancel(true);
				task_cash = null;
			}
			if (task_detail != null) {
				task_detail.cancel(true);
				task_detail = null;
			}
		}
	};
	/**
	 * Orders rows by comparing addTime text in reverse. For lhs "A" and rhs "B",
	 * "B".compareTo("A") is positive, so "B" sorts first. Text comparison goes character by
	 * character, so "9" sorts before "10". Entries that fail to parse compare as equal.
	 */
	Comparator<String> comparator = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			int i = 0;
			try {
				JSONObject j1 = new JSONObject(lhs);
				JSONObject j2 = new JSONObject(rhs);
				i = j2.getString("addTime").compareTo(j1.getString("addTime"));
			} catch (Exception e) {

			}
			return i;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before initTopView reads it for the title.
		mContext = this;
		// The layout must be set before the init methods look up views.
		setContentView(R.layout.activity_profit_detail);
		initTopView();
		initView();
		initValue();
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitle(mContext.getString(R.string.ProfitDetailActivity_title));
		this.ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initView() {
		ll_pullview = (PullToRefreshListView) findViewById(R.id.ll_pullview);
		ll_bg_profit = (LinearLayout) findViewById(R.id.ll_bg_profit);
		// Each tap starts a withdrawal unless one is still held in task_cash. The field is cleared
		// when handler gets code 135 or 136, or by stopAllTask.
		ll_bg_profit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (task_cash == null) {
					LoadingDialog.showProgressDialog(
							ProfitDetailActivity.this, handler);
					task_cash = new WithdrawCashAsyncTask(
							ProfitDetailActivity.this, handler);
					task_cash.execute();
				} else {
					Toast.makeText(
							ProfitDetailActivity.this,
							getString(R.string.ProfitDetailActivity_task_exist),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initValue() {
		// month comes from the starting intent and is sent with every details request, alongside
		// the page number.
		month = getIntent().getStringExtra("month");
		value = new ArrayList<String>();
		// The dialog shown here is dismissed by the first message handler receives.
		LoadingDialog.showProgressDialog(this, handler);
		task_detail = new GetProfitDetailsAsyncTask(this, handler);
		String[] p = new String[] { String.valueOf(page), month };
		task_detail.execute(p);

	}

	@Override
	protected void onDestroy() {
		// Cancels any held task before the views are torn down.
		stopAllTask();
		VpAux.destroyView(this);
		super.onDestroy();
	}

	private void stopAllTask() {
		if (task_cash != null) {
			task_cash.cancel(true);
			task_cash = null;
		}
		if (task_detail != null) {
			task_detail.cancel(true);
			task_detail = null;
		}
	}

}
