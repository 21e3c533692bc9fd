/*
 * Stand-in server (see ShopServer): store editing and themes, picture uploads, the store master's
 * profile (logo, name, gender).
 */
package shopserver;

import java.util.Base64;

import org.json.JSONObject;

class ProfileCalls {

	static void register(final ShopServer s) throws Exception {
		final JSONObject store = s.data.getJSONObject("store");

		// Updates the store; a logo given as an uploaded path becomes this server's address for it.
		s.on("/StoreServer/Store/EditStore", p -> {
			s.account(p);
			String name = p.containsKey("storeName") ? p.get("storeName") : "";
			if (name.trim().isEmpty()) {
				throw new ShopServer.Refused("店铺名称不能为空");
			}
			if (name.length() > 20) {
				throw new ShopServer.Refused("店铺名称不能超过20个字");
			}
			if (theme(s, p.get("themeId")) == null) {
				throw new ShopServer.Refused("店铺风格不存在");
			}
			String logo = ShopServer.url(p, p.containsKey("storeLogo") ? p.get("storeLogo") : "");
			store.put("storeName", name).put("storeLogo", logo).put("weixinNum", p.get("weixinNum"))
					.put("otherContacts", p.get("otherContacts")).put("isShowPhoneNo", "1".equals(p.get("isShowPhoneNo")) ? 1 : 2)
					.put("themeId", p.get("themeId"));
			return ShopServer.ok("店铺信息已保存", new JSONObject().put("storeName", name).put("weixinNum", store.getString("weixinNum"))
					.put("storeLogo", logo).put("otherContacts", store.getString("otherContacts"))
					.put("isShowPhoneNo", store.getInt("isShowPhoneNo")).put("themeID", store.getInt("themeId")));
		});

		s.on("/StoreServer/Store/GetStoreTheme", p -> ShopServer.ok("成功", s.data.getJSONArray("themes")));

		// Keeps the picture (Base64 in "image") under images/<name>; answers that path.
		s.on("/StoreServer/Store/UploadImage", p -> {
			String path = "images/" + p.get("name");
			s.images.put(path, Base64.getDecoder().decode(p.get("image")));
			return new JSONObject().put("path", path).put("msg", "图片上传成功");
		});

		s.on("/StoreServer/Store/SaveStoreLogo", p -> {
			s.account(p);
			store.put("storeLogo", p.get("storeLogo"));
			return ShopServer.ok("头像已保存", p.get("storeLogo"));
		});

		s.on("/StoreServer/Store/SaveMasterName", p -> {
			JSONObject account = s.account(p);
			String name = p.containsKey("masterName") ? p.get("masterName").trim() : "";
			if (name.isEmpty()) {
				throw new ShopServer.Refused("姓名不能为空");
			}
			account.put("masterName", name);
			return ShopServer.ok("保存成功", name);
		});

		s.on("/StoreServer/Store/SaveGender", p -> {
			JSONObject account = s.account(p);
			if (!"1".equals(p.get("gender")) && !"2".equals(p.get("gender"))) {
				throw new ShopServer.Refused("请选择男或女");
			}
			account.put("gender", Integer.parseInt(p.get("gender")));
			return ShopServer.ok("保存成功", account.getInt("gender"));
		});

		s.on("/StoreServer/Store/GainStoreMasterInfo", p -> {
			JSONObject account = s.account(p);
			return ShopServer.ok("成功", new JSONObject().put("storeLogo", store.getString("storeLogo"))
					.put("masterName", account.getString("masterName")).put("userName", account.getString("username"))
					.put("gender", account.getInt("gender")).put("levelName", store.getString("levelName"))
					.put("isIdentity", account.getInt("isIdentity")));
		});
	}

	/** The theme with that id, or null. */
	static JSONObject theme(ShopServer s, String id) throws Exception {
		for (JSONObject t : ShopServer.list(s.data.getJSONArray("themes"))) {
			if (t.getString("id").equals(id)) {
				return t;
			}
		}
		return null;
	}
}
