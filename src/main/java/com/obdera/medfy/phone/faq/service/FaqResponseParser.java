/*
 * Turns XML responses from the forum service into ResponseMessage objects, with a method for each
 * response shape: topic lists, follow-up and reply-to-me lists, the posts of a topic, search hits,
 * expectation text and post results. Each method wraps the stream in an XmlParser and hands it an
 * anonymous ResponseHandler. Its startElement creates the object for an opening tag. Its
 * endElement fills fields from the text gathered since the last start tag and adds finished items
 * to a list stored on the message. Some methods also write elsewhere while parsing: topics and
 * posts are saved through TopicsService or RelpyService, and counts and times go into
 * MedfyPreferences or a static field of ReplyMyView.
 */
package com.obdera.medfy.phone.faq.service;

import android.content.Context;

import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.view.ReplyMyView;
import com.obdera.medfy.phone.health.entity.PrencyItem;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.utils.NumberParser;
import com.obdera.medfy.phone.utils.ResponseHandler;
import com.obdera.medfy.phone.utils.XmlParser;

import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 响应消息解析的处理类
 */
public class FaqResponseParser {

	/**
	 * Shared instance created by getInstance; the parse methods keep no state in it, as each
	 * builds its own handler per call.
	 */
	private static FaqResponseParser instance = null;

	/**
	 * Creates the instance on the first call and hands back that same object on later calls.
	 */
	public static FaqResponseParser getInstance() {
		if (instance == null) {
			instance = new FaqResponseParser();
		}
		return instance;
	}

