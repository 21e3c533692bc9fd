/*
 * Stand-in server (see ShopServer): phone top-up orders and paying pay orders (balance, or a channel:
 * 14 Alipay, 97 UnionPay, 16 WeChat), and what the channels reported.
 */
package shopserver;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

class PayCalls {

	static JSONObject payOrder(ShopServer s, String payOrdeNo) throws Exception {
		for (JSONObject o : ShopServer.list(s.data.getJSONArray("payOrders"))) {
			if (o.getString("payOrdeNo").equals(payOrdeNo)) {
				return o;
			}
		}
		throw new ShopServer.Refused("支付单不存在");
	}

	static void register(final ShopServer s) throws Exception {
		s.on("/FinanceServer/Finance/GainTopUpPhoneList", p -> ShopServer.ok("", s.data.getJSONArray("topUpAmounts")));

		// A top-up order for a face value and a phone, the balance paying what it can, with a pay order for it; while
		// it waits for payment a second one for the same phone and value is refused.
		s.on("/FinanceServer/Finance/TopUpPhone", p -> {
			JSONObject account = s.account(p);
			String phone = p.get("phone"), value = p.get("amount");
			if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
				throw new ShopServer.Refused("手机号码不正确");
			}
			JSONObject goods = null;
			for (JSONObject g : ShopServer.list(s.data.getJSONArray("topUpAmounts"))) {
				if (g.getString("Recharge_Pervalue").equals(value + "元")) {
					goods = g;
				}
			}
			if (goods == null) {
				throw new ShopServer.Refused("没有该充值面值");
			}
			for (JSONObject o : ShopServer.list(s.data.getJSONArray("topUpOrders"))) {
				if (o.getString("recharge_phone").equals(phone) && o.getString("recharge_pervalue").equals(value)
						&& "unpaid".equals(o.getString("state"))) {
					throw new ShopServer.Refused("该号码已有待支付的" + value + "元充值订单");
				}
			}
			BigDecimal price = new BigDecimal(goods.getString("price")), balance = new BigDecimal(account.getString("balance"));
			BigDecimal deductible = price.min(balance);
			JSONObject order = new JSONObject().put("recharge_type", "话费").put("recharge_pervalue", value)
					.put("recharge_goodscode", goods.getString("goodscode")).put("recharge_phone", phone)
					.put("recharge_amount", price.toString()).put("isenough", balance.compareTo(price) >= 0 ? "1" : "0")
					.put("payment", price.subtract(deductible).toString()).put("deductible", deductible.toString());
			JSONArray payOrders = s.data.getJSONArray("payOrders");
			JSONObject pay = new JSONObject().put("payOrdeNo", String.format("TU%d%04d", System.currentTimeMillis(), payOrders.length()))
					.put("payTitle", "话费充值 " + value + "元 " + phone).put("payAmount", price.movePointRight(2).longValueExact())
					.put("payReamrk", "话费充值").put("state", "unpaid").put("reports", new JSONArray())
					.put("deductible", deductible.movePointRight(2).longValueExact());
			payOrders.put(pay);
			s.data.getJSONArray("topUpOrders").put(order.put("payOrdeNo", pay.getString("payOrdeNo")).put("state", "unpaid"));
			return ShopServer.ok("下单成功", new JSONObject(order.toString()).put("payAmount", pay.getLong("payAmount")));
		});

		// Confirms a pay order for a channel; a balance that covers it pays it whole at once ("3003"), else the channel is
		// asked for what the balance part ("deductible", in fen) leaves.
		s.on("/FinanceServer/Finance/ConfirmPayOrder", p -> {
			JSONObject account = s.account(p);
			JSONObject order = payOrder(s, p.get("payOrdeNo"));
			int payment = Integer.parseInt(p.get("payment"));
			if (payment != 14 && payment != 97 && payment != 16) {
				throw new ShopServer.Refused("不支持的支付方式");
			}
			if ("paid".equals(order.getString("state"))) {
				throw new ShopServer.Refused("该订单已支付");
			}
			BigDecimal balance = new BigDecimal(account.getString("balance"));
			BigDecimal amount = new BigDecimal(order.getLong("payAmount")).movePointLeft(2);
			String status = "3001", tradeNo = System.currentTimeMillis() + order.getString("payOrdeNo").substring(2);
			JSONObject extend = new JSONObject();
			if (balance.compareTo(amount) >= 0) {
				account.put("balance", balance.subtract(amount).toString());
				paid(s, order);
				status = "3003";
			} else if (payment == 16) {
				String nonce = Long.toHexString(tradeNo.hashCode() & 0xffffffffL), time = String.valueOf(System.currentTimeMillis() / 1000);
				extend.put("appid", "wx0standin0shop").put("partnerid", "1900000109").put("prepayid", "wx" + tradeNo)
						.put("noncestr", nonce).put("timestamp", time).put("package", "Sign=WXPay")
						.put("sign", Integer.toHexString((tradeNo + nonce + time).hashCode()).toUpperCase());
			}
			return ShopServer.ok("", new JSONObject().put("payOrdeNo", order.getString("payOrdeNo"))
					.put("payTitle", order.getString("payTitle"))
					.put("payAmount", order.getLong("payAmount") - ("3003".equals(status) ? 0 : order.optLong("deductible")))
					.put("payReamrk", order.getString("payReamrk")).put("tn", "tn=" + tradeNo)
					.put("backUrl", ShopServer.url(p, "/pay/back")).put("frontUrl", ShopServer.url(p, "/pay/front")).put("payment", payment)
					.put("status", status).put("ExtendData", extend));
		});

		// Records what a channel reported for a pay order; once paid ("1") the balance part is taken too.
		s.on("/FinanceServer/Finance/PayCallBack", p -> {
			JSONObject report = new JSONObject(), order = payOrder(s, p.get("payOrdeNo"));
			for (String key : new String[] { "tn", "status", "payAmount", "payment", "payTime", "result" }) {
				report.put(key, p.get(key));
			}
			order.getJSONArray("reports").put(report);
			if ("1".equals(p.get("status")) && "unpaid".equals(order.getString("state"))) {
				JSONObject account = s.data.getJSONObject("account");
				account.put("balance", new BigDecimal(account.getString("balance"))
						.subtract(new BigDecimal(order.optLong("deductible")).movePointLeft(2)).toString());
				paid(s, order);
			}
			return ShopServer.ok("已记录", null);
		});
	}

	/** Marks a pay order paid, and the top-up order it pays. */
	static void paid(ShopServer s, JSONObject order) throws Exception {
		order.put("state", "paid");
		for (JSONObject o : ShopServer.list(s.data.getJSONArray("topUpOrders"))) {
			if (o.getString("payOrdeNo").equals(order.getString("payOrdeNo"))) {
				o.put("state", "paid");
			}
		}
	}
}
