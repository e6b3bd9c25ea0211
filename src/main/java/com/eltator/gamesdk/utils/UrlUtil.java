/*
 * Splits a URL into the part before "?" and a map of query parameters, without URL-decoding.
 */
package com.eltator.gamesdk.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtil {

	public static class UrlEntity {
		public String baseUrl;
		public Map<String, String> params;
	}

	/**
	 * Blank or null input leaves both fields null, and a URL without a query leaves params null.
	 * Pairs split at the first "=", so "a=b=c" maps a to "b=c". A pair lacking "=" makes the call
	 * return null.
	 */
	public static UrlEntity parse(String url) {
		try {
			UrlEntity entity = new UrlEntity();
			if (url != null) {
				url = url.trim();
				if (!url.equals("")) {
					String[] urlParts = url.split("\\?");

					entity.baseUrl = urlParts[0];
					if (urlParts.length != 1) {
						String[] pairs = urlParts[1].split("&");
						entity.params = new HashMap<>();
						for (String pair : pairs) {
							String[] keyValue = pair.split("=", 2);
							entity.params.put(keyValue[0], keyValue[1]);
						}
					}
				}
			}
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
