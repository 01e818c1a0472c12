/*
 * Fetches one topic's detail XML and parses it into a TopicContent with its images, then reports
 * to a MessageSink. The codes are 0 with the ResponseMessage, -1 when nothing was parsed, and -2
 * on a network error. loadTopic signs the request with AppConfig's key and DateUtils2's date text,
 * and sends isfav 1 and type android. parseTopic does the SAX pass, and deliverResult reads the
 * result field that the response callback fills.
 */
package com.obdera.medfy.phone.faq.favorite;

import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.health.entity.TopicContent;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.DateUtils2;
import com.obdera.medfy.phone.utils.NumberParser;
import com.obdera.medfy.phone.utils.ResponseHandler;
import com.obdera.medfy.phone.utils.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TopicLoader {

	private int topicId;
	private MessageSink handler;
	private ResponseMessage result = null;

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public TopicLoader(int topicId, MessageSink handler) {
		super();
		this.topicId = topicId;
		this.handler = handler;
	}

	public void loadTopic() {
		Map<String, String> params = new HashMap<String, String>();
		String dateString = DateUtils2.formatDate(new Date());
		String pkeyString = AppConfig.getPkey();
		String nameString = pkeyString + dateString;
		String pkey = SignUtils.sign(nameString);
		params.put("siteid", SiteIds.siteId);
		// uid is sent only when PageExtra has one; a null uid leaves the parameter out.
		if (PageExtra.getUid() != null) {
			params.put("uid", PageExtra.getUid());
		}
		params.put("topicid", String.valueOf(topicId));
		params.put("key", pkey);
		params.put("isfav", "1");
		params.put("applytime", dateString);
		params.put("type", "android");

		String url = StringUtils.buildUrl(AppConfig.getBaseUrl()
				+ "/interfaces/mobile.getTopic.php", params);
		StringRequest query = new StringRequest(
				url,
				new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						handleResponse((String) response);
					}

					public void handleResponse(String response) {
						// An empty reply skips parsing without clearing result. deliverResult then
						// sends the previous call's result again with code 0, or -1 if there was
						// none.
						if (!StringUtils.isEmpty(response)) {
							InputStream bis = null;
							bis = new ByteArrayInputStream(response.getBytes());
							if (bis != null) {
								// topicId is read when the reply arrives, not when the request was
								// made, so a setTopicId call in between changes the id given to
								// parseTopic.
								result = parseTopic(bis,
										String.valueOf(topicId));
							}
						}
						deliverResult();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (handler != null) {
							Message message = new Message();
							message.what = -2;
							handler.sendMessage(message);// 发送服务器请求失败消息
						}
					}

				});
		BaseApplication.getInstance().getRequestQueue().add(query);// 添加请求到队列当中即可；
	}

	private void deliverResult() {
		if (result == null) {
			Message message = new Message();
			message.what = -1;
			handler.sendMessage(message);
		} else {
			Message message = new Message();
			message.what = 0;
			message.obj = result;
			handler.sendMessage(message);
		}
	}

	public ResponseMessage parseTopic(InputStream is, String topicIdStr) {
		final int topicId = NumberParser.parseInt(topicIdStr, 0);
		final ResponseMessage response = new ResponseMessage(200);
		if (is == null)
			return null;
		XmlParser parser = new XmlParser();
		parser.setInputStream(is);
		int code = parser.parse(new ResponseHandler(response) {

			private TopicContent content;
			private List<ImgUrl> images;
			private ImgUrl image;

			@Override
			public void startElement(String uri, String localName, String name,
					Attributes attributes) throws SAXException {
				buffer.delete(0, buffer.length());
				// A TopicContent is created only at the opening ret tag, so every content field
				// must be nested inside ret.
				if (localName.equals("ret")) {
					content = new TopicContent();
					content.setTopicId(topicId);
				} else if (localName.equals("images")) {
					images = new ArrayList<ImgUrl>();
				} else if (localName.equals("image")) {
					image = new ImgUrl();
				}
			}

			@Override
			public void endElement(String uri, String localName, String name)
					throws SAXException {
				
				if (localName.equals("status")) {
					response.setStatus(NumberParser
							.parseInt(buffer.toString(), -1));
				} else if (localName.equals("ret")) {
					// 设置图片内容
					if (images != null && images.size() > 0) {
						Logger2.info("TopicLoader",
								"图片地址" + images.get(0).getImage_url());
						content.setaList(images);
					}
					response.setObj(content);
				} else if (localName.equals("content")) {
					content.setTopicContent(buffer.toString());
				} else if (localName.equals("addtime")) {
					content.setAddTime(buffer.toString());
				} else if (localName.equals("views")) {
					content.setViews(NumberParser.parseInt(buffer.toString(),
							0));
				} else if (localName.equals("postcount")) {
					content.setPostCount(NumberParser.parseInt(
							buffer.toString(), 0));
				} else if (localName.equals("verify")) {
					content.setVerify(NumberParser.parseInt(buffer.toString(),
							0));
				} else if (localName.equals("interests")) {
					content.setInterests(NumberParser.parseInt(
							buffer.toString(), 0));
				} else if (localName.equals("nickname")) {
					content.setNickname(buffer.toString());
				} else if (localName.equals("anonymous")) {
					content.setAnonymous(NumberParser.parseInt(
							buffer.toString(), 0));
				} else if (localName.equals("ishide")) {
					content.setIshide(NumberParser.parseInt(buffer.toString(),
							0));
				} else if (localName.equals("uid")) {
					content.setUid(buffer.toString());
				} else if (localName.equals("images")) {
					// nothing
				} else if (localName.equals("image")) {
					// An image is appended when its tag closes, after its url, size and original
					// fields have been filled from its children.
					images.add(image);
				} else if (localName.equals("image_url")) {
					image.setImage_url(buffer.toString());
				} else if (localName.equals("image_width")) {
					image.setImage_width(NumberParser.parseInt(
							buffer.toString(), 0));
				} else if (localName.equals("image_height")) {
					image.setImage_height(NumberParser.parseInt(
							buffer.toString(), 0));
				} else if (localName.equals("orig_url")) {
					image.setOrig_url(buffer.toString());
				} else if (localName.equals("orig_w")) {
					image.setOrig_w(NumberParser.parseInt(buffer.toString(), 0));
				} else if (localName.equals("orig_h")) {
					image.setOrig_h(NumberParser.parseInt(buffer.toString(), 0));
				}
			}
		});
		// Only parser code 100 returns the response; any other code gives null, which
		// deliverResult reports as -1.
		if (code == 100)
			return response;
		return null;
	}

}
