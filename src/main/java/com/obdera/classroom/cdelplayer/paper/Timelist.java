package com.obdera.classroom.cdelplayer.paper;

import android.content.Context;


import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The time points of the open handout (timepoint.xml): which part (div) and note node belong to
 * each second of the video. The file is a JSON array of {time, divid, nodeid}, in order of time;
 * time is in seconds or "h:mm:ss". One list is shared by the player and its note panel.
 */
public class Timelist {

	private static Timelist instance;

	private final List<Integer> times = new ArrayList<Integer>();
	private final List<String> divIds = new ArrayList<String>();
	private final List<String> nodeIds = new ArrayList<String>();

	public static synchronized Timelist getInstance(Context context) {
		if (instance == null) {
			instance = new Timelist();
		}
		return instance;
	}

	/** Reads the file; a missing or broken one leaves the list empty. */
	public synchronized void load(File file) {
		times.clear();
		divIds.clear();
		nodeIds.clear();
		if (file == null || !file.isFile()) {
			return;
		}
		try {
			InputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			JSONArray array = new JSONArray(new String(data, 0, read, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				times.add(parseTime(item.optString("time")));
				divIds.add(item.optString("divid"));
				nodeIds.add(item.optString("nodeid"));
			}
		} catch (Exception e) {
			times.clear();
			divIds.clear();
			nodeIds.clear();
		}
	}

	static int parseTime(String time) {
		int seconds = 0;
		for (String part : time.trim().split(":")) {
			seconds = seconds * 60 + Integer.parseInt(part.trim());
		}
		return seconds;
	}

	public synchronized int size() {
		return times.size();
	}

	/** The index of the last point at or before the second, or -1. */
	private int indexAt(int second) {
		int found = -1;
		for (int i = 0; i < times.size(); i++) {
			if (times.get(i) <= second) {
				found = i;
			} else {
				break;
			}
		}
		return found;
	}

	/** @return the div shown at that second, or null before the first point */
	public synchronized String getDivId(int second) {
		int i = indexAt(second);
		return i < 0 ? null : divIds.get(i);
	}

	/** @return the note node at that second, or null before the first point */
	public synchronized String getNodeId(int second) {
		int i = indexAt(second);
		return i < 0 ? null : nodeIds.get(i);
	}

	/** @return the second where the div starts, or -1 */
	public synchronized int getTime(String divId) {
		int i = divIds.indexOf(divId);
		return i < 0 ? -1 : times.get(i);
	}

	/** @return the second where the note node starts, or -1 */
	public synchronized int getSeconds(String nodeId) {
		int i = nodeIds.indexOf(nodeId);
		return i < 0 ? -1 : times.get(i);
	}
}
