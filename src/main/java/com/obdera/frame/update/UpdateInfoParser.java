/*
 * Maps one JSON object onto an UpdateInfo. optString gives an empty string for an absent key
 * instead of throwing, so every field ends up non-null.
 */
package com.obdera.frame.update;

import org.json.JSONObject;

public class UpdateInfoParser {
	public static UpdateInfo parse(JSONObject json) {
		UpdateInfo result = new UpdateInfo();
		result.setDownloadPath(json.optString("Downloadpath"));
		result.setUpdateUrl(json.optString("update"));
		result.setInfo(json.optString("info"));
		result.setVersionCode(json.optString("vercode"));
		result.setVersionName(json.optString("vername"));
		result.setIgnoreDay(json.optString("ignoreday"));
		return result;
	}
}
