/*
 * Parser registered under the REQUEST_CHECKNAME type name that reads the XML reply of a user name
 * check into a CheckNameResult. parse forwards to parseCheckName. That method walks the pull
 * events once and copies the text of the code, msg, count and domainlist elements.
 */
package com.obdera.frame.parser;

import android.content.Context;
import android.util.Xml;

import com.obdera.frame.model.CheckNameResult;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.request.RequestType;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用户名检查接口解析类
 *
 * <p>
 * 注册方式:
 * parserFactory.registerParsers(Arrays.asList((RawParser) new CheckNameParser()));
 */
public class CheckNameParser implements RawParser<Object> {
	@Override
	public Object parse(Context context, RequestData requestData, String raw) {
		return parseCheckName(context, requestData, raw);
	}

	@Override
	public String getType() {
		return RequestType.REQUEST_CHECKNAME.name();
	}

	/**
	 * 用户名检查的数据,解析到CheckNameResult中.
	 *
	 * @param context
	 *            上下文环境
	 * @param requestData
	 *            请求数据
	 * @param raw
	 *            HTTP原始返回数据.
	 * @return 返回CheckNameResult对象.
	 */
	public CheckNameResult parseCheckName(Context context,
			RequestData requestData, String raw) {
		CheckNameResult checkNameResult = new CheckNameResult();
		XmlPullParser parser = Xml.newPullParser();
		try {
			// raw is turned into bytes inside the try block. A null raw or malformed XML is
			// therefore caught, and an empty or partly filled result is returned instead of an
			// exception.
			parser.setInput(new ByteArrayInputStream(raw.getBytes()), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					// Names match without regard to case, and a repeated element overwrites the
					// earlier value. nextText leaves the parser on the element's end tag, which
					// the next call to next moves past.
					if (parser.getName().equalsIgnoreCase("code")) {
						checkNameResult.setCode(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("msg")) {
						checkNameResult.setMsg(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("count")) {
						checkNameResult.setCount(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("domainlist")) {
						checkNameResult.setDomainList(parser.nextText());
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
		return checkNameResult;
	}
}
