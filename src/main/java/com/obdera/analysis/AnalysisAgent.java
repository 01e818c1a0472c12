/*
 * Collects user activity events (registration, login, blocked login, video play and progress,
 * notes, player operations, deletes, downloads and course purchases) into local database tables,
 * and uploads them later in batches. init must run first: it stores the application context,
 * device info and environment, starts location tracking and creates the shared BaseInfo2 session,
 * and each record method stores nothing while that session is null. Each record method checks the
 * enabled switch and its required arguments. Unless LocationStore.disabled is set, it then builds
 * a record from the arguments, the session, the current location and the device id, and inserts it
 * through a new database service. uploadAll reads those tables back, sends rows through
 * AppOperateUploader and session rows through BaseInfoUploader, and deletes rows only after a
 * successful send; uploadInBackground runs it on a new thread. All state is static and shared by
 * every caller.
 */
package com.obdera.analysis;

import android.content.Context;

import com.obdera.analysis.data.LocationStore;
import com.obdera.analysis.model.BaseInfo2;
import com.obdera.analysis.bean.ClassPurchaseRecord;
import com.obdera.analysis.bean.DeleteRecord;
import com.obdera.analysis.model.DeviceInfo;
import com.obdera.analysis.bean.DownloadRecord;
import com.obdera.analysis.model.Environment2;
import com.obdera.analysis.bean.NoteInfo;
import com.obdera.analysis.type.OperateType;
import com.obdera.analysis.bean.OperatInfo;
import com.obdera.analysis.bean.PreventLoginRecord;
import com.obdera.analysis.bean.LoginRecord;
import com.obdera.analysis.entity.RegisterRecord;
import com.obdera.analysis.entity.VideoRecord;
import com.obdera.analysis.entity.VideoPlayRecord;
import com.obdera.analysis.db.DeleteInfoDbService;
import com.obdera.analysis.db.DownloadVideoInfoDbService;
import com.obdera.analysis.db.NoteInfoDbService;
import com.obdera.analysis.db.OperatInfoDbService;
import com.obdera.analysis.db.PreventUserInfoDbService;
import com.obdera.analysis.db.SessionDbService;
import com.obdera.analysis.db.UserAnswerInfoDbService;
import com.obdera.analysis.db.UserBuyBookInfoDbService;
import com.obdera.analysis.db.UserBuyClassInfoDbService;
import com.obdera.analysis.db.UserDoProblemInfoDbService;
import com.obdera.analysis.db.UserLoginDbService;
import com.obdera.analysis.db.UserRegisterDbService;
import com.obdera.analysis.db.VideoInfoDbService;
import com.obdera.analysis.db.VideoPlayInfoDbService;
import com.obdera.analysis.upload.AppOperateUploader;
import com.obdera.analysis.upload.BaseInfoUploader;
import com.obdera.analysis.util.AppInfo;
import com.obdera.analysis.util.GPSInfoUtil;
import com.obdera.analysis.util.LogUtil;
import com.obdera.analysis.util.ResponseUtil;
import com.obdera.analysis.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：收集用户行为信息主类，有开关控制
 */

public class AnalysisAgent {

	/**
	 * Application context taken from the context passed to init; every database service and
	 * uploader here is built from it, and it stays null until init succeeds.
	 */
	private static Context appContext;

	/**
	 * Source of the device id stamped on records, and the guard for init: the setup body runs only
	 * while this is null, so after an init with non-null device info, later init calls do nothing.
	 */
	private static DeviceInfo deviceInfo;

	/**
	 * Kept from init and handed to the BaseInfo2 session constructor.
	 */
	private static Environment2 environment;

	/**
	 * Shared session that supplies the session id, app version and other app fields to every
	 * record; record methods store nothing while it is null, and recordLogin and logout change its
	 * user id.
	 */
	public static BaseInfo2 session = null;
	
	/**
	 * Location source that init creates and starts once; every record except blocked-login ones
	 * reads its current location.
	 */
	private static GPSInfoUtil gpsInfo;

