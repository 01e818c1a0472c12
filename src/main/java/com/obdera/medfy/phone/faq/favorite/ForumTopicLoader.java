/*
 * Fetches the forum navigation XML and per-forum topic lists through the Volley request queue, and
 * reports each outcome to a MessageDispatcher as a Message code. loadForums signs a request and
 * parses the reply with parseForums, which also stores every forum through RelpyService. It then
 * sends the comma-joined forum ids of board 289 with code 1, or code 2 on failure. loadTopics
 * builds a signed topic query from a forum id string, the user id from setUserId or PageExtra, and
 * an offset. requestTopics sends it and reports code 5 with the parsed topics, or 6 or 2 on
 * failure. Every callback writes the shared message field, replacing it before each send.
 */
package com.obdera.medfy.phone.faq.favorite;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.AnswerForum;
import com.obdera.medfy.phone.faq.entity.AnswerParts;
import com.obdera.medfy.phone.faq.entity.ForumLevel;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.FaqResponseParser;
import com.obdera.medfy.phone.faq.service.RelpyService;
import com.obdera.medfy.phone.health.handler.MessageDispatcher;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.NumberParser;
import com.obdera.medfy.phone.utils.ResponseHandler;
import com.obdera.medfy.phone.utils.XmlParser;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ForumTopicLoader {
    private RelpyService replyService;
    private Context context;
    /**
     * Comma-joined ids of the forums of board 289 from the last reply that contained that board.
     * They are rebuilt from scratch each time, and forums holds the same forums as objects.
     */
    private String forumIds = "";
    private List<AnswerForum> forums = new ArrayList<AnswerForum>();
    private MessageDispatcher handler;
    private int userId;
    private Message message;
    private ModelApplication app;

    public ForumTopicLoader(MessageDispatcher handler, Context context) {
        super();
        this.handler = handler;
        this.context = context;
        // The context must be an Activity whose application is a ModelApplication; otherwise one
        // of these casts throws ClassCastException.
        this.app = (ModelApplication) ((Activity) context).getApplication();
        // Each callback replaces this with a fresh Message before filling and sending it, so no
        // field from an earlier send is carried over.
        message = new Message();
    }

    /**
     * 获取版块id
     * 
     */
    public void loadForums() {
        Map<String, String> params = new HashMap<String, String>();
        // The same formatted string is both signed and sent as applytime, so the two always agree.
        // Here it goes to the second, while loadTopics signs only the day.
        String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date());
        String pkey = SignUtils.sign(AppConfig.getPkey() + dateString);
        params.put("act", "nav");
        params.put("siteid", SiteIds.siteId);
        params.put("key", pkey);
        params.put("applytime", dateString);
        String url = StringUtils.buildUrl(AppConfig.getBaseUrl()
                + "/interfaces/mobile.getForums.v2.php", params);
        InputStreamRequest query = new InputStreamRequest(url,
        		new Response.Listener() {
            		
        			@Override
        			public void onResponse(Object response) {
        				handleResponse((InputStream) response);
        			}

        			public void handleResponse(InputStream response) {
                        message = new Message();
                        ResponseMessage result = parseForums(response);
                        // A null result means a null stream or a parse code other than 100. In
                        // that case code 2 is sent.
                        if (result != null) {
                            List<AnswerParts> parts = (List<AnswerParts>) result
                                    .getObj();
                            List<AnswerForum> forumList = new ArrayList<AnswerForum>();
                            if (parts != null) {
                                // Every board in the reply is walked, but only a board with id 289
                                // fills the message. If no board has that id, the message goes out
                                // with what 0 and no obj. If several do, the last one wins.
                                for (int i = 0; i < parts.size(); i++) {
                                    AnswerParts part = parts.get(i);
                                    int forumId = part.getBoardid();
                                    String title = part.getBoardtitle();
                                    forumList = part.getNewsList();
                                    if (forumId == 289) {
                                        forums = forumList;
                                        forumIds = "";
                                        for (int k = 0; k < forums.size(); k++) {
                                            AnswerForum f = forums.get(k);
                                            // forumIds is cleared before this loop, so each call
                                            // starts afresh. For example, forums 12 and 15 give "12,15,",
                                            // with a trailing comma.
                                            forumIds += f.getForumid() + ",";
                                        }
                                        message.obj = forumIds;
                                        message.what = 1;
                                    }
                                }
                            } else {
                                message.what = 2;
                            }
                            handler.sendMessage(message);// 发送消息
                        } else {
                            message.what = 2;
                            handler.sendMessage(message);// 发送消息
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error sends the same code 2 as an unusable reply, so the
                        // receiver cannot tell the two apart.
                        message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);// 发送消息
                    }
                });
        BaseApplication.getInstance().addToRequestQueue(query);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * offset goes to the server. page is never sent; it only comes back as arg1 of the code 5
     * message, so the receiver knows which page arrived.
     */
    public void loadTopics(int offset, int page, String forumId) {
        Map<String, String> params = new HashMap<String, String>();
        String dateString = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date());
        String pkey = SignUtils.sign(AppConfig.getPkey() + dateString);

        params.put("from", "myinterests");
        // A user id set through setUserId wins and is sent as both SID and uid. Otherwise uid
        // comes from PageExtra, and SID is added only when PageExtra has a non-empty one.
        if (this.userId != 0) {
            params.put("SID", String.valueOf(this.userId));
            params.put("uid", String.valueOf(this.userId));
        } else {
            params.put("uid", PageExtra.getUid());
            String sidString = PageExtra.getSid();
            if (sidString != null && !sidString.equals("")) {
                params.put("SID", PageExtra.getSid());
            }
        }

        params.put("pictag", "0");

        params.put("verifytag", "0");

        params.put("newtag", "1");
        // 480 is always appended after the given ids, so a forumId of "12" is sent as "12,480".
        params.put("forumid", forumId + "," + 480);

        params.put("offset", String.valueOf(offset));

        params.put("siteid", SiteIds.siteId);
        // Each request asks for 20 topics from the given offset.
        params.put("num", String.valueOf(20));

        params.put("key", pkey);
        params.put("applytime", dateString);

        // The map is handed on whole because requestTopics reads "from" and "time" back out of it
        // when the reply is parsed.
        requestTopics(offset, page, params);
    }

    private void requestTopics(int offset, int page,
            Map<String, String> params) {
        String url = StringUtils.buildUrl(AppConfig.getBaseUrl()
                + "/interfaces/mobile.getTopics.v2.php", params);
        InputStreamRequest query = new InputStreamRequest(
                url,
                new Response.Listener() {
                    
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((InputStream) response);

                    }

                    public void handleResponse(InputStream response) {
                        message = new Message();
                        FaqResponseParser parser = FaqResponseParser.getInstance();
                        // loadTopics never puts a "time" entry, so the parser receives null there
                        // and "myinterests" as the from value.
                        ResponseMessage result = parser.parseTopics(context,
                                response, page, params.get("from"),
                                params.get("time"), "");
                        // A parsed reply is not enough; its status must also be 1 for code 5,
                        // otherwise code 6 is sent.
                        if (result != null && result.getStatus() == 1) {
                            message.what = 5;
                            message.arg1 = page;
                            message.obj = result.getObj();
                        } else {
                            message.what = 6;
                        }
                        handler.sendMessage(message);// 发送消息
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);// 发送消息
                    }
                });
        BaseApplication.getInstance().addToRequestQueue(query);
    }

    /**
     * 解析版块
     */
    public ResponseMessage parseForums(InputStream is) {
        // Parses the board, forum and level XML with SAX. Each forum is also stored through
        // replyService as soon as its end tag is seen. forumList is created afresh for each board
        // and levelList for each forum. As a result, every board holds only its own forums, and
        // every forum only its own levels.
        replyService = new RelpyService(context);
        // The status starts at 200 and is overwritten only if a status element appears.
        // handleResponse in loadForums checks for null and not this value.
        final ResponseMessage status = new ResponseMessage(200);
        if (is == null)
            return null;
        XmlParser parser = new XmlParser();
        parser.setInputStream(is);
        int code = parser.parse(new ResponseHandler(status) {
            private List<AnswerParts> partsList = new ArrayList<AnswerParts>();
            private List<AnswerForum> forumList = new ArrayList<AnswerForum>();
            private List<ForumLevel> levelList = new ArrayList<ForumLevel>();
            private AnswerParts parts;
            private AnswerForum forum;
            private ForumLevel level;

            @Override
            public void startElement(String uri, String localName, String name,
                    Attributes attributes) throws SAXException {
                // buffer, filled by ResponseHandler, is cleared at every start tag, so each end
                // tag sees only the text since the most recent opening tag.
                buffer.delete(0, buffer.length());

                if (localName.equals("board")) {
                    parts = new AnswerParts();
                    forumList = new ArrayList<AnswerForum>();
                } else if (localName.equals("forum")) {
                    forum = new AnswerForum();
                    levelList = new ArrayList<ForumLevel>();
                } else if (localName.equals("forumlevel")) {
                    level = new ForumLevel();
                }
            }

            @Override
            public void endElement(String uri, String localName, String name)
                    throws SAXException {
                // This is a separate if, not part of the chain below, so a status element is read
                // wherever it appears.
                if (localName.equals("status")) {
                    status.setStatus(NumberParser
                            .parseInt(buffer.toString(), -1));
                }
                if (localName.equals("board")) {
                    parts.setNewsList(forumList);
                    partsList.add(parts);
                } else if (localName.equals("boardid")) {
                    parts.setBoardid(NumberParser.parseInt(buffer.toString(), 0));
                } else if (localName.equals("boardtitle")) {
                    parts.setBoardtitle(buffer.toString());
                } else if (localName.equals("forum")) {
                    forum.setLevels(levelList);
                    forum.setIndex(0);
                    forumList.add(forum);
                    // The board's id and title are read when each forum closes. boardid and
                    // boardtitle must therefore come before the forums inside a board, or the
                    // forum is stored with the board's not-yet-set values.
                    replyService.saveForum(forum, parts.getBoardid(),
                            parts.getBoardtitle());
                } else if (localName.equals("forumid")) {
                    forum.setForumid(NumberParser.parseInt(buffer.toString(), 0));
                } else if (localName.equals("forumtitle")) {
                    forum.setForumtitle(buffer.toString());
                } else if (localName.equals("forumimgurl")) {
                    forum.setForumimgurl(buffer.toString());
                } else if (localName.equals("forumlevel")) {
                    levelList.add(level);
                } else if (localName.equals("ttid")) {
                    level.setTtid(NumberParser.parseInt(buffer.toString(), 0));
                } else if (localName.equals("name")) {
                    level.setLevelname(buffer.toString());
                } else if (localName.equals("ret")) {
                    // The board list becomes the result only when ret closes. Without a ret
                    // element obj stays unset, and loadForums sees null parts and sends code 2.
                    status.setObj(partsList);
                }
            }
        });
        // Only parser code 100 counts as success; any other code discards the filled status and
        // returns null.
        if (code == 100)
            return status;
        return null;
    }

}
