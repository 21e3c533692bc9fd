/*
 * Stand-in server (see ShopServer): today's recommendations: the adverts, the store events of the
 * broadcast ticker, the recommended products, and putting a library product on the store's shelf.
 */
package shopserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class RecommendCalls {

	static final int TIPS = 10;

	static void register(final ShopServer s) throws Exception {
		// The adverts in their order; site-relative addresses are made absolute on this server.
		s.on("/StoreServer/Store/GainAdvertisementList", p -> {
			JSONArray rows = new JSONArray();
			for (JSONObject ad : ShopServer.list(s.data.getJSONArray("adverts"))) {
				rows.put(ShopServer.addresses(ad, p, "activityUrl", "activityImage", "coverImage"));
			}
			return ShopServer.ok("成功", rows);
		});

		// The latest store events, newest first.
		s.on("/StoreServer/Store/GainRemindMsgTip", p -> {
			List<JSONObject> rows = ShopServer.list(s.data.getJSONArray("storeEvents"));
			ShopServer.sort(rows, "time", false);
			return ShopServer.ok("成功", ShopServer.page(rows, "1", TIPS));
		});

		// The recommended library products as shelf rows; flage 1 marks those on the store's shelf.
		s.on("/ProductServer/Product/TodayRecommedV4", p -> {
			s.account(p);
			JSONArray recommend = s.data.getJSONArray("recommend");
			JSONArray rows = new JSONArray();
			for (int i = 0; i < recommend.length(); i++) {
				int id = recommend.getInt(i);
				rows.put(ProductCalls.row(s, id, p).put("flage", onShelf(s, id) ? 1 : 0));
			}
			return ShopServer.ok("成功", rows);
		});

		// Puts a library product on the store's shelf; refuses an unknown one or one already there.
		s.on("/ProductServer/Product/AddProducts", p -> {
			s.account(p);
			int id = ProductCalls.product(s, Integer.parseInt(p.get("productid"))).getInt("id");
			if (onShelf(s, id)) {
				throw new ShopServer.Refused("该商品已在店铺中");
			}
			s.data.getJSONArray("shelf").put(id);
			return ShopServer.ok("上架成功", new JSONObject().put("id", id));
		});
	}

	static boolean onShelf(ShopServer s, int id) throws Exception {
		JSONArray shelf = s.data.getJSONArray("shelf");
		for (int i = 0; i < shelf.length(); i++) {
			if (shelf.getInt(i) == id) {
				return true;
			}
		}
		return false;
	}
}