	/**
	 * Master switch for recording, on by default; when it is false, each record method returns at
	 * once without logging anything.
	 */
	private static boolean enabled = true;

	/**
	 * 初始化
	 * @param context 应用上下文
	 * @param deviceInfo 设备信息
	 * @param environment 初始化信息
	 */
	public static void init(Context context, DeviceInfo deviceInfo, Environment2 environment) {
		// If init is called with a null deviceInfo this guard stays open, but the gpsInfo and
		// session checks below stop a repeat call from creating a second locator or session.
		if (AnalysisAgent.deviceInfo == null) {
			try {
				// A null context throws here; the catch only prints the trace, so every field
				// stays unset and recording stays off because session remains null.
				appContext = context.getApplicationContext();
				AnalysisAgent.environment = environment;
				AnalysisAgent.deviceInfo = deviceInfo;

				if (gpsInfo == null) {
					gpsInfo = new GPSInfoUtil(appContext);
					gpsInfo.startLocating();
				}

				if (session == null) {
					// The session is built from the application context and environment; if an
					// earlier step threw, this line is never reached and the agent cannot record.
					session = new BaseInfo2(appContext, environment);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置是否收集信息
	 * @param enabled 是否启用
	 */
	public static void setEnabled(boolean enabled) {
		// Takes effect on the next record call; rows already stored are still uploaded, because
		// the upload path never reads this flag.
		AnalysisAgent.enabled = enabled;
	}

	/**
	 * 收集用户注册信息
	 * @param uid 用户id
	 * @param channel 渠道
	 * @param userName 用户姓名
	 */
	public static void recordRegister(String uid, String channel, String userName) {
		// Any exception, such as a null field after a partial init, is caught and printed, so the
		// caller never sees a failure and the event is simply lost.
		try {
			if (enabled) {
				// uid and userName are both required; an empty one logs a debug message and drops
				// the event, while channel is stored as given without a check.
				if (ResponseUtil.isEmpty(uid)) {
					LogUtil.logDebug("CdeleduAgent", "registerUser()\u4e2duid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}
				if (ResponseUtil.isEmpty(userName)) {
					LogUtil.logDebug("CdeleduAgent", "registerUser()\u4e2duserName\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				// When LocationStore.disabled is set or no session exists yet, nothing is stored,
				// yet the info message below is still logged.
				if (!LocationStore.disabled) {
					if (session != null) {
						RegisterRecord record = new RegisterRecord();
						record.setSessionId(session.getSessionId());
						record.setAction("register");
						record.setAppVersion(session.getAppVersion());
						record.setLocation(gpsInfo.getLocation());
						record.setChannel(channel);
						record.setTime(TimeUtil.now());
						record.setUid(uid);
						record.setUserName(userName);
						record.setDeviceId(deviceInfo.getDeviceId());
						
						// A new database service is created for each event; register rows join the
						// combined batch that uploadAll sends without waiting for a count.
						UserRegisterDbService dbService = new UserRegisterDbService(appContext);
						dbService.insert(record);
					}
				}
				LogUtil.logInfo("CdeleduAgent", "\u6536\u96c6\u7528\u6237\u6ce8\u518c\u4fe1\u606f");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 收集用户登录信息
	 * @param uid 用户id
	 * @param userName 用户姓名
	 */
	public static void recordLogin(String uid, String userName) {
		try {
			if (enabled) {
				if (ResponseUtil.isEmpty(uid)) {
					LogUtil.logDebug("CdeleduAgent", "loginUser()\u4e2duid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}
				if (ResponseUtil.isEmpty(userName)) {
					LogUtil.logDebug("CdeleduAgent", "loginUser()\u4e2duserName\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (!LocationStore.disabled) {
					if (session != null) {
						LoginRecord record = new LoginRecord();
						record.setSessionId(session.getSessionId());
						record.setAction("login");
						record.setAppVersion(session.getAppVersion());
						record.setLocation(gpsInfo.getLocation());
						record.setTime(TimeUtil.now());
						record.setUid(uid);
						record.setUserName(userName);
						record.setDeviceId(deviceInfo.getDeviceId());
						
						UserLoginDbService dbService = new UserLoginDbService(appContext);
						dbService.insert(record);

						// After the login row is stored, the uid is set on the shared session and
						// persisted through SessionDbService, so session rows uploaded later carry
						// this user.
						session.setUserId(uid);
						SessionDbService sessionDbService = new SessionDbService(appContext, session);
						sessionDbService.saveUserId(uid);
					}
				}

				LogUtil.logInfo("CdeleduAgent", "\u6536\u96c6\u7528\u6237\u767b\u5f55\u4fe1\u606f");
				LogUtil.logInfo("CdeleduAgent", "\u8bbe\u7f6e\u7528\u6237\u767b\u5f55ID\u6210\u529f");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集被阻止登录用户信息
	 * @param uid 用户id
	 * @param userName 用户姓名
	 */
	public static void recordPreventLogin(String uid, String userName) {
		try {
			if (enabled) {
				if (ResponseUtil.isEmpty(uid)) {
					LogUtil.logDebug("CdeleduAgent", "preventUserLogin()\u4e2duid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}
				if (ResponseUtil.isEmpty(userName)) {
					LogUtil.logDebug("CdeleduAgent", "preventUserLogin()\u4e2duserName\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (!LocationStore.disabled) {
					if (session != null) {
						// Blocked-login records carry no location or device id; instead they copy
						// the app key, channel, platform, OS version, model and SDK version from
						// the session, with an empty extra field.
						PreventLoginRecord record = new PreventLoginRecord();
						record.setAction("prevent_user");
						record.setUid(uid);
						record.setUserName(userName);
						record.setSessionId(session.getSessionId());
						record.setAppKey(session.getAppKey());
						record.setChannel(session.getChannel());
						record.setPlatform(session.getPlatform());
						record.setOsVersion(session.getOsVersion());
						record.setModel(session.getModel());
						record.setSdkVersion(session.getSdkVersion());
						record.setExtra("");
						record.setAppVersion(session.getAppVersion());
						record.setTime(TimeUtil.now());
						
						PreventUserInfoDbService dbService = new PreventUserInfoDbService(appContext);
						dbService.insert(record);
					}
				}

				LogUtil.logInfo("CdeleduAgent", "\u6536\u96c6\u88ab\u963b\u6b62\u767b\u5f55\u7528\u6237\u4fe1\u606f");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出登录
	 */
	public static void logout() {
		try {
			// Only the in-memory session's user id is cleared to an empty string; nothing is
			// written to SessionDbService and no event row is stored. This method ignores the
			// enabled switch and does nothing before init.
			if (session != null) {
				session.setUserId("");
				LogUtil.logInfo("CdeleduAgent", "\u9000\u51fa\u767b\u5f55\uff0c\u6e05\u7a7a\u7528\u6237ID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集用户开始看课视频信息
	 * @param uid
	 * @param cwareId
	 * @param videoId
	 * @param isCharge
	 * @param beginTime
	 * @param requestUrl
	 */
	public static void recordVideoPlay(String uid, String cwareId, String videoId, boolean isCharge, String beginTime,
			String requestUrl) {
		try {
			if (enabled) {
				// cwareId, videoId, beginTime and requestUrl must be non-empty; uid is not checked
				// and is stored as given, possibly empty or null.
				if (ResponseUtil.isEmpty(cwareId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserPlayVideoRecord()\u4e2dcwareid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(videoId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserPlayVideoRecord()\u4e2dvideoid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty("" + isCharge)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserPlayVideoRecord()\u4e2disCharge\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(beginTime)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserPlayVideoRecord()\u4e2dbeginTime\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(requestUrl)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserPlayVideoRecord()\u4e2drequestUrl\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (!LocationStore.disabled) {
					if (session != null) {
						VideoRecord record = new VideoRecord();
						record.setSessionId(session.getSessionId());
						record.setBeginTime(beginTime);
						record.setCwareId(cwareId);
						record.setAction("videoplay_video");
						record.setAppVersion(session.getAppVersion());
						// isCharge is stored as the text true or false.
						record.setIsCharge("" + isCharge);
						record.setLocation(gpsInfo.getLocation());
						record.setTime(TimeUtil.now());
						record.setRequestUrl(requestUrl);
						// The protocol is fixed to http whatever scheme requestUrl has.
						record.setProtocol("http");
						record.setUid(uid);
						record.setVideoId(videoId);
						record.setDeviceId(deviceInfo.getDeviceId());
						
						VideoInfoDbService dbService = new VideoInfoDbService(appContext);
						dbService.insert(record);
					}
				}

				LogUtil.logInfo("CdeleduAgent", "\u6536\u96c6\u7528\u6237\u770b\u8bfe\u89c6\u9891\u4fe1\u606f");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集用户看课进度信息
	 * @param uid
	 * @param cwareId
	 * @param videoId
	 * @param endTime
	 * @param playLen
	 * @param requestUrl
	 */
	public static void recordVideoPosition(String uid, String cwareId, String videoId, String endTime, String playLen,
			String requestUrl) {
		try {
			if (enabled) {
				// cwareId, videoId, endTime, playLen and requestUrl must all be non-empty; uid
				// again goes unchecked.
				if (ResponseUtil.isEmpty(cwareId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserPlayVideoPositionRecord()\u4e2dcwareid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(videoId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserPlayVideoPositionRecord()\u4e2dvideoid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(endTime)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserPlayVideoPositionRecord()\u4e2dendTime\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(playLen)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserPlayVideoPositionRecord()\u4e2dplaylen\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(requestUrl)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserPlayVideoPositionRecord()\u4e2drequestUrl\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (!LocationStore.disabled) {
					if (session != null) {
						VideoPlayRecord record = new VideoPlayRecord();
						record.setSessionId(session.getSessionId());
						record.setEndTime(endTime);
						record.setCwareId(cwareId);
						record.setAction("videoplay_play");
						record.setAppVersion(session.getAppVersion());
						record.setPlayLen(playLen);
						record.setLocation(gpsInfo.getLocation());
						record.setTime(TimeUtil.now());
						record.setRequestUrl(requestUrl);
						record.setUid(uid);
						record.setVideoId(videoId);
						record.setDeviceId(deviceInfo.getDeviceId());
						
						// Progress rows sit in their own table, apart from the combined batch that
						// register, login and play-start rows join.
						VideoPlayInfoDbService dbService = new VideoPlayInfoDbService(appContext);
						dbService.insert(record);
					}
				}

				LogUtil.logInfo("CdeleduAgent", "\u6536\u96c6\u7528\u6237\u770b\u8bfe\u4fe1\u606f");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集用户笔记信息
	 * @param uid
	 * @param cwareId
	 * @param videoId
	 * @param playPosition
	 * @param noteContent
	 * @param jyId
	 * @param requestUrl
	 */
	public static void recordNote(String uid, String cwareId, String videoId, String playPosition, String noteContent,
			String jyId, String requestUrl) {
		try {
			if (enabled) {
				// cwareId, videoId, playPosition, noteContent and jyId are required.
				if (ResponseUtil.isEmpty(cwareId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserNoteRecord()\u4e2dcwareid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(videoId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserNoteRecord()\u4e2dvideoid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(playPosition)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserNoteRecord()\u4e2dplayposition\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(noteContent)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserNoteRecord()\u4e2dnotecontent\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(jyId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserNoteRecord()\u4e2djyid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (!LocationStore.disabled) {
					if (session != null) {
						NoteInfo info = new NoteInfo();
						info.setSessionId(session.getSessionId());
						info.setPlayPosition(playPosition);
						info.setCwareId(cwareId);
						info.setAction("videoplay_note");
						info.setAppVersion(session.getAppVersion());
						// Tabs, newlines and carriage returns are removed, not turned into spaces;
						// for example, a note of ab, a newline, then cd is stored as abcd.
						info.setNoteContent(noteContent.replaceAll("\t|\n|\r", ""));
						info.setJyId(jyId);
						info.setLocation(gpsInfo.getLocation());
						info.setTime(TimeUtil.now());
						info.setRequestUrl(requestUrl);
						info.setUid(uid);
						info.setVideoId(videoId);
						info.setDeviceId(deviceInfo.getDeviceId());
						
						NoteInfoDbService dbService = new NoteInfoDbService(appContext);
						dbService.insert(info);
					}
				}

				LogUtil.logInfo("CdeleduAgent", "\u6536\u96c6\u7528\u6237\u7b14\u8bb0\u4fe1\u606f");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集用户操作信息
	 * @param uid
	 * @param cwareId
	 * @param videoId
	 * @param operateType
	 * @param beforeTime
	 * @param afterTime
	 * @param speedNum
	 * @param effect
	 * @param lighter
	 * @param requestUrl
	 */
	public static void recordOperate(String uid, String cwareId, String videoId, OperateType operateType,
			String beforeTime, String afterTime, String speedNum, String effect, String lighter, String requestUrl) {
		try {
			if (enabled) {
				// cwareId, videoId and beforeTime are required for every operation type; afterTime
				// and requestUrl are not checked.
				if (ResponseUtil.isEmpty(cwareId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserActionRecord()\u4e2dcwareid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(videoId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserActionRecord()\u4e2dvideoid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(beforeTime)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserActionRecord()\u4e2dbeforeTime\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				// The extra argument required depends on the type: speedNum for CHANGE_SPEED;
				// effect for CHANGE_VIDEO_EFFECT, VOLUME and SET_FRONT_OR_BG; lighter for
				// SET_COLOR; none for any other type. A null operateType throws here, and the
				// catch drops the event.
				if (operateType.equals(OperateType.CHANGE_SPEED)) {
					if (ResponseUtil.isEmpty(speedNum)) {
						LogUtil.logDebug("CdeleduAgent", "courseUserActionRecord()\u4e2dspeedNum\u4e0d\u53ef\u4e3a\u7a7a");
						return;
					}
				} else if (operateType.equals(OperateType.CHANGE_VIDEO_EFFECT)) {
					if (ResponseUtil.isEmpty(effect)) {
						LogUtil.logDebug("CdeleduAgent", "\u89c6\u9891\u6548\u679c\u5207\u6362\uff1acourseUserActionRecord()\u4e2deffect\u4e0d\u53ef\u4e3a\u7a7a");
						return;
					}
				} else if (operateType.equals(OperateType.VOLUME)) {
					if (ResponseUtil.isEmpty(effect)) {
						LogUtil.logDebug("CdeleduAgent", "\u8bbe\u7f6e\u97f3\u91cf\uff1acourseUserActionRecord()\u4e2deffect\u4e0d\u53ef\u4e3a\u7a7a");
						return;
					}
				} else if (operateType.equals(OperateType.SET_FRONT_OR_BG)) {
					if (ResponseUtil.isEmpty(effect)) {
						LogUtil.logDebug("CdeleduAgent", "\u8bbe\u7f6e\u5b57\u4f53\u548c\u80cc\u666f\u989c\u8272\uff1acourseUserActionRecord()\u4e2deffect\u4e0d\u53ef\u4e3a\u7a7a");
						return;
					}
				} else if (operateType.equals(OperateType.SET_COLOR)) {
					if (ResponseUtil.isEmpty(lighter)) {
						LogUtil.logDebug("CdeleduAgent", "courseUserActionRecord()\u4e2dlighter\u4e0d\u53ef\u4e3a\u7a7a");
						return;
					}
				}

				if (!LocationStore.disabled) {
					if (session != null) {
						OperatInfo info = new OperatInfo();
						info.setSessionId(session.getSessionId());
						// The type is stored as its numeric code turned into text; speedNum,
						// effect and lighter are all stored even when the type does not use them,
						// possibly as null.
						info.setOperateType(operateType.getCode() + "");
						info.setBeforeTime(beforeTime);
						info.setAfterTime(afterTime);
						info.setExtra1("");
						info.setEffect(effect);
						info.setLighter(lighter);
						info.setExtra2("");
						info.setSpeedNum(speedNum);
						info.setCwareId(cwareId);
						info.setAction("videoplay_operate");
						info.setAppVersion(session.getAppVersion());
						info.setLocation(gpsInfo.getLocation());
						info.setTime(TimeUtil.now());
						info.setRequestUrl(requestUrl);
						info.setUid(uid);
						info.setVideoId(videoId);
						info.setDeviceId(deviceInfo.getDeviceId());
						
						OperatInfoDbService dbService = new OperatInfoDbService(appContext);
						dbService.insert(info);
					}
				}

				LogUtil.logInfo("CdeleduAgent", "\u6536\u96c6\u7528\u6237\u7b14\u8bb0\u4fe1\u606f");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集用户删除信息
	 * @param uid
	 * @param cwareId
	 * @param videoId
	 */
	public static void recordDelete(String uid, String cwareId, String videoId) {
		try {
			if (enabled) {
				// Only cwareId and videoId are required for deletions.
				if (ResponseUtil.isEmpty(cwareId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserDeleteVideoRecord()\u4e2dcwareid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(videoId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserDeleteVideoRecord()\u4e2dvideoid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (!LocationStore.disabled) {
					if (session != null) {
						DeleteRecord info = new DeleteRecord();
						info.setSessionId(session.getSessionId());
						info.setCwareId(cwareId);
						info.setAction("videoplay_del");
						// time and createTime come from two separate TimeUtil.now() calls, so they
						// can differ slightly.
						info.setTime(TimeUtil.now());
						info.setAppVersion(session.getAppVersion());
						info.setLocation(gpsInfo.getLocation());
						info.setCreateTime(TimeUtil.now());
						info.setUid(uid);
						info.setVideoId(videoId);
						info.setDeviceId(deviceInfo.getDeviceId());
						
						DeleteInfoDbService dbService = new DeleteInfoDbService(appContext);
						dbService.insert(info);
					}
				}

				LogUtil.logInfo("CdeleduAgent", "\u6536\u96c6\u7528\u6237\u5220\u9664\u89c6\u9891\u4fe1\u606f");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 收集用户下载信息
	 * @param uid
	 * @param cwareId
	 * @param videoId
	 */
	public static void recordDownload(String uid, String cwareId, String videoId) {
		try {
			if (enabled) {
				if (ResponseUtil.isEmpty(cwareId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserDownloadVideoRecord()\u4e2dcwareid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(videoId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserDownloadVideoRecord()\u4e2dvideoid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (!LocationStore.disabled) {
					if (session != null) {
						// Download rows mirror deletion rows, with their own action name and
						// table.
						DownloadRecord info = new DownloadRecord();
						info.setSessionId(session.getSessionId());
						info.setCwareId(cwareId);
						info.setAction("videoplay_down");
						info.setTime(TimeUtil.now());
						info.setAppVersion(session.getAppVersion());
						info.setLocation(gpsInfo.getLocation());
						info.setCreateTime(TimeUtil.now());
						info.setUid(uid);
						info.setVideoId(videoId);
						info.setDeviceId(deviceInfo.getDeviceId());
						
						DownloadVideoInfoDbService dbService = new DownloadVideoInfoDbService(appContext);
						dbService.insert(info);
					}
				}

				LogUtil.logInfo("CdeleduAgent", "\u6536\u96c6\u7528\u6237\u4e0b\u8f7d\u89c6\u9891\u4fe1\u606f");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集用户购课信息
	 * @param uid
	 * @param subjectId
	 * @param courseId
	 */
	public static void recordPurchase(String uid, String subjectId, String courseId) {
		try {
			if (enabled) {

				// subjectId and courseId are required; uid is stored unchecked.
				if (ResponseUtil.isEmpty(subjectId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserBuy()\u4e2dsubjectid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (ResponseUtil.isEmpty(courseId)) {
					LogUtil.logDebug("CdeleduAgent", "courseUserBuy()\u4e2dcourseid\u4e0d\u53ef\u4e3a\u7a7a");
					return;
				}

				if (!LocationStore.disabled) {
					if (session != null) {
						ClassPurchaseRecord info = new ClassPurchaseRecord();
						info.setSessionId(session.getSessionId());
						info.setCourseId(courseId);
						info.setAction("paycourse");
						info.setAppVersion(session.getAppVersion());
						info.setLocation(gpsInfo.getLocation());
						info.setTime(TimeUtil.now());
						info.setCreateTime(TimeUtil.now());
						info.setSubjectId(subjectId);
						info.setUid(uid);
						info.setDeviceId(deviceInfo.getDeviceId());
						
						// Purchase rows join the combined batch in uploadAll.
						UserBuyClassInfoDbService dbService = new UserBuyClassInfoDbService(appContext);
						dbService.insert(info);
					}
				}

				LogUtil.logInfo("CdeleduAgent", "\u6536\u96c6\u7528\u6237\u8d2d\u8bfe\u4fe1\u606f");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传已收集的信息，部分信息达到一定数量后才上传
	 */
	public static synchronized void uploadAll() {
		// Because the method is synchronized on the class, concurrent callers such as several
		// background threads run it one after another. It checks neither enabled nor
		// LocationStore.disabled itself, and any exception skips the remaining uploads for this
		// call, leaving those rows for the next one.
		try {
			// A raw list lets rows of different record types share one batch.
			List datas = new ArrayList();
			List<?> temp;
			
			// 用户注册
			UserRegisterDbService userRegisterDbService = new UserRegisterDbService(appContext);
			temp =  userRegisterDbService.queryAll();
			// Each of the eight queries adds its rows only when the result is non-null and
			// non-empty.
			if(temp != null && temp.size() >0){
				datas.addAll(temp);
			}
			
			// 用户登录
			UserLoginDbService userLoginDbService = new UserLoginDbService(appContext);
			temp = userLoginDbService.queryAll();
			if(temp != null && temp.size() >0){
				datas.addAll(temp);
			}
			
			// 被阻止登录信息
			PreventUserInfoDbService preventUserInfoDbService = new PreventUserInfoDbService(appContext);
			temp = preventUserInfoDbService.queryAll();
			if(temp != null && temp.size() >0){
				datas.addAll(temp);
			}
			
			// 用户看课视频信息
			VideoInfoDbService videoInfoDbService = new VideoInfoDbService(appContext);
			temp = videoInfoDbService.queryAll();
			if(temp != null && temp.size() >0){
				datas.addAll(temp);
			}
			
			// 笔记信息
			NoteInfoDbService noteInfoDbService = new NoteInfoDbService(appContext);
			temp = noteInfoDbService.queryAll();
			if(temp != null && temp.size() >0){
				datas.addAll(temp);
			}
			
			// 答题信息
			UserAnswerInfoDbService userAnswerInfoDbService = new UserAnswerInfoDbService(appContext);
			// No record method in this class stores answer rows or book-purchase rows, but both
			// tables are still read and sent here.
			temp = userAnswerInfoDbService.queryAll();
			if(temp != null && temp.size() >0){
				datas.addAll(temp);
			}
			
			// 购课信息
			UserBuyClassInfoDbService userBuyClassInfoDbService = new UserBuyClassInfoDbService(appContext);
			temp = userBuyClassInfoDbService.queryAll();
			if(temp != null && temp.size() >0){
				datas.addAll(temp);
			}
			
			// 购书数据
			UserBuyBookInfoDbService userBuyBookInfoDbService = new UserBuyBookInfoDbService(appContext);
			temp = userBuyBookInfoDbService.queryAll();
			if(temp != null && temp.size() >0){
				datas.addAll(temp);
			}
			
			// The first eight tables go up as one mixed batch whenever any of them has a row, with
			// no size threshold. The rows read from all eight are deleted only when that single
			// upload reports success; rows stored meanwhile stay. If it fails, every row is kept
			// for the next call.
			if (datas.size() > 0) {
				if (AppOperateUploader.uploadOperateInfo(datas, appContext)) {
					userRegisterDbService.deleteAll();
					userLoginDbService.deleteAll();
					preventUserInfoDbService.deleteAll();
					videoInfoDbService.deleteAll();
					noteInfoDbService.deleteAll();
					userAnswerInfoDbService.deleteAll();
					userBuyClassInfoDbService.deleteAll();
					userBuyBookInfoDbService.deleteAll();
				}
				datas.clear();
			}
			
			
			// 看课信息
			VideoPlayInfoDbService videoPlayInfoDbService = new VideoPlayInfoDbService(appContext);
			List videoPlayRecords = videoPlayInfoDbService.queryAll();
			// Each remaining table uploads on its own, and only once it passes a size threshold.
			// The limit is more than 40 rows here and for the operation and problem tables, more
			// than 20 for deletions and more than 30 for downloads. At exactly the threshold
			// nothing is sent; for example, 40 play records wait until a 41st arrives. Each table
			// loses the rows it sent (those read, not rows stored since) only after its own upload
			// succeeds.
			if (videoPlayRecords != null && videoPlayRecords.size() > 40) {
				// A failed send leaves the table intact, so a later call, by then holding at least
				// as many rows, retries it.
				if (AppOperateUploader.uploadOperateInfo(videoPlayRecords, appContext)) {
					videoPlayInfoDbService.deleteAll();
				}
			}

			// 操作信息上传
			OperatInfoDbService operatInfoDbService = new OperatInfoDbService(appContext);
			List operatInfos = operatInfoDbService.queryAll();
			if (operatInfos != null && operatInfos.size() > 40) {
				if (AppOperateUploader.uploadOperateInfo(operatInfos, appContext)) {
					operatInfoDbService.deleteAll();
				}
			}

			// 做题信息
			UserDoProblemInfoDbService userDoProblemInfoDbService = new UserDoProblemInfoDbService(appContext);
			List userDoProblemRecords = userDoProblemInfoDbService.queryAll();
			if (userDoProblemRecords != null && userDoProblemRecords.size() > 40) {
				if (AppOperateUploader.uploadOperateInfo(userDoProblemRecords, appContext)) {
					userDoProblemInfoDbService.deleteAll();
				}
			}

			// 删除信息上传
			DeleteInfoDbService deleteInfoDbService = new DeleteInfoDbService(appContext);
			List deleteRecords = deleteInfoDbService.queryAll();
			if (deleteRecords != null && deleteRecords.size() > 20) {
				if (AppOperateUploader.uploadOperateInfo(deleteRecords, appContext)) {
					deleteInfoDbService.deleteAll();
				}
			}

			// 下载信息上传
			DownloadVideoInfoDbService downloadVideoInfoDbService = new DownloadVideoInfoDbService(appContext);
			List downloadRecords = downloadVideoInfoDbService.queryAll();
			if (downloadRecords != null && downloadRecords.size() > 30) {
				if (AppOperateUploader.uploadOperateInfo(downloadRecords, appContext)) {
					downloadVideoInfoDbService.deleteAll();
				}
			}
			
			// 基础信息上传
			SessionDbService sessionDbService = new SessionDbService(appContext, session);
			List<BaseInfo2> sessions = sessionDbService.queryAll();
			if (sessions != null && sessions.size() > 0) {
				// Session rows are uploaded only when more than 40 are stored, sent under the app
				// id from AppInfo; for example, 40 stored sessions wait and 41 are sent together.
				if (sessions.size() > 40) {
					if (BaseInfoUploader.uploadBaseInfo(AppInfo.getAppId(appContext), sessions, appContext) == true) {
						// After a successful send, both deleteAll and clear are called on the
						// session service.
						sessionDbService.deleteAll();
						sessionDbService.clear();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传信息 
	 */
	public static void uploadInBackground() {
		// Only LocationStore.disabled is checked here, not enabled, so turning collection off with
		// setEnabled still lets stored rows be uploaded. Each call starts a fresh thread, and
		// uploadAll lets only one of them upload at a time.
		if (!LocationStore.disabled) {
			// The thread is neither kept nor joined, so the caller returns at once and never
			// learns whether the upload succeeded; uploadAll prints any failure itself.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AnalysisAgent.uploadAll();
				}
			}).start();
		}
	}
}
