/*
 * Turns the chapter list JSON into a ChapterInfo. It holds the chapters in order and, separately,
 * every video of every chapter in one flat list, in chapter order. It is reached through the
 * RawParser interface under its type name, and directly from ChapterListRequest. Each video
 * carries its chapter's id and name, so a caller can regroup the flat list by chapter.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.course.entity.ChapterInfo;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.entity.VideoPart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析课件的章节视频列表(ChapterListInfo)
 */
public class CourseChapterParser implements RawParser {

	@Override
	public Object parse(Context context, RequestData data, String raw) {
		return parseChapters(raw);
	}

	@Override
	public String getType() {
		return "ChapterListInfo";
	}

	/**
	 * code为1时返回各章(VideoPart)及其视频, 视频的章ID即所在章; 其余情况返回null
	 */
	public ChapterInfo parseChapters(String raw) {
		if (TextUtils.isEmpty(raw)) {
			return null;
		}
		ChapterInfo info = null;
		try {
			JSONObject ret = new JSONObject(raw);
			// optString turns a numeric 1 into "1", so a code sent as a number also matches.
			if ("1".equals(ret.optString("code"))) {
				ArrayList<VideoPart> parts = new ArrayList<VideoPart>();
				ArrayList<CwareVideo> videos = new ArrayList<CwareVideo>();
				JSONArray chapters = ret.optJSONArray("chapterList");
				// A missing chapterList gives an info with two empty lists, not null.
				for (int i = 0; chapters != null && i < chapters.length(); i++) {
					JSONObject chapter = chapters.getJSONObject(i);
					VideoPart part = new VideoPart();
					part.setPartId(chapter.optString("chapterID"));
					part.setPartName(chapter.optString("chapterName"));
					parts.add(part);
					// A chapter without a videoList still appears in the parts list, with no
					// videos under it.
					JSONArray list = chapter.optJSONArray("videoList");
					for (int j = 0; list != null && j < list.length(); j++) {
						JSONObject obj = list.getJSONObject(j);
						CwareVideo video = new CwareVideo();
						video.setVideoId(obj.optString("videoID"));
						video.setVideoName(obj.optString("videoName"));
						video.setChapterId(part.getPartId());
						video.setChapterName(part.getPartName());
						video.setPartId(part.getPartId());
						video.setDemoType(obj.optString("demoType"));
						video.setLength(obj.optString("length"));
						// The same length value fills both length fields. Any missing key gives an
						// empty string from optString.
						video.setVideoLength(obj.optString("length"));
						video.setVideoType(obj.optString("videoType"));
						video.setOrder(obj.optString("order"));
						video.setVideoUrl(obj.optString("videoUrl"));
						// hdVideoUrl becomes the alternate URL, next to videoUrl.
						video.setAlternateVideoUrl(obj.optString("hdVideoUrl"));
						video.setParentPicPath(obj.optString("parentPicPath"));
						video.setWideLocalPath(obj.optString("wideLocalPath"));
						video.setPdfPath(obj.optString("pdfPath"));
						video.setCuttingPicPath(obj.optString("cuttingPicPath"));
						videos.add(video);
					}
				}
				info = new ChapterInfo();
				info.setVideoParts(parts);
				info.setVideos(videos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
