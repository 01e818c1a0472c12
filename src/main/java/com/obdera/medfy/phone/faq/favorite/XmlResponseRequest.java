/*
 * A Volley request that POSTs to a URL and turns the XML reply into a ResponseMessage before
 * delivery. parseNetworkResponse runs the SAX parse on the raw body bytes and wraps the result,
 * which may be null, as a success with the response's cache headers. deliverResponse then hands it
 * to the listener if one was given. getParams returns an internal map that starts empty, and
 * callers add POST fields by writing into it.
 */
package com.obdera.medfy.phone.faq.favorite;

import android.content.ContentValues;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.utils.ResponseHandler;
import com.obdera.medfy.phone.utils.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlResponseRequest extends Request {
	private Map<String, String> params = null;
	private Response.Listener<ResponseMessage> listener;

	@Override
	protected void deliverResponse(Object response) {
		deliverResult((ResponseMessage) response);
	}

	public XmlResponseRequest(String url, Response.Listener<ResponseMessage> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = new HashMap<String, String>();
	}

	@Override
	protected Response<ResponseMessage> parseNetworkResponse(NetworkResponse response) {
		ResponseMessage result = null;
		if (response != null) {
			// A null parse result is still delivered as a success, not through the error listener.
			InputStream stream = new ByteArrayInputStream(response.data);
			if (stream != null) {
				result = parseXml(stream);
			}
		}
		return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
	}

	protected void deliverResult(ResponseMessage result) {
		if (listener != null) {
			listener.onResponse(result);
		}
	}

	/** 解析返回的结果 */
	public ResponseMessage parseXml(InputStream aInputStream) {
		// Starts at status 200 until a status element overwrites it.
		final ResponseMessage result = new ResponseMessage(200);
		if (aInputStream != null) {
			XmlParser parser = new XmlParser();
			parser.setInputStream(aInputStream);
			int status = parser.parse(new ResponseHandler(result) {
				ContentValues values = null;

				@Override
				public void startElement(String uri, String localName, String gName, Attributes attributes) throws SAXException {
					buffer.delete(0, buffer.length());
					if (localName.equals("ret")) {
						values = new ContentValues();
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					if (localName.equals("status")) {
						values.put("status", Integer.parseInt(buffer.toString()));
						result.setStatus(Integer.parseInt(buffer.toString()));
					} else if (localName.equals("msg")) {
						values.put("msg", buffer.toString());
						result.setMessage(buffer.toString());
					} else if (localName.equals("ret")) {
						result.setObj(values);
					}
				}
			});
			if (status == 100) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Returns the live map, so entries added before the request is sent become the POST body
		// fields.
		return this.params;
	}

}
