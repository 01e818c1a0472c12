package com.obdera.classroom.cdelplayer.paper;

import com.obdera.frame.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the answer of the new handout API: {code, paper (the html), timelist [{time, divid,
 * nodeid}]}; code "1" is a handout, "2" means the old API has it.
 */
public class NewPaperParser {

	/**
	 * @return code (never null; "" when the answer can't be read), paper and timelist (a list of
	 * JSONObject)
	 */
	public static Map<String, Object> parse(InputStream in) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("code", "");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			result.put("code", json.optString("code"));
			result.put("paper", json.optString("paper"));
			List<JSONObject> timelist = new ArrayList<JSONObject>();
			JSONArray array = json.optJSONArray("timelist");
			for (int i = 0; array != null && i < array.length(); i++) {
				timelist.add(array.getJSONObject(i));
			}
			result.put("timelist", timelist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** Writes the time points as the JSON array that Timelist reads. */
	public static void save(List timelist, File file) {
		FileUtils.writeFile(file.getPath(), new JSONArray(timelist).toString(), "UTF-8");
	}
}
