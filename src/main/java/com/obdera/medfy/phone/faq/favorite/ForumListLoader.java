/*
 * Fetches the forum navigation from the server, parses its XML into boards, forums and level tags,
 * stores each forum through RelpyService, and reports the outcome to a MessageSink. loadForums
 * builds a signed GET URL and queues it on the shared Volley queue. The success listener hands the
 * stream to parseForums, which creates the replyService field that the listener then reads to save
 * all forum ids to preferences. The sink gets what 100 when the parse succeeds and what 101 on a
 * null parse result or a network error; a null stream sends nothing.
 */
package com.obdera.medfy.phone.faq.favorite;

import android.content.Context;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.entity.AnswerForum;
import com.obdera.medfy.phone.faq.entity.AnswerParts;
import com.obdera.medfy.phone.faq.entity.ForumLevel;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.RelpyService;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.NumberParser;
import com.obdera.medfy.phone.utils.ResponseHandler;
import com.obdera.medfy.phone.utils.TimeUtil;
import com.obdera.medfy.phone.utils.XmlParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** 版块列表加载 */
public class ForumListLoader {
	/**
	 * Created anew on each parseForums call, so it stays null until the first response has been
	 * parsed.
	 */
	private RelpyService replyService;
	private Context context;
	private MessageSink handler;

	public ForumListLoader(Context context, MessageSink handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * The key is a signature over the configured pkey joined with the current time, and that same
	 * time is sent as applytime, so both must come from the one apptime value.
	 */
	public void loadForums() {
		Map<String, String> params = new HashMap<String, String>();
		String apptime = TimeUtil.getCurrentTime();
		String pkey = SignUtils.sign(AppConfig.getPkey() + apptime);
		params.put("act", "nav");
		params.put("siteid", "518");
		params.put("key", pkey);
		params.put("applytime", apptime);
		String url = StringUtils.buildUrl(AppConfig.getBaseUrl() + "/interfaces/mobile.getForums.v2.php", params);
		InputStreamRequest request = new InputStreamRequest(url,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						onStream((InputStream) response);
					}

					public void onStream(InputStream stream) {
						if (stream != null) {
							ResponseMessage result = parseForums(stream);
							if (handler != null) {
								Message msg = new Message();
								if (result == null) {
									msg.what = 101;
								} else {
									msg.what = 100;
									// replyService was set inside the parseForums call just above,
									// so it is not null at this point.
									String allFormIds = replyService.getForumIds();
									MedfyPreferences.getInstance().setAllFormIds(allFormIds);
								}
								handler.sendMessage(msg);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (handler != null) {
							Message msg = new Message();
							msg.what = 101;
							handler.sendMessage(msg);
						}
					}
				});

		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Builds objects when their tags open and fills them when child tags close. It returns the
	 * result only when the parser reports 100; otherwise, and for a null stream, it returns null.
	 * Each forum is saved through replyService as soon as its closing tag is read, before the
	 * outcome of the whole parse is known.
	 */
	public ResponseMessage parseForums(InputStream aInputStream) {
		replyService = new RelpyService(context);
		// Starts at status 200; a status element overwrites it, with -1 when its text is not a
		// number.
		final ResponseMessage result = new ResponseMessage(200);
		if (aInputStream != null) {
			XmlParser parser = new XmlParser();
			parser.setInputStream(aInputStream);
			int status = parser.parse(new ResponseHandler(result) {
				private AnswerParts part; // 版块
				private List<AnswerParts> parts = new ArrayList<AnswerParts>(); // 版块集合
				private AnswerForum forum; // 卡片
				private List<AnswerForum> forums = new ArrayList<AnswerForum>(); // 卡片集合
				private ForumLevel level; // 标签
				private List<ForumLevel> levels = new ArrayList<ForumLevel>(); // 标签集合

				@Override
				public void startElement(String uri, String localName, String gName, Attributes attributes) throws SAXException {
					// Clearing the shared buffer at each opening tag leaves endElement with only
					// the text of the leaf element just closed.
					buffer.delete(0, buffer.length());
					// 版块信息
					if (localName.equals("board")) {
						part = new AnswerParts();
						// A fresh forum list per board keeps one board's forums from being carried
						// into the next.
						forums = new ArrayList<AnswerForum>();
					} else if (localName.equals("forum")) {// 卡片信息
						forum = new AnswerForum();
						// A fresh level list per forum, for the same reason as the per-board forum
						// list.
						levels = new ArrayList<ForumLevel>();
					} else if (localName.equals("forumlevel")) {// 标签信息
						level = new ForumLevel();
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					if (localName.equals("status")) {
						result.setStatus(NumberParser.parseInt(buffer.toString(), -1));
					}
					// 版块信息
					if (localName.equals("board")) {
						// Attaches the board's forums and collects the board. boardid and
						// boardtitle must close before any forum in the board, because saveForum
						// reads them from part.
						part.setNewsList(forums);
						parts.add(part);
					} else if (localName.equals("boardid")) {
						part.setBoardid(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("boardtitle")) {
						part.setBoardtitle(buffer.toString());
					} else if (localName.equals("forum")) {// 卡片信息
						forum.setLevels(levels);
						forum.setIndex(0);
						forums.add(forum);
						replyService.saveForum(forum, part.getBoardid(), part.getBoardtitle());
					} else if (localName.equals("forumid")) {
						forum.setForumid(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("forumtitle")) {
						forum.setForumtitle(buffer.toString());
					} else if (localName.equals("forumimgurl")) {
						forum.setForumimgurl(buffer.toString());
					} else if (localName.equals("forumlevel")) {// 标签信息
						levels.add(level);
					} else if (localName.equals("ttid")) {
						level.setTtid(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("name")) {
						level.setLevelname(buffer.toString());
					} else if (localName.equals("ret")) {
						// The collected boards become the result object only when ret closes;
						// without a ret element obj is never set.
						result.setObj(parts);
					}
				}
			});
			if (status == 100) {
				return result;
			}
		}
		return null;
	}
}
