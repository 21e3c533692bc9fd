/*
 * Stand-in server (see ShopServer): sign-in.
 */
package shopserver;

import org.json.JSONObject;

class AccountCalls {

	static void register(final ShopServer s) throws Exception {
		// Checks user name and password; answers the session values the app stores.
		s.on("/StoreServer/Store/Login", p -> {
			JSONObject account = s.data.getJSONObject("account");
			if (!account.getString("username").equals(p.get("username")) || !account.getString("password").equals(p.get("password"))) {
				throw new ShopServer.Refused("用户名或密码错误");
			}
			JSONObject store = s.data.getJSONObject("store");
			store.put("storeUrl", ShopServer.url(p, "/h5/shop.html?id=" + store.getString("id")));
			// the seed's pictures are paths on this server: the app gets their URLs
			for (String picture : new String[] { "storeLogo", "defaultStoreBgImg" }) {
				store.put(picture, ShopServer.url(p, store.getString(picture)));
			}
			return ShopServer.ok("登录成功", new JSONObject()
					.put("storeid", account.getString("storeid"))
					.put("username", account.getString("username"))
					.put("storeName", store.getString("storeName"))
					.put("myshop", store)
					.put("orgtype", account.getInt("orgtype"))
					.put("orgname", account.getString("orgname"))
					.put("storeStrategyUrl", ShopServer.url(p, "/h5/strategy.html"))
					.put("isBankBinded", account.getString("isBankBinded"))
					.put("hide_profit", account.getBoolean("hide_profit"))
					.put("today_recomend_type", s.data.getJSONObject("library").getJSONArray("categories").toString())
					.put("sales_json", new JSONObject().put("monthSummary", FinanceCalls.monthSummary(s))
							.put("myorderrate", account.getString("myorderrate")))
					.put("profit", FinanceCalls.totalProfit(s))
					.put("total_gem", account.getString("total_gem")));
		});
	}
}
