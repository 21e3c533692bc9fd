/*
 * Stand-in server (see ShopServer): the store's shelf (the seed's "shelf": library product ids in
 * shelf order), the daily store sign-in ("storeSigns": the days signed) and one product's detail.
 */
package shopserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ShopCalls {

	static final int SIGN_GEMS = 5;

	static void register(final ShopServer s) throws Exception {
		final JSONArray shelf = s.data.getJSONArray("shelf");

		// The shelf: sort 1 shelf order, 9 one category (categoryid) in shelf order, else ProductCalls.sortBy.
		s.on("/StoreServer/Store/GetStoreProductList", p -> {
			if (!s.data.getJSONObject("account").getString("storeid").equals(p.get("storeid"))) {
				throw new ShopServer.Refused("店铺不存在");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; i < shelf.length(); i++) {
				JSONObject row = ProductCalls.row(s, shelf.getInt(i), p);
				if (!"9".equals(p.get("sort")) || row.getString("catalogueid").equals(p.get("categoryid"))) {
					rows.add(row);
				}
			}
			ProductCalls.sortBy(rows, p.get("sort"), p.get("sequence"));
			return ShopServer.ok("成功", ShopServer.page(rows, p.get("page"), ProductCalls.PAGE_SIZE));
		});

		// Once a day: the day is recorded and the account gains SIGN_GEMS gems.
		s.on("/StoreServer/Store/AddStoreSign", p -> {
			JSONObject account = s.account(p);
			String today = LocalDate.now().toString();
			JSONArray signs = s.data.getJSONArray("storeSigns");
			for (int i = 0; i < signs.length(); i++) {
				if (today.equals(signs.getString(i))) {
					throw new ShopServer.Refused("今天已经签到过了，明天再来吧");
				}
			}
			signs.put(today);
			account.put("total_gem", String.valueOf(Integer.parseInt(account.getString("total_gem")) + SIGN_GEMS));
			return ShopServer.ok("签到成功，获得" + SIGN_GEMS + "颗钻石", account.getString("total_gem"));
		});

		// Takes the product off the shelf; one not on it is refused.
		s.on("/ProductServer/Product/DeleteProduct", p -> {
			s.account(p);
			for (int i = 0; i < shelf.length(); i++) {
				if (String.valueOf(shelf.getInt(i)).equals(p.get("id"))) {
					shelf.remove(i);
					return ShopServer.ok("下架成功", null);
				}
			}
			throw new ShopServer.Refused("该商品不在货架上");
		});

		s.on("/ProductServer/Product/GetProductDetail", p -> {
			try {
				return ShopServer.ok("成功", ProductCalls.row(s, Integer.parseInt(p.get("id")), p));
			} catch (NumberFormatException e) {
				throw new ShopServer.Refused("商品不存在");
			}
		});
	}
}
