/*
 * Shows an expandable list of subjects, where each subject expands to its course wares, and starts
 * playback of a chosen ware. Subjects come from a serialized ExamInfo in the arguments in free
 * trial mode (set through setFree), or for a logged-in user from local stores, falling back to the
 * network. Expanding a subject loads its ware groups on a background thread, which posts message
 * 21 to the handler. showCwares then either fetches a fresh list when the subject's preference
 * flag is set, or copies the first group's wares into the subject and expands it. Clicking an open
 * ware fetches its chapters, and checkPlayPermission then plays the video, asks about mobile data,
 * or points to the play settings; the static currentUserId and the observer-set needRefresh tell
 * onResume when to reload.
 */
package com.obdera.medfy.phone.course.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.UserUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.CourseFirstActivity;
import com.obdera.medfy.phone.app.ui.fragment.BaseLoadingFragment;
import com.obdera.medfy.phone.app.ui.widget.ButtomDialog;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.ui.widget.holder.EmptyViewHolder;
import com.obdera.medfy.phone.course.entity.ChapterInfo;
import com.obdera.medfy.phone.course.entity.CourseGroup;
import com.obdera.medfy.phone.course.entity.CourseInfo;
import com.obdera.medfy.phone.course.entity.CourseWare;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.entity.ExamInfo;
import com.obdera.medfy.phone.course.entity.SubjectGroup;
import com.obdera.medfy.phone.course.entity.SubjectInfo;
import com.obdera.medfy.phone.course.adapter.SubjectCwareListAdapter;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.db.CourseTimeHelper;
import com.obdera.medfy.phone.course.db.CourseWareStore;
import com.obdera.medfy.phone.course.db.PlaylistHelper;
import com.obdera.medfy.phone.course.player.PlayController;
import com.obdera.medfy.phone.course.task.ChapterListRequest;
import com.obdera.medfy.phone.course.task.CourseListRequest;
import com.obdera.medfy.phone.course.task.SubjectListRequest;
import com.obdera.medfy.phone.course.task.UrlBuilder;
import com.obdera.medfy.phone.course.task.VideoSaveTask;
import com.obdera.medfy.phone.course.ui.CourseActivity;
import com.obdera.medfy.phone.course.ui.CourseDialog;
import com.obdera.medfy.phone.course.ui.CwareActivity;
import com.obdera.medfy.phone.course.ui.VideoActivity;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.ui.SettingPlayActivity;
import com.obdera.medfy.phone.shopping.ui.ShoppingActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程界面的fragment
 */
public class CourseFragment extends BaseLoadingFragment {
    /**
     * Static, so it is shared by every instance: the uid the list was last built for, which
     * onResume compares with the current uid to decide on a reload. onDestroy resets it to "".
     */
    public static String currentUserId = "";
    /**
     * Toast text shown whenever the subject request hands back a null list.
     */
    public static String dataErrorMessage = "更新数据失败，建议注销重新登录!";
    private String logTag = "CourseFragment";
    // 课程listview的适配器
    private SubjectCwareListAdapter subjectAdapter;
    // 课程ListView
    private EListView subjectListView;
    // 监听课程变化
    private ContentObserver contentObserver;
    // 根布局
    private LinearLayout rootLayout;
    /**
     * Inflated course_layout holding the list and msgTextView; it is added to rootLayout below the
     * empty view.
     */
    private RelativeLayout courseView;

    /**
     * Error layout supplied by BaseLoadingFragment; its retry listener reloads the subjects.
     */
    private LoadErrLayout errorLayout;
    private View emptyView;
    // 课程列表的类型，收费(Cware)或者免费(Free_Cware)
    private String cwareType;

    /**
     * Subjects as read from the local stores or the network; onDestroy clears it, and the error
     * paths check it to avoid hiding data that is already shown.
     */
    private List<CourseInfo> subjectList = new ArrayList<CourseInfo>();
    /**
     * Ware groups for the selected subject; written by the loader threads and network callbacks
     * and read by showCwares on the main thread.
     */
    private List<CourseGroup> cwareList;
    // 第一次加载
    private boolean firstResume = true;
    /**
     * Set by ResumeFlagObserver when the course content URI changes, and consumed by the next
     * logged-in onResume.
     */
    private boolean needRefresh = false;
    private TextView msgTextView;
    /**
     * Group whose cware list showCwares fills from the first entry of cwareList.
     */
    private SubjectGroup currentSubject;
    private CourseWare currentCware;

