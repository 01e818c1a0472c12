/*
 * SAX base handler that collects all text data into buffer and keeps the ResponseMessage that
 * subclasses fill.
 */
package com.obdera.medfy.phone.utils;

import com.obdera.medfy.phone.faq.entity.ResponseMessage;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseHandler extends DefaultHandler {

	protected ResponseMessage message = null;

	protected StringBuffer buffer = new StringBuffer();

	public ResponseHandler(ResponseMessage message) {
		this.message = message;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may deliver one text node in several chunks, so chunks are appended; nothing
		// here clears the buffer.
		buffer.append(ch, start, length);
	}
}
