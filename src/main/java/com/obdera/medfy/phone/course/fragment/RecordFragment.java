/*
 * Shows the user's course listening history from the local CourseDao store and keeps it in step
 * with the server. Loading first displays the local records. A logged-in user with local records
 * then uploads the pending history in a signed form request, and after a successful upload the
 * online history is fetched and the list is reread from the database. Guests, users with no local
 * records and uploads whose pending list is empty go straight to the online fetch. Each network
 * path ends by calling completeRefresh on the XListView, whether it succeeds, fails or finds no
 * connection. Tapping a record opens PlayController at that video within its courseware playlist.
 */
package com.obdera.medfy.phone.course.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormStringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.PathUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.XListView;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.fragment.BaseLoadingFragment;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.course.adapter.CourseHistoryAdapter;
import com.obdera.medfy.phone.course.db.CourseDao;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.db.PlaylistHelper;
import com.obdera.medfy.phone.course.entity.CourseItem;
import com.obdera.medfy.phone.course.entity.PlayInfo;
import com.obdera.medfy.phone.course.player.PlayController;
import com.obdera.medfy.phone.course.task.HistoryRequest;
import com.obdera.medfy.phone.course.task.UrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordFragment extends BaseLoadingFragment {
    CourseHistoryAdapter adapter;
    XListView listView;
    /**
     * Used both as the log tag and as the request-queue tag for every request sent from here.
     */
    private String tag = "RecordFragment";
    /**
     * Replaced by setRecords; the click handler indexes it, so it must match the rows the adapter
     * shows.
     */
    List<CourseItem> records = new ArrayList<CourseItem>();
    /**
     * Lets the first onResume skip reloading, since onCreateView has just loaded the records.
     */
    boolean firstResume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment supplies a LinearLayout holding its loading and error views; the list
        // is appended to it as the content.
        LinearLayout ll = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        listView = new XListView(getActivity());
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);
        ll.addView(listView);// 设置内容
        setListeners();
        loadRecords();
        return ll;
    }

    private void loadRecords() {
        // Local history for the current user id and mid, shown at once before any network work
        // starts.
        List<CourseItem> courses =  CourseDao.getHistoryCourses(PageExtra.getUid(), PageExtra.getMid());
        setRecords(courses);
        showEmptyState(courses);
        // Only a logged-in user with local records uploads first; a guest, or a user whose local
        // history is empty, fetches the online history directly.
        if (!(PageExtra.isLogin() && courses!=null && !courses.isEmpty()))// 如果是游客或者数据库为空，就不上传记录
            fetchOnlineHistory();
        else
            uploadStudyRecords();
    }

    private void uploadStudyRecords() {
        // 上传历史学习记录
        List historys = CourseDao.getHistoryList(PageExtra.getUid());
        // With no network the pull indicator is ended and no request is queued. With nothing
        // stored, the online fetch runs directly.
        if (!NetworkUtils.isConnected(getActivity())) {
            listView.completeRefresh();
            return;
        }
        if (historys.isEmpty()) {
            fetchOnlineHistory();
            return;
        }
        if (historys != null && historys.size()>0) {
            Properties prop = ConfigManager.getInstance().getProperties();
            // The endpoint is the configured "courseapi" base followed by the configured
            // save-history path.
            String url = prop.getProperty("courseapi")
                    + prop.getProperty("COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE");
            FormStringRequest request = new FormStringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            Logger2.info("TAG", "学习纪录提交成功\n");
                            if (StringUtils.isNotEmpty(result)) {
                                try {
                                    JSONObject jobj = new JSONObject(result);
                                    String code = jobj.getString("code");
                                    // Only code "1" clears the uploaded entries, so after any
                                    // other code or a parse failure they stay stored and are sent
                                    // again on the next load.
                                    if ("1".equals(code)) {
                                        CourseDao.clearHistory(historys);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs after every successful HTTP response, even when the body is
                            // empty or the code is not "1".
                            fetchOnlineHistory();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed upload skips the online fetch and only ends the pull
                            // indicator.
                            listView.completeRefresh();
                            Logger2.error(tag, "学习纪录提交失败" + error.toString());
                        }
                    });
            try {
                // The form fields are written into the map that the request returns from
                // getParams.
                Map<String, String> map = request.getParams();
                String time = DateUtils.format(new Date());
                String ltime = MedfyPreferences.getInstance().getLongTime();
                String pkey = MedfyPreferences.getInstance().getToken();
                String his=CourseDao.toHistoryJson(historys);
                String version=DeviceUtils2.getVersionName(getActivity());
                // The signature covers, in this order, the history JSON, the literal "1", the app
                // version, the formatted time, the stored token and a configured property value;
                // "1", the version, the time and the history are also sent as their own fields.
                map.put("pkey", SignUtils.sign(his+ "1"+version+time+pkey
                        + prop.getProperty("PERSONAL_KEY3")));
                map.put("ltime", ltime);
                map.put("time", time);
                map.put("history", his);
                map.put("platformSource", "1");
                map.put("version", version);
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } else {
            Logger2.info(tag, "没有听课数据");
        }
    }

    private void fetchOnlineHistory() {
        if (NetworkUtils.isConnected(getActivity())) {

            // Built for the user id, with an empty final argument.
            String url = UrlBuilder.buildActionUrl("History_Online",
                    getActivity(), PageExtra.getUid(), "");
            // 从服务器获取听课记录
            HistoryRequest request = new HistoryRequest(url,new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    // A non-null response rereads the records from the database; a null one only
                    // ends the refresh.
                    if (response != null) {
                        reloadRecords();
                    } else {
                        listView.completeRefresh();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listView.completeRefresh();
                }
            });
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } else {
            listView.completeRefresh();
        }
    }
    private void playVideo(PlayInfo playInfo, CourseItem history) {
        // A null PlayInfo starts nothing.
        if (playInfo != null) {
            Intent intent = new Intent(getActivity(), PlayController.class);
            Bundle bundle = new Bundle();
            bundle.putInt("index", playInfo.index);
            bundle.putString("cwID", history.getCwId());
            bundle.putString("cwareID", history.getCwareId());
            bundle.putString("cName", history.getCourseName()); // 课程名
            bundle.putString("cwareUrl", history.getCwareUrl());
            bundle.putString("subjectID", history.getSubjectId());
            // The playlist is cast to Serializable so it can travel in the bundle, and index picks
            // the entry that starts playing.
            bundle.putSerializable("videos", (Serializable) playInfo.videos);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    private void reloadRecords() {
        // Ends the pull indicator before rereading, so it stops even when the reread finds no
        // records.
        listView.completeRefresh();
        ArrayList<CourseItem> courses = CourseDao.getHistoryCourses(PageExtra.getUid(), PageExtra.getMid());
        setRecords(courses);
        showEmptyState(courses);
    }

    private void setRecords(List<CourseItem> courses) {
        // records is replaced even by a null or empty list, but then the adapter is left
        // untouched, so rows from an earlier load can stay on screen while clicks see an empty
        // list and return early.
        records = courses;
        if (courses == null || courses.size() == 0) {
            return;
        }
        // The first non-empty list creates and attaches the adapter; later ones reuse it and
        // notify.
        if (adapter == null) {
            adapter = new CourseHistoryAdapter(getActivity(), courses);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(courses);
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmptyState(List<CourseItem> courses) {
        LoadErrLayout errView = getErrLayout();
        // The retry button stays hidden, and the message shows only when there are no records.
        errView.setRetryVisible(false);
        errView.setErrVisible((courses == null || courses.isEmpty()));
        errView.setErrText("目前还没有听课记录");
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the list header, so rows are offset by one: tapping the first
                // record gives position 1 and reads records.get(0).
                if (records == null || records.isEmpty() || position - 1 < 0)// 头部处理
                    return;
                CourseItem history = records.get(position - 1);
                if (history != null) {
                    // The connection and Wi-Fi checks apply only when the local status is -1;
                    // records with any other status play without them.
                    if (CourseDataManager.getLocalStatus(history.getCwareId(),history.getVideoId()) == -1) {// 当前数据库没有次记录
                        if (!NetworkUtils.isConnected(getActivity())) {
                            Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // With the play-check preference on, a connection other than Wi-Fi is
                        // refused with a prompt to change that setting.
                        if(MedfyPreferences.getInstance().isPlayCheck() && !NetworkUtils.isWifi(getActivity())){
                            Toast.makeText(getActivity(), "请修改只在wifi下播放设置", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    PlayInfo play = new PlayInfo();
                    // Builds the playlist for this courseware from the download path, user and
                    // subject, then finds the position of the record's video in it.
                    ArrayList playList = PlaylistHelper.loadVideos(
                            history.getCwareId(), PathUtils.getDownloadPath(getActivity()),PageExtra.getUid(),history.getSubjectId());
                    int index = PlaylistHelper.indexOf(playList,
                            history.getVideoId());
                    play.videos = playList;
                    play.index = index;
                    playVideo(play, history);
                }
            }
        });
        listView.setRefreshListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh reruns the whole load, including the upload when it applies; offline
                // it only ends the indicator.
                if (NetworkUtils.isConnected(getActivity())) {
                    loadRecords();
                } else {
                    listView.completeRefresh();
                }
            }
            @Override
            public void onLoadMore() {
            }
        }, 67567);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            reloadRecords();
        }
    }
}
