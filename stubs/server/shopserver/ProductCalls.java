/*
 * Stand-in server (see ShopServer): the product library and the wish list.
 */
package shopserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ProductCalls {

	static final int PAGE_SIZE = 10;

	/** Sort codes shared by the product lists: 2 sales, 6 time added, 7 price, 8 rebate; others keep the list's order. */
	static void sortBy(List<JSONObject> rows, String sort, String sequence) {
		String key = "2".equals(sort) ? "sales" : "6".equals(sort) ? "addTime" : "7".equals(sort) ? "productPrice"
				: "8".equals(sort) ? "rebates" : null;
		if (key != null) {
			ShopServer.sort(rows, key, "1".equals(sequence));
		}
	}

	static void register(final ShopServer s) throws Exception {
		final JSONObject library = s.data.getJSONObject("library");

		s.on("/ProductServer/Product/GetProductLibrary", p -> {
			String catalogue = p.containsKey("catalogueid") ? p.get("catalogueid") : "0";
			String keywords = p.containsKey("keywords") ? p.get("keywords") : "";
			List<JSONObject> rows = ShopServer.list(library.getJSONArray("products"));
			rows.removeIf(r -> !("0".equals(catalogue) || catalogue.equals(r.optString("catalogueid")))
					|| !r.optString("productName").contains(keywords));
			sortBy(rows, p.get("sort"), p.get("sequence"));
			return ShopServer.ok("成功", ShopServer.page(rows, p.get("pageindex"), PAGE_SIZE));
		});

		s.on("/ProductServer/Product/WishingProduct", p -> {
			JSONArray wishes = s.data.getJSONArray("wishes");
			JSONArray rows = new JSONArray();
			for (int i = 0; i < wishes.length(); i++) {
				rows.put(product(s, wishes.getInt(i)));
			}
			return ShopServer.ok("成功", rows);
		});
	}

	/** A library product as a shelf row: a copy with the addresses of its pictures and its preview page. */
	static JSONObject row(ShopServer s, int id, java.util.Map<String, String> p) throws Exception {
		JSONObject row = ShopServer.addresses(product(s, id), p, ShopServer.GOODS_PICTURES);
		return row.put("previewUrl", ShopServer.url(p, "/h5/goods.html?id=" + id));
	}

	/** A library product by id, or a refusal. */
	static JSONObject product(ShopServer s, int id) throws Exception {
		for (JSONObject r : ShopServer.list(s.data.getJSONObject("library").getJSONArray("products"))) {
			if (r.getInt("id") == id) {
				return r;
			}
		}
		throw new ShopServer.Refused("商品不存在");
	}
}
