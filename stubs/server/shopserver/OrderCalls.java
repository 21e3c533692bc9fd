/*
 * Stand-in server (see ShopServer): the buyer's and the seller's orders by status, one order's
 * details, and the pay results the order screen reports.
 */
package shopserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderCalls {

	/** The list rows of one status: order number, status name and the first product. */
	static JSONArray rows(ShopServer s, String key, String status, java.util.Map<String, String> p) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject o : ShopServer.list(s.data.getJSONArray(key))) {
			if (o.optString("status").equals(status)) {
				JSONObject first = ShopServer.addresses(o.getJSONArray("productList").getJSONObject(0), p, ShopServer.GOODS_PICTURES);
				rows.put(new JSONObject(first, new String[] { "product", "productImage_300_300", "productPrice", "quantity", "specs" })
						.put("orderNo", o.getString("orderNo")).put("orderStatusName", o.getString("orderStatusName")));
			}
		}
		return rows;
	}

	static void register(final ShopServer s) throws Exception {
		s.on("/OrderServer/Order/GetBuyOrderList", p -> {
			s.account(p);
			return ShopServer.ok("成功", rows(s, "buyerOrders", p.get("status"), p));
		});

		s.on("/OrderServer/Order/GetSellOrderList", p -> {
			s.account(p);
			return ShopServer.ok("成功", rows(s, "sellerOrders", p.get("status"), p));
		});

		s.on("/OrderServer/Order/OrderInfo", p -> {
			s.account(p);
			for (String key : new String[] { "buyerOrders", "sellerOrders" }) {
				for (JSONObject o : ShopServer.list(s.data.getJSONArray(key))) {
					if (o.getString("orderNo").equals(p.get("orderNo"))) {
						JSONObject order = new JSONObject(o.toString());
						JSONArray products = order.getJSONArray("productList");
						for (int i = 0; i < products.length(); i++) {
							products.put(i, ShopServer.addresses(products.getJSONObject(i), p, ShopServer.GOODS_PICTURES));
						}
						return ShopServer.ok("成功", order);
					}
				}
			}
			throw new ShopServer.Refused("订单不存在");
		});

		// Records what the channel (weixin: errCode, unionpay: pay_result) reported for the buyer's
		// order handed to it ("paying"); a paid order moves on to be shipped (status 1).
		s.on("/OrderServer/Order/ReportPayResult", p -> {
			s.account(p);
			JSONObject order = null;
			for (JSONObject o : ShopServer.list(s.data.getJSONArray("buyerOrders"))) {
				if (o.optBoolean("paying")) {
					order = o;
				}
			}
			if (order == null) {
				throw new ShopServer.Refused("没有待确认的支付");
			}
			String channel = p.get("channel"), result = p.get("result");
			boolean paid = "weixin".equals(channel) ? "0".equals(result) : "success".equalsIgnoreCase(result);
			s.data.getJSONArray("payReports").put(new JSONObject().put("orderNo", order.getString("orderNo"))
					.put("channel", channel).put("result", result).put("paid", paid));
			if (paid) {
				order.remove("paying");
				order.put("status", 1).put("orderStatusName", "待发货")
						.put("paymentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
			return ShopServer.ok("订单" + order.getString("orderNo") + (paid ? "支付成功" : "未支付：" + result),
					new JSONObject().put("orderNo", order.getString("orderNo")).put("status", order.getInt("status")));
		});
	}
}
