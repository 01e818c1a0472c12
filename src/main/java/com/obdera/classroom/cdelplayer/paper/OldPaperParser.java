package com.obdera.classroom.cdelplayer.paper;

import com.obdera.medfy.phone.course.task.PaperDownloader;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a handout of the old API: html, possibly wrapped in an xml element as CDATA, whose
 * images may be given relative to the courseware's path.
 */
public class OldPaperParser {

	private static final Pattern CDATA = Pattern.compile("<!\\[CDATA\\[(.*)\\]\\]>", Pattern.DOTALL);
	private static final Pattern RELATIVE_SRC = Pattern.compile("src=([\"'])(?!https?://|//|data:)([^\"']+)\\1");

	/**
	 * @return html (images pointing at their files in saveDir) and map (image URL to file), or
	 * null for an empty handout
	 */
	public static HashMap<String, Object> parse(String xml, String pathUrl, String saveDir,
			String imgHost) {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		String html = xml;
		Matcher cdata = CDATA.matcher(xml);
		if (cdata.find()) {
			html = cdata.group(1);
		}
		String base = pathUrl != null && pathUrl.startsWith("http") ? pathUrl
				: imgHost + "/" + (pathUrl == null ? "" : pathUrl);
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		Matcher src = RELATIVE_SRC.matcher(html);
		StringBuffer absolute = new StringBuffer();
		while (src.find()) {
			src.appendReplacement(absolute, Matcher.quoteReplacement(
					"src=" + src.group(1) + base + src.group(2) + src.group(1)));
		}
		src.appendTail(absolute);
		return PaperDownloader.parsePaperHtml(absolute.toString(), saveDir);
	}
}
