/*
 * Downloads discovery entries as XML, turns them into SafeData items and reports the result to a
 * MessageSink. loadDiscovery builds a signed, time-stamped request that also carries the server
 * time saved after the last successful load. The success callback hands the stream to
 * parseDiscovery, a SAX handler that fills a ResponseMessage with the item list, status and server
 * time. That ResponseMessage is then mapped to a Message code. Only a non-empty list with status 1
 * stores the new server time in preferences, so the next call sends it as the time parameter.
 */
package com.obdera.medfy.phone.health.remote;

import android.content.Context;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.health.entity.SafeData;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.service.SafeControlService;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.NumberParser;
import com.obdera.medfy.phone.utils.ResponseHandler;
import com.obdera.medfy.phone.utils.XmlParser;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @类功能说明:异步更新数据类
 */
public class DiscoveryLoader {

    @SuppressWarnings("unused")
    private Context context;
    private MessageSink handler;
    /**
     * Server time from the latest parsed reply; copied into preferences only when that reply
     * counts as a success.
     */
    private String serverTime = "";

    public DiscoveryLoader(Context context, MessageSink handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * retry is the number of extra attempts Volley makes, with negative values treated as 0.
     * context is passed to parseDiscovery to build the SafeControlService that supplies the
     * starting orderth.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadDiscovery(int retry, final Context context) {
        Map map = new HashMap();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());
        // The signed string and the applytime parameter use the same formatted time, so both must
        // come from time.
        String key = AppConfig.getPkey() + time;
        String pkey = SignUtils.sign(key);// 生成加密字符串
        map.put("siteid", SiteIds.siteId);// 站点ID
        map.put("key", pkey);// 签名
        map.put("applytime", time);// 提交时间
        // offset and num are fixed at 0 and 50 on every call.
        map.put("offset", "0");
        map.put("num", "50");
        // 上次保存的服务器时间
        if (StringUtils.isNotEmpty(MedfyPreferences.getInstance().getSafeDataTime())) {
            map.put("time", MedfyPreferences.getInstance().getSafeDataTime());
        } else {
            map.put("time", "");
        }

        String url = StringUtils.buildUrl(AppConfig.getBaseUrl()
                + "/interfaces/mobile.getDiscovery.php", map);
        InputStreamRequest request = new InputStreamRequest(url
                , new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        InputStream is = (InputStream) response;
                        handleStream(is);
                    }

                    public void handleStream(InputStream is) {
                        ResponseMessage data = parseDiscovery(is, context);
                        Message msg = new Message();
                        // Message codes: -1 when parsing fails or no list was attached, and 1 with
                        // the parsed list for a non-empty list with status 1. Any other reply
                        // gives 2. Every branch other than 1 sends an empty list, so obj is never
                        // null and the handler can always cast it to a list.
                        if (data == null) {
                            msg.what = -1;
                            ArrayList<SafeData> list = new ArrayList<SafeData>();
                            msg.obj = list;
                        } else {
                            ArrayList<SafeData> list = (ArrayList<SafeData>) data.getObj();
                            int status = data.getStatus();
                            serverTime = data.getMessage();
                            if (list != null) {
                                if (list.size() > 0 && status == 1) {
                                    msg.what = 1;
                                    msg.obj = list;
                                    // Saving only in this branch means the stored time changes
                                    // only after a load that returned items with status 1.
                                    MedfyPreferences.getInstance().setSafeDataTime(serverTime);

                                } else {
                                    msg.what = 2;
                                    ArrayList<SafeData> newslist = new ArrayList<SafeData>();
                                    msg.obj = newslist;
                                }
                            } else {
                                msg.what = -1;
                                ArrayList<SafeData> newslist = new ArrayList<SafeData>();
                                msg.obj = newslist;
                            }
                        }
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors send the same -1 and empty list as a failed parse.
                Message msg = new Message();
                msg.what = -1;
                ArrayList<SafeData> list = new ArrayList<SafeData>();
                msg.obj = list;
                handler.sendMessage(msg);
            }
        });

        // 设置超时和重连
        if (retry < 0) {
            retry = 0;
        }
        // Each attempt times out after 10000 ms; a backoff multiplier of 1.0 keeps that timeout
        // the same on every retry.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, retry, 1.0f));
        BaseApplication.getInstance().addRequest(request);
    }

    /**
     * Returns null for a null stream or when the parser's result code is anything but 100.
     * Otherwise obj holds the SafeData list attached when ret closes, status holds the parsed
     * status and message holds the server time text.
     */
    public ResponseMessage parseDiscovery(InputStream stream, Context context) {

        final SafeControlService safeControlService = new SafeControlService(context);
        // setStatus is called only when a status element is parsed; without one the status keeps
        // whatever this constructor set.
        final ResponseMessage data = new ResponseMessage(200);
        if (stream != null) {
            XmlParser parser = new XmlParser();
            parser.setInputStream(stream);
            ResponseHandler handler = new ResponseHandler(data) {
                private SafeData safeData;
                private ArrayList<SafeData> list = new ArrayList<SafeData>();
                // Numbering continues from the highest orderth already stored. With a maximum of
                // 5, the first parsed item gets 6 and the next 7.
                int orderth = safeControlService.getMaxOrderth();

                @Override
                public void startElement(String uri, String localName, String qName,
                        Attributes attributes) throws SAXException {

                    // Clearing at every start tag leaves the buffer holding only text read since
                    // the last opening element, which endElement then reads as that element's
                    // value.
                    buffer.delete(0, buffer.length());
                    if (localName.equals("discoverys")) {
                        // 解析到SafeDatas
                        list = new ArrayList<SafeData>();
                    } else if (localName.equals("discovery")) {
                        // 解析到SafeData
                        safeData = new SafeData();
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName)
                        throws SAXException {
                    if (localName.equals("ret")) {
                        // The list is attached to data only here, so a reply without a closing ret
                        // tag leaves obj unset by this handler.
                        data.setObj(list);
                    } else if (localName.equals("discoverys")) {
                        // 解析到SafeDatas
                        if (list == null) {
                            list = new ArrayList<SafeData>();
                        }
                    } else if (localName.equals("time")) {
                        // 服务器时间
                        serverTime = buffer.toString();
                        data.setMessage(buffer.toString());
                        Logger2.log("wll", "time=" + buffer.toString());
                    } else if (localName.equals("status")) {
                        // 解析状态码
                        int status = NumberParser.parseInt(buffer.toString(), -1);
                        data.setStatus(status);

                    } else if (localName.equals("discovery")) {
                        // 解析到SafeData
                        if (list != null) {
                            if (safeData == null) {
                                safeData = new SafeData();
                            }
                            // Each finished item is marked local and shown, and takes the next
                            // orderth before the counter advances.
                            safeData.setOrderth(orderth + 1);
                            safeData.setIsLocal(1);
                            safeData.setIsShow(1);
                            list.add(safeData);
                            orderth++;
                        }
                    } else if (localName.equals("id")) {
                        // 解析到id
                        safeData.setLogoId(NumberParser.parseInt(buffer.toString(), 0));
                    } else if (localName.equals("apply_title")) {
                        // 解析到标题
                        safeData.setTitle(buffer.toString());
                        // 解析到图片的地址
                    } else if (localName.equals("small_logo")) {
                        safeData.setLogourl(buffer.toString());
                        // 解析到trans_url
                    } else if (localName.equals("trans_url")) {
                        safeData.setUrl(buffer.toString());
                        // 解析到big_logo
                    } else if (localName.equals("big_logo")) {

                    }

                }
            };
            int resultCode = parser.parse(handler);
            if (resultCode == 100) {
                return data;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }
}