	/**
	 * 解析主题贴
	 */
	public ResponseMessage parseTopics(Context context, InputStream input, final int tag, final String type,
			String forumId, final String page) {
		// Used by the handler below to persist every parsed topic and, for type "mytopics", the
		// member's topic list.
		final TopicsService topicsService = new TopicsService(context);
		// The message starts from the value given to the constructor; the handler overwrites
		// status, message, count and object as their tags close.
		final ResponseMessage responseMessage = new ResponseMessage(200);
		if (input != null) {
			XmlParser pullXMLParser = new XmlParser();
			pullXMLParser.setInputStream(input);

			if (StringUtils.isNotEmpty(type)) {
			}

			// type and page are dereferenced with equals inside the handler, so type must be
			// non-null whenever a nums or topic element closes, and page whenever ret closes.
			int ret = pullXMLParser.parse(new ResponseHandler(responseMessage) {
				ArrayList<TopicItem> topicList;
				ArrayList<ImgUrl> list;
				TopicItem topicItem;
				ImgUrl iUrl;
				// Daily totals are kept as raw text until the ret element closes, so they must
				// appear before its end tag to be counted.
				String todayTopics = "";
				String todayPosts = "";
				// Value of the most recent nums element, which the ret branch uses on the page
				// named by the literal below.
				int nums = 0;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					// Emptying the shared buffer at each start tag means that text read at an end
					// tag holds only what followed the latest opening tag.
					buffer.delete(0, buffer.length());
					if (localName.equals("topics")) {
						topicList = new ArrayList<TopicItem>();
					} else if (localName.equals("topic")) {
						topicItem = new TopicItem();
						topicItem.setTag(tag);
						list = null;
					} else if (localName.equals("images")) {
						list = new ArrayList<ImgUrl>();
					} else if (localName.equals("image")) {
						iUrl = new ImgUrl();
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					if (localName.equals("topics")) {
						if (topicList != null) {
							responseMessage.setObj(topicList);
						}
					} else if (localName.equals("ret")) {
						// On the page named by this literal the total is the nums value; on any
						// other page it is todayposts plus todaytopics, e.g. "30" and "4" give 34.
						// The total is left unset if either is empty, and Integer.valueOf throws
						// NumberFormatException on non-numeric text.
						if (page.equals("首页")) {
							responseMessage.setNums(nums);
						} else {
							if (StringUtils.isNotEmpty(todayPosts) && StringUtils.isNotEmpty(todayTopics)) {
								responseMessage.setNums(Integer.valueOf(todayPosts) + Integer.valueOf(todayTopics));
							}
						}
					} else if (localName.equals("status")) {
						// Status uses -1 as the fallback passed to NumberParser, the same as nums.
						responseMessage.setStatus(NumberParser.parseInt(buffer.toString(), -1));
					} else if (localName.equals("nums")) {
						nums = NumberParser.parseInt(buffer.toString(), -1);
						// For "mytopics" the stored count is replaced by the difference only when
						// both counts are positive and the difference is not negative: server 12
						// with stored 5 stores 7, while server 3 with stored 5 leaves 5 unchanged.
						if (type.equals("mytopics")) {
							int topicsNum = MedfyPreferences.getInstance().getMyTopicsNum();
							if (nums > 0 && topicsNum > 0) {
								if ((nums - topicsNum) >= 0) {
									MedfyPreferences.getInstance().setMyTopicsNum(nums - topicsNum);
								}
							}
						}
					} else if (localName.equals("msg")) {
						responseMessage.setMessage(buffer.toString());
					} else if (localName.equals("topic")) {
						// 数据库保存最新的数据
						if (type.equals("digesttopic")) {
							topicItem.setDigest(1);
						}
						// list is cleared when a <topic> opens and replaced by an <images> start
						// tag. A topic without one receives null.
						topicItem.setaList(list);
						// Every topic is written with istui 0 and saved on its own. For "mytopics"
						// the whole list gathered so far is then passed again, so earlier topics
						// reach addMemberTopics once per later topic.
						topicItem.setIstui(0);
						// topicList exists only after a topics start tag, so one must open before
						// the first topic ends.
						topicList.add(topicItem);
						topicsService.saveOrUpdateTopic(topicItem);
						if (type.equals("mytopics")) {
							topicsService.addMemberTopics(topicList, PageExtra.getUid());
						}
					} else if (localName.equals("topicid")) {
						topicItem.setTopicId(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("forumid")) {
						// forumid, lastuid and lasttime are guarded because they may close while
						// topicItem is still null; the other topic fields have no such guard and
						// need an open topic.
						if (topicItem != null) {
							topicItem.setForumId(NumberParser.parseInt(buffer.toString(), 0));
						}
					} else if (localName.equals("uid")) {
						topicItem.setUid(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("isImage")) {
						topicItem.setIsImage(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("nickname")) {
						topicItem.setNickName(buffer.toString());
					} else if (localName.equals("topictitle")) {
						topicItem.setTopicTitle(buffer.toString());
					} else if (localName.equals("addtime")) {
						topicItem.setAddTime(buffer.toString());
					} else if (localName.equals("lastuid")) {
						if (topicItem != null) {
							topicItem.setLastUid(NumberParser.parseInt(buffer.toString(), 0));
						}
					} else if (localName.equals("lastnickname")) {
						topicItem.setLastNickName(buffer.toString());
					} else if (localName.equals("lasttime")) {
						if (topicItem != null) {
							topicItem.setLastTime(buffer.toString());
						}
					} else if (localName.equals("views")) {
						topicItem.setViews(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("replies")) {
						topicItem.setReplies(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("top")) {
						topicItem.setTop(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("image_num")) {
						topicItem.setImgnum(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("images")) {

					} else if (localName.equals("image")) {
						// Requires an images start tag earlier in the same topic, since list is
						// null until one opens.
						list.add(iUrl);
					} else if (localName.equals("image_url")) {
						// Image fields check iUrl so that their tags arriving before any image
						// element are dropped instead of dereferencing null.
						if (iUrl != null) {
							iUrl.setImage_url(buffer.toString());
						}
					} else if (localName.equals("image_width")) {
						if (iUrl != null) {
							iUrl.setImage_width(NumberParser.parseInt(buffer.toString(), 0));
						}
					} else if (localName.equals("image_height")) {
						if (iUrl != null) {
							iUrl.setImage_height(NumberParser.parseInt(buffer.toString(), 0));
						}
					} else if (localName.equals("orig_url")) {
						if (iUrl != null) {
							iUrl.setOrig_url(buffer.toString());
						}
					} else if (localName.equals("orig_w")) {
						if (iUrl != null) {
							iUrl.setOrig_w(NumberParser.parseInt(buffer.toString(), 0));
						}
					} else if (localName.equals("orig_h")) {
						if (iUrl != null) {
							iUrl.setOrig_h(NumberParser.parseInt(buffer.toString(), 0));
						}
					} else if (localName.equals("todaytopics")) {
						todayTopics = buffer.toString();
					} else if (localName.equals("todayposts")) {
						todayPosts = buffer.toString();
					}
				}
			});
			// Only a parser result of 100 returns the message; any other result, or a null input
			// stream, returns null even if fields were already filled.
			if (ret == 100) {
				return responseMessage;
			}
		}
		return null;
	}

	/**
	 * 解析跟帖
	 */
	public ResponseMessage parseFollowTopics(Context context, InputStream input) {
		new TopicsService(context);
		final ResponseMessage responseMessage = new ResponseMessage(200);
		if (input != null) {
			XmlParser pullXMLParser = new XmlParser();
			pullXMLParser.setInputStream(input);

			// The status fallback here is 0, not -1 as in parseTopics, so an unreadable status
			// reads as zero.
			int ret = pullXMLParser.parse(new ResponseHandler(responseMessage) {
				ArrayList<ReplyItem> list;
				ReplyItem replyItem;
				List<ImgUrl> imgList;
				ImgUrl iUrl;

				/*
				 * 解析节点
				 */
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					buffer.delete(0, buffer.length());
					String tag = localName;
					// list is created by the root ret start tag, so every followtopic must be
					// nested inside it.
					if (tag.equals("ret")) {
						list = new ArrayList<ReplyItem>();
					} else if (tag.equals("followtopic")) {

						replyItem = new ReplyItem();
						// Each follow-up gets its own image list, so a reply without images
						// carries an empty list, not null and not a neighbour's images.
						imgList = new ArrayList<ImgUrl>();
					} else if (tag.equals("image")) {
						iUrl = new ImgUrl();
					}
				}

				/*
				 * 存入节点数据
				 */
				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					String tag = localName;
					if (tag.equals("ret")) {
						// The list is attached only when ret closes; if no ret element occurs the
						// object is never set.
						responseMessage.setObj(list);
					} else if (tag.equals("nums")) {
						// nums is stored directly here, with no preference bookkeeping as in
						// parseTopics.
						int nums = NumberParser.parseInt(buffer.toString(), 0);
						responseMessage.setNums(nums);
					} else if (tag.equals("msg")) {
						responseMessage.setMessage(buffer.toString());
					} else if (tag.equals("status")) {
						responseMessage.setStatus(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("followtopic")) {
						replyItem.setaList(imgList);
						list.add(replyItem);
					} else if (tag.equals("topicid")) {
						replyItem.setTopicId(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("forumid")) {
						replyItem.setFormId(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("postid")) {
						replyItem.setPostId(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("title")) {
						// The title element is stored in the to_content field of the reply.
						replyItem.setTo_content(buffer.toString());
					} else if (tag.equals("content")) {
						replyItem.setReplyContent(buffer.toString());
					} else if (tag.equals("nickname")) {
						replyItem.setNickName(buffer.toString());
					} else if (tag.equals("content")) {
						replyItem.setReplyContent(buffer.toString());
					} else if (tag.equals("addtime")) {
						replyItem.setAddTime(buffer.toString());
					} else if (tag.equals("image")) {
						// iUrl is replaced at each image start, so each added ImgUrl holds only
						// its own image's fields.
						imgList.add(iUrl);
					} else if (tag.equals("image_url")) {
						iUrl.setImage_url(buffer.toString());
					} else if (tag.equals("image_width")) {
						iUrl.setImage_width(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("image_height")) {
						iUrl.setImage_height(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("orig_url")) {
						iUrl.setOrig_url(buffer.toString());
					} else if (tag.equals("orig_w")) {
						iUrl.setOrig_w(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("orig_h")) {
						iUrl.setOrig_h(NumberParser.parseInt(buffer.toString(), 0));
					}
				}
			});
			if (ret == 100) {
				return responseMessage;
			}

		}
		return null;
	}

	/**
	 * 解析回复我的帖子，并统计上次记录时间之后的新回复数
	 */
	public ResponseMessage parseReplyTopics(Context context, InputStream input) {
		new TopicsService(context);
		final ResponseMessage responseMessage = new ResponseMessage(200);
		if (input != null) {
			XmlParser pullXMLParser = new XmlParser();
			pullXMLParser.setInputStream(input);
			// Besides building the list, this handler counts replies stamped at or after the time
			// kept in preferences and publishes that count and the server's start time.
			int ret = pullXMLParser.parse(new ResponseHandler(responseMessage) {
				ArrayList<ReplyItem> list;
				ReplyItem replyItem;
				List<ImgUrl> imgList;
				ImgUrl iUrl;
				// Counter of new replies for this parse; reset to zero once it has been handled at
				// the end of ret.
				int newReplyCount = 0;

				/*
				 * 解析节点
				 */
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					buffer.delete(0, buffer.length());
					String tag = localName;
					if (tag.equals("ret")) {
						list = new ArrayList<ReplyItem>();
					} else if (tag.equals("replytopic")) {
						replyItem = new ReplyItem();
						imgList = new ArrayList<ImgUrl>();
					} else if (tag.equals("image")) {
						iUrl = new ImgUrl();
					}
				}

				/*
				 * 存入节点数据
				 */
				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					String tag = localName;
					// An empty tag name skips every branch.
					if (StringUtils.isNotEmpty(tag)) {
						if (tag.equals("ret")) {// 根节点
							responseMessage.setObj(list);
							// Only a positive count is written, so a response with no new replies
							// leaves the previously stored number in place.
							if (newReplyCount > 0) {
								MedfyPreferences.getInstance().setReplyMyNum(newReplyCount);
							}
							Logger2.debug("wll", "shumu==" + newReplyCount);
							newReplyCount = 0;
						} else if (tag.equals("nums")) {// 数量
							responseMessage.setNums(NumberParser.parseInt(buffer.toString(), 0));
						} else if (tag.equals("msg")) {// 消息提示符
							responseMessage.setMessage(buffer.toString());
						} else if (tag.equals("start_time")) {// 本次查询时间
							String startTime = buffer.toString();

							// The server's query time is published through a static field of
							// ReplyMyView; an empty value keeps whatever was there.
							if (StringUtils.isNotEmpty(startTime)) {
								ReplyMyView.lastTime_allbbs = startTime;
							}

						} else if (tag.equals("status")) {// 状态
							responseMessage.setStatus(NumberParser.parseInt(buffer.toString(), 0));
						} else if (tag.equals("replytopic")) {
							replyItem.setaList(imgList);
							// Each reply is added when replytopic closes, which comes after its
							// nested addtime has already been counted.
							list.add(replyItem);
						} else if (tag.equals("topicid")) {// 主题id
							replyItem.setTopicId(NumberParser.parseInt(buffer.toString(), 0));
						} else if (tag.equals("uid")) {// 用户id
							replyItem.setUid(NumberParser.parseInt(buffer.toString(), 0));

						} else if (tag.equals("forumid")) {// 版块id
							replyItem.setFormId(NumberParser.parseInt(buffer.toString(), 0));
						} else if (tag.equals("postid")) {
							replyItem.setPostId(NumberParser.parseInt(buffer.toString(), 0));
						} else if (tag.equals("to_type")) {
							replyItem.setTo_type(NumberParser.parseInt(buffer.toString(), 0));
						} else if (tag.equals("floor")) {
							replyItem.setFloor(buffer.toString());
						} else if (tag.equals("to_content")) {
							replyItem.setTo_content(buffer.toString());
						} else if (tag.equals("content")) {// 回复内容
							replyItem.setReplyContent(buffer.toString());
						} else if (tag.equals("nickname")) {// 用户昵称
							replyItem.setNickName(buffer.toString());
						} else if (tag.equals("content")) {// 回复内容
							replyItem.setReplyContent(buffer.toString());
						} else if (tag.equals("addtime")) {// 添加时间

							replyItem.setAddTime(buffer.toString());
							// The stored time is read again from preferences for each reply as its
							// addtime closes.
							String replyMyTime = MedfyPreferences.getInstance().getReplyMyTime();
							Logger2.debug("wll", "tui=时间=" + replyMyTime);
							Logger2.debug("wll", "item=时间=" + replyItem.getAddTime());

							try {
								if (StringUtils.isNotEmpty(replyMyTime) && StringUtils.isNotEmpty(replyItem.getAddTime())) {
									Date d1 = parseDate(replyMyTime);
									Date d2 = parseDate(replyItem.getAddTime());

									// compareTo is at most 0 when the stored time is not later
									// than the reply time. So a reply stamped at the same second
									// counts, one a second later counts, and one a second earlier
									// does not.
									if ((d1.compareTo(d2)) <= 0) {
										newReplyCount++;
									}
								}
							} catch (Exception e) {
								// A time that fails to parse is printed and skipped: the reply
								// stays in the list but is not counted.
								e.printStackTrace();
							}

						} else if (tag.equals("image")) {

							imgList.add(iUrl);
						} else if (tag.equals("image_url")) {
							iUrl.setImage_url(buffer.toString());
						} else if (tag.equals("image_width")) {
							iUrl.setImage_width(NumberParser.parseInt(buffer.toString(), 0));
						} else if (tag.equals("image_height")) {
							iUrl.setImage_height(NumberParser.parseInt(buffer.toString(), 0));
						} else if (tag.equals("orig_url")) {
							iUrl.setOrig_url(buffer.toString());
						} else if (tag.equals("orig_w")) {
							iUrl.setOrig_w(NumberParser.parseInt(buffer.toString(), 0));
						} else if (tag.equals("orig_h")) {
							iUrl.setOrig_h(NumberParser.parseInt(buffer.toString(), 0));
						}
					}
				}
			});
			if (ret == 100) {
				return responseMessage;
			}

		}
		return null;
	}

	/**
	 * Parses text of the form year-month-day hour:minute:second with a new SimpleDateFormat per
	 * call in the default time zone, so both sides of the comparison above are read the same way.
	 * Text whose start does not match throws ParseException.
	 */
	public static Date parseDate(String dateString) throws Exception {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDate.parse(dateString);
	}

	/**
	 * 解析期望值
	 */
	public ResponseMessage parseExpectations(InputStream input) {
		final ResponseMessage responseMessage = new ResponseMessage(200);

		if (input != null) {
			XmlParser pullXMLParser = new XmlParser();
			pullXMLParser.setInputStream(input);
			int ret = pullXMLParser.parse(new ResponseHandler(responseMessage) {

				// Created at the ret start tag, so every field tag must sit inside ret.
				PrencyItem prency = null;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					buffer.delete(0, buffer.length());
					if (localName.equals("ret")) {
						prency = new PrencyItem();
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					// status and msg are matched but ignored, so the message's status and text
					// stay as the constructor left them.
					if (localName.equals("status")) {

					} else if (localName.equals("msg")) {

					} else if (localName.equals("expectations")) {
						prency.setExpectations(buffer.toString());
					} else if (localName.equals("points")) {
						prency.setPoints(buffer.toString());
					} else if (localName.equals("reminder")) {
						prency.setReminder(buffer.toString());
					} else if (localName.equals("tips")) {
						prency.setTips(buffer.toString());
					} else if (localName.equals("imgpath")) {
						prency.setImagePath(buffer.toString());
					} else if (localName.equals("ret")) {
						// The filled item becomes the message object only when ret closes.
						responseMessage.setObj(prency);
					}
				}
			});

			if (ret == 100) {
				return responseMessage;
			}
		}
		return null;
	}

	/**
	 * 解析提交后的响应消息
	 */
	public ResponseMessage parsePostResult(InputStream input) {
		final ResponseMessage responseMessage = new ResponseMessage(200);

		if (input != null) {
			XmlParser pullXMLParser = new XmlParser();
			pullXMLParser.setInputStream(input);

			int ret = pullXMLParser.parse(new ResponseHandler(responseMessage) {
				// Holds each result field as raw text under its tag name; created at the ret start
				// tag, so status must be nested in ret.
				HashMap<String, String> map;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					buffer.delete(0, buffer.length());
					if (localName.equals("ret")) {
						map = new HashMap<String, String>();
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					if (localName.equals("status")) {
						map.put("status", buffer.toString());
						// Unlike the other methods this uses Integer.parseInt, which throws
						// NumberFormatException for empty or non-numeric status text.
						responseMessage.setStatus(Integer.parseInt(map.get("status")));
					} else if (localName.equals("topicid")) {
						map.put("topicid", buffer.toString());
					} else if (localName.equals("postid")) {
						map.put("postid", buffer.toString());
					} else if (localName.equals("postcount")) {
						map.put("postcount", buffer.toString());
					} else if (localName.equals("ret")) {
						// topicid, postid and postcount stay strings in the map; a tag that never
						// appeared is simply a missing key.
						responseMessage.setObj(map);
					} else if (localName.equals("msg")) {
						responseMessage.setMessage(buffer.toString());
					}
				}
			});

			if (ret == 100) {
				return responseMessage;
			}
		}

		return null;
	}

	/**
	 * 解析回复列表
	 */
	public ResponseMessage parsePosts(Context context, InputStream servletInputStream, final String ptopicId) {
		// The topic id is parsed once from the argument, with 0 as fallback, and stamped on every
		// post because this handler reads no topicid tag.
		final int topicId = NumberParser.parseInt(ptopicId, 0);
		final RelpyService relpyService = new RelpyService(context);
		final ResponseMessage responseMessage = new ResponseMessage(200);

		if (servletInputStream != null) {

			XmlParser pullXMLParser = new XmlParser();
			pullXMLParser.setInputStream(servletInputStream);

			int ret = pullXMLParser.parse(new ResponseHandler(responseMessage) {
				ArrayList<ReplyItem> list;
				ReplyItem replyItem;

				List<ImgUrl> imgList;
				ImgUrl iUrl;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					buffer.delete(0, buffer.length());
					if (localName.equals("posts")) {
						list = new ArrayList<ReplyItem>();
					} else if (localName.equals("post")) {
						replyItem = new ReplyItem();
						replyItem.setTopicId(topicId);
					}
					// These checks are separate ifs rather than else-if, but only one of the names
					// can match a given tag.
					if (localName.equals("images")) {
						imgList = new ArrayList<ImgUrl>();
					}
					if (localName.equals("image")) {
						iUrl = new ImgUrl();
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					if (localName.equals("status")) {
						responseMessage.setStatus(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("nums")) {
						responseMessage.setNums(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("msg")) {
						responseMessage.setMessage(buffer.toString());
					} else if (localName.equals("posts")) {
						responseMessage.setObj(list);
					} else if (localName.equals("post")) {
						list.add(replyItem);
						// Each post is saved through RelpyService as soon as it closes, before the
						// list is attached at posts end.
						relpyService.savePost(replyItem);
					} else if (localName.equals("postid")) {
						replyItem.setPostId(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("floor")) {
						String ss = buffer.toString();
						replyItem.setFloor(ss);
					} else if (localName.equals("uid")) {
						replyItem.setUid(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("nickname")) {
						replyItem.setNickName(buffer.toString());
					} else if (localName.equals("content")) {
						replyItem.setReplyContent(buffer.toString());
					} else if (localName.equals("addtime")) {
						replyItem.setAddTime(buffer.toString());
					} else if (localName.equals("images")) {
						// The image list is attached at images end, not at post end, so a post
						// without an images element keeps whatever list ReplyItem starts with;
						// imgList itself is replaced only at the next images start.
						replyItem.setaList(imgList);
					} else if (localName.equals("image")) {
						imgList.add(iUrl);
					} else if (localName.equals("image_url")) {
						iUrl.setImage_url(buffer.toString());
					} else if (localName.equals("image_width")) {
						iUrl.setImage_width(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("image_height")) {
						iUrl.setImage_height(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("orig_url")) {
						iUrl.setOrig_url(buffer.toString());
					} else if (localName.equals("orig_w")) {
						iUrl.setOrig_w(NumberParser.parseInt(buffer.toString(), 0));
					} else if (localName.equals("orig_h")) {
						iUrl.setOrig_h(NumberParser.parseInt(buffer.toString(), 0));
					}
				}
			});
			if (ret == 100) {
				return responseMessage;
			}
		}
		return null;
	}

	/**
	 * 解析搜索主题结果，标题中的关键字标红
	 */
	public ResponseMessage parseSearchTopics(InputStream servletInputStream, final int tag, String pkeyword) {
		// The keyword is URL-decoded once with the one-argument URLDecoder.decode, which uses the
		// platform default charset.
		final String keyword = URLDecoder.decode(pkeyword);
		final ResponseMessage responseMessage = new ResponseMessage(200);
		if (servletInputStream != null) {

			XmlParser pullXMLParser = new XmlParser();
			pullXMLParser.setInputStream(servletInputStream);
			int ret = pullXMLParser.parse(new ResponseHandler(responseMessage) {

				ArrayList<TopicItem> list;
				TopicItem topicItem;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					buffer.delete(0, buffer.length());
					if (localName.equals("topics")) {
						list = new ArrayList<TopicItem>();
					} else if (localName.equals("topic")) {
						topicItem = new TopicItem();
						// Here tag is the method parameter; in endElement a local of the same name
						// hides it and holds the element name.
						topicItem.setTag(tag);
					}

				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					String tag = localName;
					// The list becomes the message object at topics end; this method saves nothing
					// to storage.
					if (tag.equals("topics")) {
						responseMessage.setObj(list);
					} else if (tag.equals("status")) {
						responseMessage.setStatus(NumberParser.parseInt(buffer.toString(), -1));
					} else if (tag.equals("nums")) {
						responseMessage.setNums(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("msg")) {
						responseMessage.setMessage(buffer.toString());
					} else if (tag.equals("topic")) {
						list.add(topicItem);
					} else if (tag.equals("topicid")) {
						topicItem.setTopicId(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("forumid")) {
						topicItem.setForumId(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("uid")) {
						topicItem.setUid(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("nickname")) {
						topicItem.setNickName(buffer.toString());
					} else if (tag.equals("topictitle")) {
						// Only the first occurrence, matched case-sensitively, is wrapped in a red
						// font tag: keyword "cold" turns "cold and cold" into the tagged first
						// word followed by " and cold".
						String title = buffer.toString();
						// 关键字按原文匹配，不作为正则表达式
						topicItem.setTopicTitle(title.replaceFirst(Pattern.quote(keyword),
								Matcher.quoteReplacement("<font color=\"#EA0F2D\">" + keyword + "</font>")));
					} else if (tag.equals("addtime")) {
						topicItem.setAddTime(buffer.toString());
					} else if (tag.equals("lastuid")) {
						topicItem.setLastUid(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("lastnickname")) {
						topicItem.setLastNickName(buffer.toString());
					} else if (tag.equals("lasttime")) {
						topicItem.setLastTime(buffer.toString());
					} else if (tag.equals("views")) {
						topicItem.setViews(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("replies")) {
						topicItem.setReplies(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("top")) {
						topicItem.setTop(NumberParser.parseInt(buffer.toString(), 0));
					} else if (tag.equals("image_url")) {
						// The image address is kept as one string on the topic, not as an ImgUrl
						// list; a later image_url in the same topic overwrites an earlier one.
						topicItem.setImgUrl(buffer.toString());
					}
				}
			});
			// Any result other than 100, or a null stream, gives null, so callers must handle a
			// null message.
			if (ret == 100) {
				return responseMessage;
			}
		}
		return null;
	}

}
