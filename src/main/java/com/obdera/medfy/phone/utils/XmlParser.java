/*
 * Parses inputStream with a namespace-aware SAX parser into the given handler and returns a
 * numeric status code rather than throwing. setInputStream must be called first; without a stream,
 * parse returns 1 and the handler gets no events. External entities are switched off when the
 * parser supports that.
 */
package com.obdera.medfy.phone.utils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {

	protected BasicHeader[] headers = null;

	protected BasicNameValuePair[] params = null;

	protected InputStream inputStream;

	protected long length = 0;

	protected String charset = "utf-8";

	public static boolean debug = false;

	public static String lastUrl = null;

	/**
	 * 解析
	 * 
	 * @param defaultHandler
	 * @return
	 */
	public int parse(DefaultHandler defaultHandler) {
		// Status codes: 100 means parsed, 5 a parser configuration error, 6 a SAX error, 1 an IO
		// error or no stream, and 99 any other exception.
		int flag = 1;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// As Android's reader does by default: the handlers read localName.
		factory.setNamespaceAware(true);
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			if (inputStream == null) {
				return flag;
			}
			try {
				// A parser that does not support these features keeps its defaults, and parsing
				// still goes ahead.
				XMLReader reader = parser.getXMLReader();
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// 解析器不支持时保持默认设置
			}
			parser.parse(inputStream, defaultHandler);
			flag = 100;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			flag = 5;
		} catch (SAXException e) {
			e.printStackTrace();
			flag = 6;
		} catch (IOException e) {
			e.printStackTrace();
			flag = 1;
		} catch (Exception e) {
			e.printStackTrace();
			flag = 99;
		}
		return flag;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
}
