/*
 * Stores courses' courseware, each user's courseware links and courseware details in SQLite
 * through DatabaseHelper, and reads them back as CourseGroup lists for display. The save methods
 * update first and insert only when no row changed, so repeated saves with the same keys overwrite
 * rather than duplicate. The readers join cware_detail, CWARE and course_user_cware on the
 * courseware id and the course id. The per-user readers also filter on a deleted counter that
 * markCwareDeleted raises and ensureDeletedColumn adds on demand. Results are grouped by CwYear,
 * or gathered into one group named "视频" in video-only mode or once a row has homeShowYear "0".
 */
package com.obdera.medfy.phone.course.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.course.entity.CourseGroup;
import com.obdera.medfy.phone.course.entity.CourseWare;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 课程课件相关方法
 */
public class CourseWareStore {

    /**
     * 课件删除次数加1
     *
     * @param uid
     * @param courseID
     */
    public static void markCwareDeleted(String uid, String courseID) {
        // The column must exist before the update runs. On a table created without it, the
        // statement throws, the catch prints the error, and the count is not recorded.
        ensureDeletedColumn();
        try {
            // ifnull makes a never-marked row go from NULL to 1, then 2, 3 and so on. Every
            // courseware row of this user and course is raised together, because the where clause
            // has no cwId. The year view hides rows once the count reaches 3; the video view hides
            // them at 10.
            String sql = "update course_user_cware set deleted = ifnull(deleted, 0)+1"
                    + " where uid = ? and courseid = ?";
            DatabaseHelper.getInstance().execSQL(sql, new Object[]{uid, courseID});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the table's CREATE statement from sqlite_master, matching the table name in either
     * case. A column is added only when no text containing "deleted" appears in that statement, so
     * repeated calls leave the schema unchanged after the first.
     */
    public static void ensureDeletedColumn() {
        try {
            Cursor cursor = DatabaseHelper
                    .getInstance()
                    .rawQuery("SELECT sql FROM sqlite_master where tbl_name='COURSE_USER_CWARE' or tbl_name='course_user_cware'",
                            null);
            if (cursor != null && cursor.moveToFirst()) {
                String sql = cursor.getString(0);
                if (!sql.toLowerCase().contains("deleted")) {
                    DatabaseHelper.getInstance().execSQL(
                            "ALTER TABLE COURSE_USER_CWARE add column deleted NUMERIC");
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户与课件的关联课件
     *
     * @param uid
     * @param courseID
     * @param cwareID
     */
    public static void saveUserCware(String uid, String courseID,
                                     String cwareID, String studyTime, String mobileOpen,
                                     String endDate, int downloadopen) {
        // The order of the arguments must match the three placeholders in the update's where
        // clause below.
        String[] args = {uid, courseID, cwareID};
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("courseid", courseID);
        v.put("cwId", cwareID);
        v.put("studyTime", studyTime);
        v.put("mobileopen", mobileOpen);
        v.put("enddate", endDate);
        v.put("downloadopen", downloadopen);
        // Every save resets the deleted counter to 0, so saving a link again makes a courseware
        // that markCwareDeleted had hidden visible again.
        v.put("deleted", 0);
        // update returns the number of rows changed. Zero means no link exists yet for this uid,
        // course and courseware, so the same values are inserted.
        if (DatabaseHelper.getInstance().update("course_user_cware", v, "uid= ? and courseid = ? and cwId = ?",
                args) <= 0) {
            DatabaseHelper.getInstance().insert("course_user_cware", null, v);
        }
    }

    /**
     * 保存课件
     *
     * @param courseID
     */
    public static void saveCware(String courseID, CourseWare courseWare) {
        String id = courseWare.getId();
        String cWareName = courseWare.getCwareName();
        String cwId = courseWare.getCwId();
        String cwareUrl = courseWare.getCwareUrl();
        String mobileopen = courseWare.getMobileOpen();
        // UpdateTime is stamped with the current time, formatted by DateUtils, on every save,
        // whether the row is updated or inserted.
        String updateTime = DateUtils.formatDate(new Date());
        String[] args = {id, courseID};
        ContentValues v = new ContentValues();
        v.put("cid", courseID);
        v.put("_id", id);
        v.put("CwareName", cWareName);
        v.put("CwID", cwId);
        v.put("CwareUrl", cwareUrl);
        v.put("UpdateTime", updateTime);
        v.put("mobileopen", mobileopen);
        // A CWARE row is identified by _id together with cid, so the same _id under another course
        // becomes a separate row.
        if (DatabaseHelper.getInstance().update("CWARE", v, "_id = ? and cid = ?", args) <= 0) {
            DatabaseHelper.getInstance().insert("CWARE", null, v);
        }
    }

    /**
     * 获取课件分组
     *
     * @param uid
     * @param courseID
     */
    public static List<CourseGroup> getCwareGroups(String uid, String courseID) {
        // Video-only mode returns at most one "视频" group ordered by class sequence; otherwise the
        // user's courseware is split by year.
        if (PageExtra.isVideoOnly()) {
            return getVideoCwares(uid, courseID);
        } else {
            return getCwareGroupsByYear(uid, courseID);
        }
    }

    /**
     * 根据年份获取课件分组
     *
     * @param uid
     * @param courseID
     * @return
     */
    public static List<CourseGroup> getCwareGroupsByYear(String uid,
                                                         String courseID) {
        // The query below filters on c.deleted, so the column must exist before the query runs or
        // it fails and an empty list comes back.
        ensureDeletedColumn();
        List<String> cwareYears = getYearsForUser(uid, courseID);

        List<CourseGroup> courseGroups = new ArrayList<CourseGroup>();
        // courseGroup and courseWares are replaced for each year only while isVideos is true.
        // After it turns false, later years append to the same list. Example: years 2021, 2020,
        // 2019, where 2020 contains a row with homeShowYear "0". Group 2021 is added; rows from
        // 2020 and 2019 collect in one list; the result is [2021, 视频].
        CourseGroup courseGroup = new CourseGroup();
        List<CourseWare> courseWares = new ArrayList<CourseWare>();
        boolean isVideos = true;
        Cursor cursor = null;
        try {
            if (cwareYears != null) {
                for (int i = 0; i < cwareYears.size(); i++) {
                    if (isVideos) {
                        courseGroup = new CourseGroup();
                        courseWares = new ArrayList<CourseWare>();
                    }
                    String year = cwareYears.get(i);
                    courseGroup.setName(year);
                    String[] args = {uid, courseID, year};
                    // Closes the previous year's cursor before the variable is reassigned;
                    // otherwise each year would leave a cursor open.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // DISTINCT applies to the whole selected row, not only cwId. A single "?"
                    // inside in(...) behaves like an equality test on b.cid. Rows whose deleted
                    // count is 3 or more are skipped. The column positions 0–23 here must match
                    // the getters below.
                    cursor = DatabaseHelper
                            .getInstance()
                            .rawQuery("select distinct(b.cwId),b.cid,b._id,b.CwareUrl,"
                                            + "b.cwarename,a.CwYear,"
                                            + "a.CwClassName,a.teacherName,a.boardid,"
                                            + "a.siteCourseid,a.cwareImg,b.mobileopen,"
                                            + "c.enddate,c.downloadopen,a.progress,a.specialflag,"
                                            + "a.isMobileClass,a.classOrder,a.courseOpenExplain,a.courseOpenState,"
                                            + "a.mobileTitle,a.openTime,a.homeShowYear,a.cwaretitle "
                                            + "from cware_detail as a inner join CWARE "
                                            + "as b on a.CwID=b.cwID inner join course_user_cware "
                                            + "as c on b.cwId=c.cwID and b.cid=c.courseid"
                                            + " where b.cid"
                                            + " in(?) and c.uid=? and a.CwYear = ? "
                                            + "and  (c.deleted<3 or c.deleted is null)"
                                            + " order by a.classOrder asc,a.rowid asc",
                                    args);
                    while (cursor.moveToNext()) {
                        // 课件赋值
                        CourseWare courseWare = new CourseWare();
                        courseWare.setCwId(cursor.getString(0));
                        courseWare.setCid(cursor.getString(1));
                        courseWare.setId(cursor.getString(2));
                        courseWare.setCwareUrl(cursor.getString(3));
                        courseWare.setCwareName(cursor.getString(4));
                        courseWare.setMobileOpen(cursor.getString(11));
                        courseWare.setCYearName(cursor.getString(5));
                        courseWare.setCwClassName(cursor.getString(6));
                        courseWare.setTeacherName(cursor.getString(7));
                        courseWare.setBoardId(cursor.getString(8));
                        courseWare.setSiteCourseId(cursor.getString(9));
                        courseWare.setCwareImg(cursor.getString(10));
                        String enddate = cursor.getString(12);
                        courseWare.setEndDate(enddate);
                        courseWare.setDownloadOpen(cursor.getInt(13));
                        // progress is written as text by saveCwareDetail. getDouble lets SQLite
                        // convert it, and a failure only leaves the default progress.
                        try {
                            courseWare.setProgress(cursor.getDouble(14));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int specialFlag = cursor.getInt(15);
                        courseWare.setIsMobileClass(cursor.getInt(16));
                        courseWare.setClassOrder(cursor.getInt(17));
                        courseWare.setCourseOpenExplain(cursor.getString(18));
                        courseWare.setCourseOpenState(cursor.getString(19));
                        courseWare.setSpecialFlag(specialFlag);
                        courseWare.setMobileTitle(cursor.getString(20));
                        courseWare.setOpenTime(cursor.getString(21));
                        courseWare.setHomeShowYear(cursor.getString(22));
                        courseWare.setCwareTitle(cursor.getString(23));
                        // homeShowYear为0时不再按年份分组，全部归入视频分组
                        if (courseWare.getHomeShowYear().equalsIgnoreCase("0") && isVideos) {
                            isVideos = false;
                        }
                        // 是否显示：specialflag不为2，且未过期或期限为空
                        if (specialFlag != 2
                                && (TextUtils.isEmpty(enddate) || "null"
                                .equals(enddate) || DateUtils
                                .isNotExpired(enddate))) {
                            courseWares.add(courseWare);
                        }
                    }
                    // A year with no visible rows adds no group. This covers years from
                    // getYearsForUser whose rows are all deleted, expired or flagged.
                    if (courseWares == null || courseWares.isEmpty()) {
                        continue;
                    }
                    // In video mode the list is kept for the single group built after the loop
                    // instead of being added per year.
                    if (isVideos) {
                        courseGroup.setCwares(courseWares);
                        courseGroups.add(courseGroup);
                    }

                }
                // The name set from the last year is overwritten with "视频", and the accumulated
                // list becomes one trailing group.
                if (!isVideos) {
                    courseGroup.setName("视频");
                    courseGroup.setCwares(courseWares);
                    courseGroups.add(courseGroup);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes a cursor left open when an exception skipped the normal close; closing twice
            // is avoided by the isClosed check.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return courseGroups;
    }

    /**
     * 获取用户课件的年份列表
     *
     * @param uid
     * @param courseID
     * @return
     */
    public static List<String> getYearsForUser(String uid, String courseID) {
        // Returns the distinct years of courseware linked to this user and course, in descending
        // CwYear order. It does not check deleted, so callers must handle years whose rows are all
        // hidden.
        List<String> years = new ArrayList<String>();
        String[] args = {uid, courseID};
        Cursor cursor = DatabaseHelper
                .getInstance()
                .rawQuery("select distinct(a.CwYear) from cware_detail as a inner join "
                                + "CWARE as b on a.CwID=b.cwID inner join course_user_cware "
                                + "as c on b.cwId=c.cwID and b.cid=c.courseid"
                                + " where b.cid"
                                + " in(?) and c.uid=? order by a.CwYear desc", args);
        // An empty list comes back when the user has no linked courseware for the course.
        while (cursor.moveToNext()) {
            years.add(cursor.getString(0));
        }
        cursor.close();
        return years;
    }

    /**
     * 获取课程课件的年份列表
     *
     * @param courseID
     * @return
     */
    public static List<String> getYearsForCourse(String courseID) {
        // Unlike getYearsForUser, there is no join on course_user_cware, so every year of the
        // course's courseware is returned, whatever the user's links are.
        List<String> years = new ArrayList<String>();
        String[] args = {courseID};
        Cursor cursor = DatabaseHelper
                .getInstance()
                .rawQuery("select distinct(a.CwYear) from cware_detail as a inner join "
                                + "CWARE as b on a.CwID=b.cwID "
                                + " where b.cid = ? order by a.CwYear desc",
                        args);
        while (cursor.moveToNext()) {
            years.add(cursor.getString(0));
        }
        cursor.close();
        return years;
    }

    /**
     * 获取本课程最新的课件学习年份
     *
     * @param courseID
     */
    public static String getLatestYear(String courseID) {
        // Date.getYear counts years from 1900, so adding 1900 gives the current calendar year.
        // This is the fallback when courseID is empty or no courseware row exists.
        String year = String.valueOf(new Date().getYear() + 1900);
        if (StringUtils.isEmpty(courseID)) {
            return year;
        }
        String[] args = {courseID};
        Cursor cursor = DatabaseHelper
                .getInstance()
                .rawQuery("select a.CwYear from cware_detail as a inner join "
                                + "CWARE as b on a.CwID=b.cwID "
                                + " where b.cid = ? order by a.CwYear desc", args);
        // Only the first row of the descending order is read, so the result is the largest CwYear
        // of the course.
        if (cursor.moveToNext()) {
            year = cursor.getString(0);
        }
        cursor.close();
        return year;
    }

    /**
     * 获取历史课件所有分组
     *
     * @param courseID
     * @return
     */
    public static List<CourseGroup> getGroupsForCourse(String courseID) {
        // Builds the same year or "视频" grouping as getCwareGroupsByYear, but from all courseware
        // of the course. There is no user link, deleted count, specialflag or end-date filter, so
        // every joined row is kept.
        List<CourseGroup> courseGroups = new ArrayList<CourseGroup>();
        boolean isVideos = true;
        CourseGroup courseGroup = new CourseGroup();
        if (StringUtils.isEmpty(courseID)) {
            return courseGroups;
        }
        try {
            getLatestYear(courseID);
            List<String> cwareYears = getYearsForCourse(courseID);
            List<CourseWare> courses = new ArrayList<CourseWare>();
            // When the course has no years, the empty list is returned.
            if (cwareYears != null && cwareYears.size() > 0) {
                Cursor cursor = null;
                for (int k = 0; k < cwareYears.size(); k++) {
                    if (isVideos) {
                        courseGroup = new CourseGroup();
                        courses = new ArrayList<CourseWare>();
                    }
                    String year = cwareYears.get(k);
                    String[] args = {courseID, year};
                    // The two arguments bind to b.cid and a.CwYear in order. Rows are ordered only
                    // by classOrder, with no rowid tiebreak as in the per-user query.
                    cursor = DatabaseHelper
                            .getInstance()
                            .rawQuery("select b.cid,b._id,b.cwID,b.CwareUrl,b.CwareName,a.CwYear,"
                                            + "a.CwClassName,a.teacherName,a.boardid,"
                                            + "a.siteCourseid,a.cwareImg,b.mobileopen,"
                                            + "a.homeShowYear,a.mobileTitle,a.openTime,"
                                            + "a.courseOpenExplain,a.courseOpenState,a.cwaretitle "
                                            + "from cware_detail as a inner join CWARE "
                                            + "as b on a.CwID=b.cwID where b.cid = ? and a.CwYear=?"
                                            + "order by a.classOrder asc",
                                    args);
                    while (cursor.moveToNext()) {
                        // 课件赋值
                        CourseWare courseWare = new CourseWare();
                        courseWare.setCid(cursor.getString(0));
                        courseWare.setId(cursor.getString(1));
                        courseWare.setCwId(cursor.getString(2));
                        courseWare.setCwareUrl(cursor.getString(3));
                        courseWare.setCwareName(cursor.getString(4));
                        courseWare.setMobileOpen(cursor.getString(11));
                        courseWare.setCYearName(cursor.getString(5));
                        courseWare.setCwClassName(cursor.getString(6));
                        courseWare.setTeacherName(cursor.getString(7));
                        courseWare.setBoardId(cursor.getString(8));
                        courseWare.setSiteCourseId(cursor.getString(9));
                        courseWare.setCwareImg(cursor.getString(10));
                        courseWare.setHomeShowYear(cursor.getString(12));
                        courseWare.setMobileTitle(cursor.getString(13));
                        courseWare.setOpenTime(cursor.getString(14));
                        courseWare.setCourseOpenExplain(cursor.getString(15));
                        courseWare.setCourseOpenState(cursor.getString(16));
                        courseWare.setCwareTitle(cursor.getString(17));
                        courses.add(courseWare);
                        // homeShowYear为0时不再按年份分组，全部归入视频分组
                        if (courseWare.getHomeShowYear().equalsIgnoreCase("0") && isVideos) {
                            isVideos = false;
                        }
                    }
                    // The list is attached before the checks, so in video mode the shared group
                    // always holds the current accumulated list.
                    courseGroup.setCwares(courses);
                    // A year is added as its own group only if it has rows and video mode has not
                    // started, including during this year.
                    if (courses != null && !courses.isEmpty() && isVideos) {
                        courseGroup.setName(year);
                        courseGroups.add(courseGroup);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                }
                // Adding the group before naming it is harmless because the list holds the same
                // object that is then renamed.
                if (!isVideos) {
                    courseGroups.add(courseGroup);
                    courseGroup.setName("视频");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return courseGroups;
    }

    // 获取课程学历的视频课件
    public static List<CourseGroup> getVideoCwares(String uid, String courseID) {
        // Returns one group named "视频" holding all visible courseware of the user and course, or
        // an empty list when none is visible.
        List<CourseGroup> courseGroups = new ArrayList<CourseGroup>();
        try {
            CourseGroup courseGroup = new CourseGroup();
            courseGroup.setName("视频");
            String[] args = {uid, courseID};
            // The inner join on class_sequence drops courseware whose cwareClassID has no sequence
            // row. Rows stay visible until the deleted count reaches 10, not 3 as in the year
            // view. The order puts higher mobileopen values first, then follows the class
            // sequence.
            Cursor cursor = DatabaseHelper
                    .getInstance()
                    .rawQuery("select distinct(b.cwId),b.cid,b._id,b.CwareUrl,"
                                    + "b.cwarename,a.CwYear,"
                                    + "a.CwClassName,a.teacherName,a.boardid,"
                                    + "a.siteCourseid,a.cwareImg,b.mobileopen,"
                                    + "c.enddate,c.downloadopen,a.progress,a.specialflag "
                                    + "from cware_detail as a inner join CWARE "
                                    + "as b on a.CwID=b.cwID inner join course_user_cware "
                                    + "as c on b.cwId=c.cwID and b.cid=c.courseid"
                                    + " inner join  class_sequence as d on a.cwareClassID=d.id "
                                    + "where b.cid in(?) and c.uid=?  and "
                                    + " (c.deleted<10 or c.deleted is null) "
                                    + "order by c.mobileopen desc,d.sequence asc",
                            args);
            List<CourseWare> courseWares = new ArrayList<CourseWare>();
            while (cursor.moveToNext()) {
                // 课件赋值
                CourseWare courseWare = new CourseWare();
                courseWare.setCwId(cursor.getString(0));
                courseWare.setCid(cursor.getString(1));
                courseWare.setId(cursor.getString(2));
                courseWare.setCwareUrl(cursor.getString(3));
                courseWare.setCwareName(cursor.getString(4));
                courseWare.setMobileOpen(cursor.getString(11));
                courseWare.setCYearName(cursor.getString(5));
                courseWare.setCwClassName(cursor.getString(6));
                courseWare.setTeacherName(cursor.getString(7));
                courseWare.setBoardId(cursor.getString(8));
                courseWare.setSiteCourseId(cursor.getString(9));
                courseWare.setCwareImg(cursor.getString(10));
                String enddate = cursor.getString(12);
                courseWare.setEndDate(enddate);
                courseWare.setDownloadOpen(cursor.getInt(13));
                try {
                    courseWare.setProgress(cursor.getDouble(14));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same visibility rule as the year view applies: specialflag 2 hides a row,
                // and a non-empty end date must not be expired.
                int specialFlag = cursor.getInt(15);
                // 是否显示：specialflag不为2，且未过期或期限为空
                if (specialFlag != 2
                        && (TextUtils.isEmpty(enddate) || "null"
                        .equals(enddate) || DateUtils
                        .isNotExpired(enddate))) {
                    courseWares.add(courseWare);
                }
            }// 视频没有分组
            // No empty group is returned; callers get an empty list instead.
            if (courseWares != null && !courseWares.isEmpty()) {
                courseGroup.setCwares(courseWares);
                courseGroups.add(courseGroup);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return courseGroups;
    }

    /**
     * 保存课件详情
     *
     * @param cwItem
     */
    public static void saveCwareDetail(CourseWare cwItem) {
        // Details are keyed on CwID alone, so one detail row is shared by every course whose CWARE
        // rows use that CwID.
        String[] args = {cwItem.getCwId()};
        ContentValues v = new ContentValues();
        v.put("CwID", cwItem.getCwId());
        v.put("CwYear", cwItem.getCYearName());
        v.put("CwClassName", cwItem.getCwClassName());
        v.put("teacherName", cwItem.getTeacherName());
        v.put("boardid", cwItem.getBoardId());
        v.put("siteCourseid", cwItem.getSiteCourseId());
        v.put("cwareImg", cwItem.getCwareImg());
        v.put("cwareClassID", cwItem.getCwareClassId());
        // Progress is stored as text by concatenation, for example 0.5 becomes "0.5".
        // updateProgress also writes a string, and the readers convert it back with getDouble.
        v.put("progress", cwItem.getProgress() + "");
        v.put("specialflag", cwItem.getSpecialFlag());
        v.put("cwaretitle", cwItem.getCwareTitle());
        v.put("isMobileClass", cwItem.getIsMobileClass());
        v.put("classOrder", cwItem.getClassOrder());
        v.put("courseOpenExplain", cwItem.getCourseOpenExplain());
        v.put("courseOpenState", cwItem.getCourseOpenState());
        v.put("openTime", cwItem.getOpenTime());
        v.put("mobileTitle", cwItem.getMobileTitle());
        v.put("homeShowYear", cwItem.getHomeShowYear());
        if (DatabaseHelper.getInstance().update("cware_detail", v, "CwID = ?", args) <= 0) {
            DatabaseHelper.getInstance().insert("cware_detail", null, v);
        }
    }

    /**
     * 修改课程的cid
     *
     * @param new_cid
     * @param old_cid
     */
    public static void updateCourseId(String new_cid, String old_cid) {
        String[] args = {new_cid, old_cid};
        // Only CWARE.cid is rewritten; course_user_cware.courseid keeps the old value, while the
        // per-user queries join on b.cid = c.courseid.
        DatabaseHelper.getInstance().execSQL("update cware set cid = ? where cid = ?", (Object[]) args);
    }

    /**
     * 更新学习进度
     *
     * @param progress
     * @param cwId
     */
    public static void updateProgress(String progress, String cwId) {
        String[] args = {progress, cwId};
        // SQLite column names are case-insensitive, so cwid here matches the CwID column written
        // by saveCwareDetail. The update changes nothing when no detail row exists for that id.
        DatabaseHelper.getInstance().execSQL("update cware_detail set progress = ? where cwid = ?", (Object[]) args);
    }
}
