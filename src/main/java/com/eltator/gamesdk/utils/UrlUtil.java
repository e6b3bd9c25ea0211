package com.eltator.gamesdk.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtil {

	public static class UrlEntity {
		public String baseUrl;
		public Map<String, String> params;
	}

	/**
	 * Null or blank input gives an entity whose baseUrl and params are null. params also stays
	 * null when there is no '?'. A pair without '=' makes the whole call return null.
	 */
	public static UrlEntity parse(String url) {
		try {
			UrlEntity u = new UrlEntity();
			if (url != null) {
				url = url.trim();
				if (!url.equals("")) {
					String[] aa = url.split("\\?");

					u.baseUrl = aa[0];
					if (aa.length != 1) {
						String[] bb = aa[1].split("&");
						u.params = new HashMap<>();
						for (String string : bb) {
							String[] cc = string.split("=", 2);
							u.params.put(cc[0], cc[1]);
						}
					}
				}
			}
			return u;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
