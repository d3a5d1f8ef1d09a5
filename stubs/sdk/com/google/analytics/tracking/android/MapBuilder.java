package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder, which can't be had here: it collects hit fields
 * and reads a URL's utm_ parameters into the campaign fields.
 */
public class MapBuilder {
	private static final String[][] CAMPAIGN_PARAMS = { { "utm_source", "&cs" }, { "utm_medium", "&cm" },
			{ "utm_campaign", "&cn" }, { "utm_term", "&ck" }, { "utm_content", "&cc" }, { "utm_id", "&ci" } };
	private final Map<String, String> fields = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public MapBuilder set(String key, String value) {
		fields.put(key, value);
		return this;
	}

	public MapBuilder setAll(Map<String, String> params) {
		if (params != null) fields.putAll(params);
		return this;
	}

	public MapBuilder setCampaignParamsFromUrl(String url) {
		Uri uri = Uri.parse(url);
		for (String[] param : CAMPAIGN_PARAMS) {
			String value = uri.getQueryParameter(param[0]);
			if (value != null) fields.put(param[1], value);
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
