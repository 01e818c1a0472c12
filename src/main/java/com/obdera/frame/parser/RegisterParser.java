/*
 * Parser registered under REQUEST_RESGITER that reads the XML registration reply into a UserInfo2.
 * It walks the pull events once and copies the code, ssouid and sid elements.
 */
package com.obdera.frame.parser;

import android.content.Context;
import android.util.Xml;

import com.obdera.frame.model.UserInfo2;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.request.RequestType;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用户注册接口解析类
 *
 * <p>
 * 注册方式:
 * parserFactory.registerParsers(Arrays.asList((RawParser) new RegisterParser()));
 */
public class RegisterParser implements RawParser<Object> {

	@Override
	public Object parse(Context context, RequestData requestData, String raw) {
		return parseRegister(context, requestData, raw);
	}

	@Override
	public String getType() {
		return RequestType.REQUEST_RESGITER.name();
	}

	/**
	 * 用户注册的数据,解析到UserInfo2中.
	 * 
	 * @param context
	 *            上下文环境
	 * @param requestData
	 *            请求数据
	 * @param raw
	 *            HTTP原始返回数据.
	 * @return 返回UserInfo2对象.
	 */
	public UserInfo2 parseRegister(Context context, RequestData requestData,
			String raw) {
		UserInfo2 userInfo = new UserInfo2();
		// raw is converted before the try block, so a null raw throws to the caller. XML errors
		// inside the loop are caught, and the partly filled UserInfo2 is returned.
		ByteArrayInputStream bais = new ByteArrayInputStream(raw.getBytes());
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(bais, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					// Names match without regard to case, and a repeated element overwrites the
					// earlier value. nextText leaves the parser on the end tag, so the next call
					// to next moves past it.
					if (parser.getName().equalsIgnoreCase("code")) {
						userInfo.setCode(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("ssouid")) {
						userInfo.setSsoUid(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("sid")) {
						userInfo.setSid(parser.nextText());
					}
					break;

				case XmlPullParser.END_TAG:

					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}
}