    /**
     * Groups handed to the adapter, one per subject, with ware lists that stay empty until the
     * subject is expanded.
     */
    private ArrayList<SubjectGroup> subjectGroups = new ArrayList<SubjectGroup>();
    /**
     * Index into subjectGroups of the expanded subject, or -1 when none is expanded.
     */
    private int selectedGroup = -1;
    /**
     * Free trial mode; it must be set before onCreateView runs, because refreshContent reads it
     * there.
     */
    private boolean free;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Records the uid at creation so that the first onResume comparison does not trigger a
        // second load.
        currentUserId = PageExtra.getUid();

        // The base class supplies the loading root; this code adds the empty view and the course
        // view to it, in that order.
        this.rootLayout = (LinearLayout) super.onCreateView(inflater,
                container, savedInstanceState);
        this.courseView = (RelativeLayout) View.inflate(getActivity(),
                R.layout.course_layout, null);
        subjectListView = (EListView) courseView
                .findViewById(R.id.subjectListView);

        // 购买学科
        msgTextView = (TextView) courseView.findViewById(R.id.msgTest);
        // The buy link: a logged-out user gets a login prompt whose confirm button opens
        // LoginActivity with ShoppingActivity passed as CLASS_EXTRA, and a logged-in user goes
        // straight to ShoppingActivity.
        msgTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PageExtra.isLogin()) {
                    final ExitDialog dialog = new ExitDialog(getActivity());
                    dialog.show();
                    ExitDialog.ExitDialogViews exitView = dialog.getViews();
                    exitView.messageView.setText("请先登录");
                    exitView.confirmButton.setText("登录");
                    dialog.setConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            Intent it = new Intent(getActivity(), LoginActivity.class);
                            it.putExtra("CLASS_EXTRA", ShoppingActivity.class);
                            getActivity().startActivity(it);
                        }
                    });
                } else {
                    getActivity().startActivity(new Intent(getActivity(), ShoppingActivity.class));
                }
            }
        });

        // Only pull-to-refresh is used; there is no paging, so onLoadMore stays empty.
        subjectListView.setPullLoadEnable(false);
        subjectListView.setPullRefreshEnable(true);

        subjectListView.setOnGroupClickListener(groupClickListener);
        subjectListView.setOnChildClickListener(childClickListener);

        // Pull refresh reloads subjects only for a logged-in user in paid mode; in free mode and
        // every other case it just stops the refresh spinner, since free subjects come from the
        // arguments.
        subjectListView.setRefreshListener(new EListView.EListViewListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (!isFree()) {
                        if (PageExtra.isLogin()) {
                            errorLayout.setVisibility(View.GONE);
                            loadSubjectsFromNetwork();
                        } else {
                            showToast("您尚未登录");
                            subjectListView.stopRefresh();
                        }
                    } else {
                        subjectListView.stopRefresh();
                    }

                } else {
                    // Replacing the stored uid makes the next logged-in onResume see a different
                    // value and reload the local subjects, unless the real uid equals this string.
                    currentUserId = "uidd";
                    showToast("请检查网络连接");
                    subjectListView.stopRefresh();

                }
            }

            @Override
            public void onLoadMore() {

            }
        }, new String[]{"CourseFragmentSubject"});
        // emptyView and errorLayout must be set before refreshContent below, because the paths
        // through updateStatusViews and bindSubjects use both.
        emptyView = new EmptyViewHolder(getActivity()).getView();
        errorLayout = this.getErrLayout();
        emptyView.setVisibility(View.GONE);
        rootLayout.addView(emptyView);
        rootLayout.addView(courseView);

        // Fills the list at once; the first onResume then skips its own load because firstResume
        // is still true.
        refreshContent();

        // 加载网络数据
        errorLayout.setRetryListener(new View.OnClickListener() {
            // Unlike pull refresh, retry does nothing in free mode and has no spinner to stop.
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (!isFree()) {
                        if (PageExtra.isLogin()) {
                            errorLayout.setVisibility(View.GONE);
                            loadSubjectsFromNetwork();
                        } else {
                            showToast("您尚未登录");
                        }
                    }
                } else {
                    showToast("请检查网络连接");
                }

            }
        });

        return rootLayout;
    }

    /**
     * Chooses the data source: free mode binds the subjects of the "major" ExamInfo from the
     * arguments, while paid mode loads local subjects when logged in and otherwise shows only the
     * empty view.
     */
    public void refreshContent() {
        if (isFree()) {// 学科因免费试听而刷新

            msgTextView.setVisibility(View.VISIBLE);
            // Free mode shows the buy link; paid mode hides it below.
            ExamInfo major = (ExamInfo) getArguments().getSerializable("major");
            if (major != null) {
                bindSubjects(major.getSubjects());
            } else {
                showToast("数据加载失败");
            }

        } else {

            msgTextView.setVisibility(View.GONE);
            if (PageExtra.isLogin()) {
                loadLocalSubjects();
            } else {
                // Logged out in paid mode: the empty view is shown and the error is hidden, with
                // no request made.
                updateStatusViews(true, false, "");
            }
        }
    }

    /**
     * @Description: 绑定试听学科
     */
    private void bindSubjects(List<SubjectInfo> subjectInfos) {
        // Builds one group per SubjectInfo, each with an empty ware list; an empty list shows
        // "暂无数据！" in the error layout instead of an adapter.
        subjectGroups.clear();
        for (int i = 0; i < subjectInfos.size(); i++) {
            SubjectGroup subjectGroup = new SubjectGroup();
            subjectGroup.setSubjectId(subjectInfos.get(i).getEduSubjectId());
            subjectGroup.setSubjectName(subjectInfos.get(i).getEduSubjectName());
            subjectGroup.setCwares(new ArrayList<CourseWare>());
            subjectGroups.add(subjectGroup);
        }
        if (subjectInfos != null && subjectInfos.size() > 0) {
            // A new adapter is created on every bind, so the earlier groups and listener are
            // dropped.
            subjectAdapter = new SubjectCwareListAdapter(getActivity());
            subjectAdapter.setGroups(subjectGroups);
            subjectListView.setAdapter(subjectAdapter);

            // The adapter's own child callback opens VideoActivity directly with the ware; this is
            // separate from childClickListener on the list view, which goes through loadChapters.
            subjectAdapter
                    .setChildClickListener(new SubjectCwareListAdapter.ChildClickListener() {
                        @Override
                        public void onChildClick(int position, CourseWare cware) {
                            currentCware = cware;
                            Intent intent = new Intent(getActivity(),
                                    VideoActivity.class);
                            intent.putExtra("cware_extra", cware);
                            startActivity(intent);
                        }

                    });

            // Runs only after the size check, so subjectGroups has at least one entry, which
            // loadFirstGroup needs.
            loadFirstGroup();

        } else {

            errorLayout.setVisibility(View.VISIBLE);
            this.errorLayout.setErrText("暂无数据！");
        }
    }

    // /////////////////////////////////////////////////////////
    /**
     * 获得本地的所有学科
     */
    private void loadLocalSubjects() {
        // Lookup order: subjects from CourseTimeHelper for this uid, then the cached subjects,
        // then the network when it is online; offline with nothing stored shows "本地没有课程数据".
        this.subjectList = CourseTimeHelper.getSubjects(PageExtra.getUid());
        if (subjectList == null || subjectList.isEmpty()) {
            subjectList = CourseTimeHelper.getCachedSubjects(PageExtra.getUid());
        }

        // Local data hides both status views before the list is drawn.
        if (subjectList != null && !subjectList.isEmpty()) {
            updateStatusViews(false, false, "");
            showSubjects(subjectList);

        } else {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadSubjectsFromNetwork();
            } else {
                // Same uid replacement as in pull refresh: the next logged-in onResume reloads.
                currentUserId = "uidd";
                showToast("请检查网络连接");
                updateStatusViews(false, true, "本地没有课程数据");
            }
        }
    }

    /**
     * 显示所有学科
     */
    private void showSubjects(List<CourseInfo> subjects) {
        // Same build as bindSubjects but from CourseInfo, and nothing is shown for an empty list.
        // Example: three subjects make three collapsed groups, then the first is loaded and
        // expanded.
        subjectGroups.clear();
        for (int i = 0; i < subjects.size(); i++) {
            SubjectGroup subjectGroup = new SubjectGroup();
            subjectGroup.setSubjectId(subjects.get(i).getSubjectId());
            subjectGroup.setSubjectName(subjects.get(i).getSubjectName());
            subjectGroup.setCwares(new ArrayList<CourseWare>());
            subjectGroups.add(subjectGroup);
        }
        // An empty list leaves the previous adapter in place and returns without changing the
        // status views.
        if (subjects != null && subjects.size() > 0) {
            subjectAdapter = new SubjectCwareListAdapter(getActivity());
            subjectAdapter.setGroups(subjectGroups);
            subjectListView.setAdapter(subjectAdapter);

            // As in bindSubjects, a tap routed through the adapter opens VideoActivity with the
            // ware, not the chapter and permission path.
            subjectAdapter
                    .setChildClickListener(new SubjectCwareListAdapter.ChildClickListener() {
                        @Override
                        public void onChildClick(int position, CourseWare cware) {
                            currentCware = cware;
                            Intent intent = new Intent(getActivity(),
                                    VideoActivity.class);
                            intent.putExtra("cware_extra", cware);
                            startActivity(intent);
                        }
                    });

            loadFirstGroup();

        }
    }

    /*
     *加载第一个学科的课程
     */
    private void loadFirstGroup() {
        // Treats the first subject as selected: it sets the global subject id, then loads its
        // groups off the main thread. Precondition: subjectGroups is not empty.
        PageExtra.setSubjectId(subjectGroups.get(0).getSubjectId());
        selectedGroup = 0;
        currentSubject = subjectGroups.get(0);
        // Mode picks the query: paid "Cware" reads this user's groups by year, and free
        // "Free_Cware" reads the course groups for the subject only.
        if (isFree()) {
            PageExtra.setBuy(false);
            cwareType = "Free_Cware";
        } else {
            PageExtra.setBuy(true);
            cwareType = "Cware";

        }
        // The store reads run on a worker thread; the result reaches the UI only through message
        // 21, so showCwares always runs on the handler's thread.
        new Thread() {
            public void run() {
                if ("Cware".equals(cwareType)) {// 收费课程
                    cwareList = CourseWareStore.getCwareGroupsByYear(PageExtra.getSubjectId(), PageExtra.getUid());

                } else if ("Free_Cware".equals(cwareType)) {// 免费课程
                    cwareList = CourseWareStore.getGroupsForCourse(PageExtra.getSubjectId());

                }
                handler.sendEmptyMessage(21);
            }
        }.start();

    }

    // /////////////////////////////////////////////////////////
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            // An expanded group is collapsed and deselected; a collapsed one is selected and its
            // wares are loaded the same way as in loadFirstGroup.
            if (subjectListView.isGroupExpanded(groupPosition)) {
                selectedGroup = -1;
                subjectListView.collapseGroup(groupPosition);

            } else {
                // PageExtra's subject id is global, so it must be set before the thread starts,
                // because the thread reads it back instead of using the group directly.
                PageExtra.setSubjectId(subjectGroups.get(groupPosition).getSubjectId());
                selectedGroup = groupPosition;
                currentSubject = subjectGroups.get(groupPosition);
                if (isFree()) {
                    PageExtra.setBuy(false);
                    cwareType = "Free_Cware";
                } else {
                    PageExtra.setBuy(true);
                    cwareType = "Cware";

                }
                // The group is not expanded here; showCwares calls expandGroup once the wares
                // arrive.
                new Thread() {
                    public void run() {
                        if ("Cware".equals(cwareType)) {// 收费课程
                            cwareList = CourseWareStore.getCwareGroupsByYear(PageExtra.getSubjectId(), PageExtra.getUid());

                        } else if ("Free_Cware".equals(cwareType)) {// 免费课程
                            cwareList = CourseWareStore.getGroupsForCourse(PageExtra.getSubjectId());

                        }
                        handler.sendEmptyMessage(21);
                    }
                }.start();

            }
            // Returning true stops the list view from toggling the group itself, so expansion
            // follows only the code above.
            return true;
        }

    };
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView listView, View view,
                                    int groupPosition, int childPosition, long id) {
            // Only a ware whose mobileOpen is "1" is opened; others show their courseOpenExplain
            // in a bottom dialog. Any exception from the lookup is printed and the click is still
            // consumed.
            try {
                if (subjectGroups != null && !subjectGroups.isEmpty()) {
                    final CourseWare courseWare = subjectGroups
                            .get(groupPosition).getCwares().get(childPosition);

                    if (courseWare != null) {
                        // currentCware is set before the request so that handler message 8 and the
                        // error path act on this ware.
                        if (courseWare.getMobileOpen().equals("1")) {
                            currentCware = courseWare;// 提前赋值
                            loadChapters(courseWare);// 加载章节

                        } else {
                            // The dialog shows only the message and a confirm button that closes
                            // it; the title and cancel button are hidden.
                            final ButtomDialog dialog = new ButtomDialog(getActivity());
                            dialog.show();
                            dialog.getTitleView().setVisibility(View.GONE);
                            dialog.getMessageView().setText(courseWare.getCourseOpenExplain());
                            dialog.getMessageView().setGravity(Gravity.LEFT);
                            dialog.getMessageView().setPadding(ViewUtils.dpToPx(15),
                                    ViewUtils.dpToPx(20), ViewUtils.dpToPx(15),
                                    ViewUtils.dpToPx(40));
                            dialog.getCancelButton().setVisibility(View.GONE);
                            dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });
                            dialog.getTitleView().setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    /**
     * 课程班级加载完成，处理消息
     */
    private Handler handler = new Handler() {
        // A Handler built without a Looper binds to the thread that creates the fragment, so
        // worker results are handled there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 21 is posted by the ware-loading threads. 8 runs checkPlayPermission on
            // currentCware; this handler is the one passed to VideoSaveTask in loadChapters.
            switch (msg.what) {
                case 21:
                    showCwares();

                    break;
                case 8:
                    checkPlayPermission(currentCware);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示班级
     */
    private void showCwares() {
        // With no groups, the list is fetched from the network. Otherwise a set preference flag
        // for the subject forces one network refresh, which clears the flag, and a clear flag
        // shows the stored groups.
        if (cwareList == null || cwareList.size() == 0) {
            reloadCwares();
        } else {

            // Example: after a network subject load every subject's flag is true, so the first
            // expand of subject 2 calls loadCwareList; its success sets the flag to false and
            // calls showCwares again, which now takes the display branch instead of repeating the
            // request.
            if (NetworkUtils.isNetworkAvailable(getActivity()) && MedfyPreferences.getInstance().getFlag(subjectGroups.get(selectedGroup).getSubjectId())) {
                String subjectName = subjectGroups.get(selectedGroup).getSubjectId();

                loadCwareList(subjectName);
            } else {

                // Only the first group of cwareList is shown. Example: groups A with 3 wares and B
                // with 2 leave currentSubject with A's 3 wares.
                currentSubject.getCwares().clear();
                for (int i = 0; i < cwareList.get(0).getCwares().size(); i++) {
                    currentSubject.getCwares().add(cwareList.get(0).getCwares().get(i));

                }

                // The adapter is reused when present; otherwise one is created with the same
                // direct VideoActivity callback as the bind methods.
                if (cwareList != null && cwareList.size() > 0) {
                    if (subjectAdapter != null) {
                        subjectAdapter.setGroups(subjectGroups);
                        subjectAdapter.notifyDataSetChanged();
                    } else {
                        subjectAdapter = new SubjectCwareListAdapter(getActivity());
                        subjectAdapter.setGroups(subjectGroups);
                        subjectListView.setAdapter(subjectAdapter);
                        subjectAdapter.setChildClickListener(new SubjectCwareListAdapter.ChildClickListener() {
                            @Override
                            public void onChildClick(int position, CourseWare cware) {
                                currentCware = cware;
                                Intent intent = new Intent(getActivity(), VideoActivity.class);
                                intent.putExtra("cware_extra", cware);
                                startActivity(intent);
                            }
                        });

                    }
                    // Expanding here after the data is set is what opens the group clicked in
                    // onGroupClick.
                    if (selectedGroup != -1) {
                        subjectListView.expandGroup(selectedGroup);
                        subjectListView.setSelectedGroup(selectedGroup);
                    }

                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.setErrText("暂无数据！");
                }
            }

        }
    }

    /**
     * 重新加载班级列表
     */
    private void reloadCwares() {
        // Used when the store returned no groups: it fetches from the network, or only shows a
        // toast when offline, leaving the group collapsed.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String subjectName = subjectGroups.get(selectedGroup).getSubjectId();
            loadCwareList(subjectName);
        } else {
            showToast("请检查网络连接");

        }
    }

    // ///////////////////////////////////////////////////////////////
    private void loadCwareList(final String subjectId) {
        // Requests the ware groups for the current cwareType while a progress dialog is shown;
        // every callback path dismisses that dialog.
        showProgressDialog("正在为您准备课程...");
        String url = UrlBuilder.buildRequestUrl(cwareType, getActivity());
        CourseListRequest cwareListRequest = new CourseListRequest(getActivity(),
                url, cwareType, new Response.Listener<List<CourseGroup>>() {
            @Override
            public void onResponse(List<CourseGroup> cwares) {
                // An empty response only shows a toast and keeps the preference flag, so a later
                // expand asks the network again.
                if (cwares == null || cwares.size() == 0) {
                    showToast("没有试听课程");
                } else {
                    cwareList = cwares;
                    // Clearing the flag before showCwares is what stops showCwares from calling
                    // back into this method.
                    MedfyPreferences.getInstance().setFlag(subjectId, false);
                    showCwares();
                }
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // A failure shows the error layout only when no groups are already held; with
                // existing groups it stays silent.
                if (cwareList == null || cwareList.isEmpty()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.setErrText("数据加载失败,请稍后重试");
                }
            }
        });
        // Tagged with logTag, so the requests share one tag in the application queue.
        BaseApplication.getInstance().addToRequestQueue(cwareListRequest, logTag);
    }

    /**
     * 从网络加载学科
     */
    private void loadSubjectsFromNetwork() {
        // Reloads the subject list with the refresh spinner showing; both callbacks stop it first.
        subjectListView.startRefresh();
        String url = UrlBuilder.buildRequestUrl("Subject", getActivity());
        SubjectListRequest subjectListRequest = new SubjectListRequest(getActivity(),
                url, new Response.Listener<List<CourseInfo>>() {
            @Override
            public void onResponse(List<CourseInfo> subjects) {
                subjectListView.stopRefresh();
                // A null list means the request failed with a server code. Codes "-9", "-3", "0"
                // and "-1" are treated as a lost login: the state is reset and the host activity's
                // onResume runs again: CourseFirstActivity on the 课堂 tab, else CourseActivity. Any
                // other code shows an error only when no subjects are already listed. Every null
                // case shows the toast.
                if (subjects == null) {
                    if (subjectList != null && !subjectList.isEmpty()) {
                        updateStatusViews(false, false, "");
                    } else if (!"-9".equals(SubjectListRequest.code) && !"-3".equals(SubjectListRequest.code)
                            && !"0".equals(SubjectListRequest.code) && !"-1".equals(SubjectListRequest.code)) {
                        updateStatusViews(false, true, "数据加载失败");
                    } else {
                        PageExtra.setLogin(false);
                        updateStatusViews(true, false, "");
                        currentUserId = "uid";
                        selectedGroup = -1;
                        if (getActivity() instanceof CourseFirstActivity) {
                            ((CourseFirstActivity) getActivity()).onResume();
                        } else {
                            ((CourseActivity) getActivity()).onResume();
                        }
                    }
                    showToast(dataErrorMessage);
                } else {
                    // On success every subject's preference flag is set to true, so each subject
                    // fetches its ware list from the network on its next expand (see showCwares).
                    updateStatusViews(subjects.isEmpty(), false, "");
                    subjectList = subjects;
                    for (int i = 0; i < subjectList.size(); i++) {
                        MedfyPreferences.getInstance().setFlag(subjectList.get(i).getSubjectId(), true);
                    }
                    showSubjects(subjects);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                subjectListView.stopRefresh();
                // A network error shows "数据加载失败" only when the list is empty; already shown
                // subjects stay visible.
                if (subjectList == null || subjectList.isEmpty()) {
                    updateStatusViews(false, true, "数据加载失败");
                }
            }
        });
        BaseApplication.getInstance().addToRequestQueue(subjectListRequest, logTag);
    }

    /**
     * 加载课件的章节
     */
    public void loadChapters(final CourseWare cware) {
        // Fetches the ware's chapter info. On success, a non-null video list plus a non-empty
        // cwareId marks the API cache entry as updated and saves the videos on a worker thread; on
        // failure, checkPlayPermission runs at once with whatever is stored locally.
        String url = UrlBuilder.buildActionUrl("ChapterListInfo", getActivity(), cware.getCwId(), "");
        ChapterListRequest chapterListRequest = new ChapterListRequest(getActivity(), url,
                new Response.Listener<ChapterInfo>() {
                    @Override
                    public void onResponse(ChapterInfo chapterInfo) {
                        HashMap map = new HashMap();
                        map.put("videos", chapterInfo.getVideos());
                        map.put("videoParts", chapterInfo.getVideoParts());
                        // The map carries both the videos and the videoParts to VideoSaveTask;
                        // nothing is saved without videos or a cwareId.
                        if (map != null && map.get("videos") != null && StringUtils.isNotEmpty(cware.getCwareId())) {
                            // The cache key is the COURSE_MYVIDEO_INTERFACE property followed by
                            // the uid and the cwId.
                            ApiCache.markUpdated(ConfigManager.getInstance().getProperties().getProperty("COURSE_MYVIDEO_INTERFACE")
                                    + PageExtra.getUid() + cware.getCwId());
                            // The save runs off the main thread and gets the handler, through
                            // which message 8 can reach checkPlayPermission.
                            new Thread(new VideoSaveTask(getActivity(), handler, map, cware.getCwareId())).start();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error is only logged; playback is still tried from the local
                        // playlist.
                        Logger2.error(logTag, error.toString());
                        checkPlayPermission(cware);
                    }
                });
        BaseApplication.getInstance().addToRequestQueue(chapterListRequest, logTag);
    }

    // /////////////////////////////////////////////////////////////////////////////

    /**
     * 更新学科内容的布局状态
     */
    private void updateStatusViews(boolean isEmpty, boolean isError, String msg) {
        // The two flags are independent. Example: (true, false, "") shows the empty view and hides
        // the error, and (false, true, msg) hides the empty view and shows msg.
        if (isEmpty) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
        if (isError) {
            this.errorLayout.setVisibility(View.VISIBLE);
            this.errorLayout.setErrText(msg);
        } else {
            this.errorLayout.setVisibility(View.GONE);
        }
    }

    // ////////////////////////////////以下是主要生命周期///////////////////
    @Override
    public void onResume() {
        // Free mode never reloads on resume. In paid mode the first resume is skipped, because
        // onCreateView already loaded the content.
        super.onResume();
        // 判断是否为免费试听课程
        if (!isFree()) {
            if (this.firstResume) {
                this.firstResume = false;
                return;
            }
            String tempUID = PageExtra.getUid();
            if (PageExtra.isLogin()) {
                // Reloads when another user has logged in or the content observer reported a
                // change, and clears needRefresh so the reload happens once.
                if (!currentUserId.equals(tempUID) || needRefresh) {
                    currentUserId = tempUID;
                    needRefresh = false;
                    loadLocalSubjects();
                }
            } else {
                // Logged out: the uid is stored so that a later login counts as a change, and only
                // the empty view is shown.
                currentUserId = tempUID;
                updateStatusViews(true, false, "");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer that onActivityCreated registered and resets the shared uid, so
        // a later instance starts with no stored user.
        super.onDestroy();
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(
                    contentObserver);
        }
        if (subjectList != null) {
            subjectList.clear();
        }
        currentUserId = "";
    }

    /**
     * 通过反射清空子FragmentManager的引用
     */
    @Override
    public void onDetach() {
        // Uses reflection to set the support Fragment's private mChildFragmentManager to null
        // after detaching; if the field is absent or cannot be accessed, a RuntimeException is
        // thrown.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Marks the fragment for reload when content under CourseActivity.CHANGE_URI changes; it also
     * sets CwareActivity.cwareSelected.
     */
    private class ResumeFlagObserver extends ContentObserver {

        public ResumeFlagObserver() {
            // The Handler makes onChange run on the thread that created the observer, here the
            // main thread from onActivityCreated.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only a flag is set; the reload waits for the next logged-in onResume.
            needRefresh = true;
            CwareActivity.cwareSelected = true;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered with notifyForDescendants true, so changes to sub-URIs of CHANGE_URI also
        // count; onDestroy unregisters it.
        contentObserver = new ResumeFlagObserver();
        getActivity().getContentResolver().registerContentObserver(
                CourseActivity.CHANGE_URI, true, contentObserver);

    }

    // 处理该课程视频是否可播放
    private boolean checkPlayPermission(CourseWare ware) {
        // Loads the ware's local playlist for this user and subject and returns whether one
        // exists. A downloaded video or Wi-Fi plays at once; mobile data asks first, or shows the
        // Wi-Fi-only dialog when isPlayCheck is true; offline shows a toast.
        boolean flag = false;
        final CourseWare cware = ware;// 标记课件
        String userName = UserUtils.getUserName(getActivity());
        final ArrayList<CwareVideo> videos = PlaylistHelper.loadVideos(cware.getCwareId(), userName,
                PageExtra.getUid(), PageExtra.getSubjectId());

        // With no stored videos nothing is shown and false is returned.
        if (videos == null || videos.size() <= 0) {
            flag = false;
        } else {
            flag = true;
            CwareVideo video = videos.get(1);
            // 该课件已经下载完成
            if (CourseDataManager.isVideoDownloaded(cware.getCwareId(), video.getVideoId())) {
                playVideo(cware, videos);
            } else if (NetworkUtils.isNetworkAvailable(getActivity())) {// 有网络
                // Wi-Fi plays without asking; any other connection goes through the settings check
                // below.
                if (NetworkUtils.isWifi(getActivity())) {// wifi环境下
                    playVideo(cware, videos);
                } else {
                    // isPlayCheck false: confirm plays on mobile data and cancel just closes the
                    // dialog.
                    if (!MedfyPreferences.getInstance().isPlayCheck()) {
                        final CourseDialog dialog = new CourseDialog(getActivity());
                        dialog.show();
                        CourseDialog.ContentLayout contentView = dialog.getContentView();
                        contentView.titleView.setText("请确认");
                        contentView.messageView.setText("您将使用流量进行听课，运营商可能会收取您的流量费用，请确认是否继续");
                        contentView.cancelButton.setText("取消");
                        contentView.confirmButton.setText("继续用流量听课");
                        contentView.cancelButton
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                        contentView.confirmButton
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        playVideo(cware, videos);
                                    }
                                });
                    } else {
                        // isPlayCheck true: playback is blocked here and the dialog points to the
                        // play settings.
                        showWifiOnlyDialog();
                    }

                }

            } else {// 没有网络

                // Offline and not downloaded: only a centred toast is shown.
                ToastUtils.showCenteredLong(getActivity(),
                        R.string.global_no_internet);

            }
        }
        return flag;

    }

    /**
     * 播放视频
     */
    private void playVideo(CourseWare cware, ArrayList<CwareVideo> videos) {
        // The display name falls back to the ware title when the name is null.
        String cName = "";
        if (cware.getCwareName() != null) {
            cName = cware.getCwareName();
        } else {
            cName = cware.getCwareTitle();
        }
        Intent intent = new Intent(getActivity(), PlayController.class);
        Bundle bundle = new Bundle();
        // PlayController receives the ware ids and URL, the name, the global subject id and the
        // whole video list, starting at index 1.
        bundle.putInt("index", 1);
        bundle.putString("cwID", cware.getCwId());
        bundle.putString("cwareID", cware.getCwareId());
        bundle.putString("cwareUrl", cware.getCwareUrl());
        bundle.putString("cName", cName);
        bundle.putString("subjectID", PageExtra.getSubjectId());
        bundle.putSerializable("videos", videos);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * 显示提示
     */
    private void showWifiOnlyDialog() {
        // Its confirm button opens SettingPlayActivity so the user can allow mobile-data playback.
        final CourseDialog dialog = new CourseDialog(getActivity());
        dialog.show();
        CourseDialog.ContentLayout contentView = dialog.getContentView();
        contentView.titleView.setText("请确认");
        contentView.messageView
                .setText("系统设置了仅在wifi环境下听课，如需使用流量听课，请到“我的”-“设置”-“播放设置”中进行调整。");
        contentView.cancelButton.setText("取消");
        contentView.confirmButton.setText("立刻去设置");
        contentView.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(getActivity(),
                        SettingPlayActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Read by refreshContent, the refresh and retry listeners, loadFirstGroup, the group click
     * listener and onResume to switch between free and paid behaviour.
     */
    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    private void showToast(String str) {
        // Late network callbacks can arrive after the fragment has left its activity; the null
        // check skips the toast then.
        if (getActivity() != null)
            Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }
}
