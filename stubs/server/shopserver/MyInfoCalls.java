/*
 * Stand-in server (see ShopServer): my info (profit per month, identity and bank-card state), one
 * month's profit details, invest records and coupons.
 */
package shopserver;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class MyInfoCalls {

	static final int PROFIT_PAGE_SIZE = 5;

	static void register(final ShopServer s) throws Exception {
		s.on("/FinanceServer/Finance/MyProfit", p -> {
			s.account(p);
			return ShopServer.ok("成功", new JSONObject().put("monthSummary", FinanceCalls.monthSummary(s)));
		});

		s.on("/FinanceServer/Finance/GainFinanceIndex", p -> {
			JSONObject account = s.account(p);
			return ShopServer.ok("成功", new JSONObject().put("isidentity", account.getInt("isIdentity"))
					.put("isbank", account.getInt("isbank")));
		});

		// One month's profit details, newest first, PROFIT_PAGE_SIZE a page.
		s.on("/FinanceServer/Finance/GetProfitDetails", p -> {
			s.account(p);
			List<JSONObject> rows = ShopServer.list(s.data.getJSONArray("profitDetails"));
			rows.removeIf(r -> !r.optString("month").equals(p.get("month")));
			ShopServer.sort(rows, "addTime", false);
			return ShopServer.ok("成功", ShopServer.page(rows, p.get("page"), PROFIT_PAGE_SIZE));
		});

		// The account's invest records, newest first, in pages.
		s.on("/FinanceServer/Finance/MyInvest", p -> {
			s.account(p);
			List<JSONObject> rows = ShopServer.list(s.data.getJSONArray("investRecords"));
			ShopServer.sort(rows, "investTime", false);
			return ShopServer.ok("成功", ShopServer.page(rows, p.get("pageindex"), ProductCalls.PAGE_SIZE));
		});

		// Coupon status: "0" not yet received, "1" received and unused, "2" used.
		s.on("/CouponServer/Coupon/GainUnReceiveCouponsList", p -> coupons(s, p, "0"));
		s.on("/CouponServer/Coupon/GainUnUseCouponsList", p -> coupons(s, p, "1"));
	}

	/** The account's coupons of one status, the soonest to end first. */
	private static JSONObject coupons(ShopServer s, Map<String, String> p, String status) throws Exception {
		s.account(p);
		List<JSONObject> rows = ShopServer.list(s.data.getJSONArray("coupons"));
		rows.removeIf(r -> !status.equals(r.optString("status")));
		ShopServer.sort(rows, "endTime", true);
		return ShopServer.ok("成功", new JSONArray(rows));
	}
}
