/*
 * Calls the addFav interface for one topic over Volley and reports the outcome to a MessageSink.
 * send builds a signed query from the site id, session id, user id and topic id, then queues a
 * StringRequest. On success the listener parses the XML body into the response field, and
 * deliverResult sends it on. Outcomes arrive as Message codes: 0 with the ResponseMessage in obj,
 * -1 when the body is null or parsing fails, and -2 on a Volley error. topicId is read when send
 * runs, so setTopicId must come before send to take effect.
 */
package com.obdera.medfy.phone.faq.favorite;

import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.NumberParser;
import com.obdera.medfy.phone.utils.ResponseHandler;
import com.obdera.medfy.phone.utils.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 添加收藏
 */
public class AddFavRequest {
	// 端传输的信息
	private ResponseMessage response;
	/**
	 * Must be non-null when a response arrives, because deliverResult sends to it directly. Only
	 * the error path checks it for null.
	 */
	private MessageSink handler;
	// 下面是传向接口的信息
	private int topicId;

	public AddFavRequest(int topicId, MessageSink handler) {
		this.topicId = topicId;
		this.handler = handler;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	/**
	 * 发送请求
	 * */
	public void send() {

		Map<String, String> params = new HashMap<String, String>();
		// The same applyTime string feeds both the signature and the applytime parameter, so the
		// two always carry an identical timestamp.
		String applyTime = DateUtils.formatDate(new Date());
		String signparam = AppConfig.getPkey() + applyTime;
		// The key signs the private key followed by the timestamp. Topic and user ids are not part
		// of the signed input.
		String sign = SignUtils.sign(signparam);
		params.put("siteid", SiteIds.siteId);
		params.put("SID", PageExtra.getSid());
		params.put("uid", PageExtra.getUid());
		params.put("topicid", String.valueOf(topicId));
		params.put("key", sign);
		params.put("applytime", applyTime);
		String url = StringUtils.buildUrl(AppConfig.getBaseUrl()
				+ "/interfaces/mobile.addFav.php", params);

		StringRequest request = new StringRequest(
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String response) {
						Logger2.log("ScanCourseRequest", "response: "
								+ response);
						// A null body skips parsing but still reaches deliverResult.
						if (response != null) {
							ByteArrayInputStream stream = new ByteArrayInputStream(
									response.getBytes());
							if (stream != null) {
								AddFavRequest.this.response = parseResponse(stream);
							}
						}
						deliverResult();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (handler != null) {
							Message msg = new Message();
							msg.what = -2;
							handler.sendMessage(msg);
						}
					}
				});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 返回Handler结果
	 * */
	private void deliverResult() {
		if (response == null) {
			Message msg = new Message();
			msg.what = -1;
			handler.sendMessage(msg);

		} else {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}

	public ResponseMessage parseResponse(InputStream content) {

		ResponseMessage result = new ResponseMessage(200);

        if (content != null) {
            XmlParser parser = new XmlParser();
            parser.setInputStream(content);
            // startElement empties the inherited buffer, so at endElement it holds only text
            // gathered since the latest opening tag. The status text is parsed with 0 passed as
            // the fallback for text that does not parse.
            int parseResult = parser.parse(new ResponseHandler(result) {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    buffer.delete(0, buffer.length());
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (localName.equals("status")) {
                        result.setStatus(NumberParser.parseInt(buffer.toString(), 0));
                    } else if (localName.equals("msg")) {
                        result.setMessage(buffer.toString());
                    }
                }
            });
            // Only a parser return of 100 yields the filled result. Any other value, or a null
            // stream, returns null, which deliverResult reports as -1.
            if (parseResult == 100) {
                return result;
            }

        }
        return null;
    }
}
