/*
 * Stand-in server (see ShopServer): profit withdrawals and the account balance.
 */
package shopserver;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;

import org.json.JSONObject;

class FinanceCalls {

	/** Profit per month, latest first: [{month, monthProfit}]. */
	static JSONArray monthSummary(ShopServer s) throws Exception {
		Map<String, BigDecimal> sums = new TreeMap<String, BigDecimal>(java.util.Collections.reverseOrder());
		for (JSONObject d : ShopServer.list(s.data.getJSONArray("profitDetails"))) {
			BigDecimal sum = sums.get(d.getString("month"));
			sums.put(d.getString("month"), new BigDecimal(d.getString("profit")).add(sum == null ? BigDecimal.ZERO : sum));
		}
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, BigDecimal> e : sums.entrySet()) {
			rows.put(new JSONObject().put("month", e.getKey()).put("monthProfit", e.getValue().toString()));
		}
		return rows;
	}

	static String totalProfit(ShopServer s) throws Exception {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject d : ShopServer.list(s.data.getJSONArray("profitDetails"))) {
			sum = sum.add(new BigDecimal(d.getString("profit")));
		}
		return sum.toString();
	}

	static void register(final ShopServer s) throws Exception {
		// Applies to withdraw every withdrawable (status "2") profit detail; they become applied ("3").
		s.on("/StoreServer/Store/WithdrawCash", p -> {
			s.account(p);
			BigDecimal sum = BigDecimal.ZERO;
			for (JSONObject d : ShopServer.list(s.data.getJSONArray("profitDetails"))) {
				if ("2".equals(d.getString("status"))) {
					d.put("status", "3");
					sum = sum.add(new BigDecimal(d.getString("profit")));
				}
			}
			if (sum.signum() == 0) {
				throw new ShopServer.Refused("没有可提现的返利");
			}
			return ShopServer.ok("已申请提现 " + sum + " 元", sum.toString());
		});

		// Moves the whole balance out to the given account.
		s.on("/FinanceServer/Finance/WithdrawaBalance", p -> {
			JSONObject account = s.data.getJSONObject("account");
			BigDecimal balance = new BigDecimal(account.getString("balance"));
			if (balance.signum() <= 0) {
				throw new ShopServer.Refused("余额为零，无法提现");
			}
			account.put("balance", "0.00");
			s.data.getJSONArray("withdrawals").put(new JSONObject().put("account", p.get("account")).put("amount", balance.toString()));
			return ShopServer.ok("已提现 " + balance + " 元到 " + p.get("account"), balance.toString());
		});
	}
}
