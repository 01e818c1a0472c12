/*
 * Turns server JSON replies into database rows through the helper it is given. A catalog reply
 * becomes major and subject rows. A course-list reply becomes subject and course rows, and the
 * user variant also adds ownership rows for paid courses. Each entry is written with its own open,
 * write and close, so a failure part way through leaves the earlier entries stored. Entries that
 * lack an id or a name are skipped by the checks here or in the helper, not reported.
 */
package com.obdera.medfy.phone.shopping.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物 Json 解析类
 */
public class ShoppingJsonParser {
    /**
     * Set once in the constructor. The null checks below turn a null helper into a silent no-op.
     */
    private ShoppingDbHelper dbHelper;

    ShoppingJsonParser(ShoppingDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 导入专业数据
     *
     * @param data string
     */
    void importMajors(String data) {
        // Only a reply with code 1 and a non-empty "coursesMsg" array is imported, in place of the
        // major and subject tables. Any other shape is ignored and leaves them as they are, and a
        // parse error is only printed.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                final int code = jsonObject.optInt("code", 0);
                JSONArray majors = jsonObject.optJSONArray("coursesMsg");
                if (majors != null) {
                    int majorsLen = majors.length();
                    if (code == 1 && majorsLen > 0) {
                        //清空专业，科目表数据
                        dbHelper.clearTable("major");
                        // Subjects are cleared along with majors because importMajor adds each
                        // major's subjects back from that major's own subjectList.
                        dbHelper.clearTable("subject");
                        for (int i = 0; i < majorsLen; i++) {
                            // Each element is cast to JSONObject. An element of another type
                            // throws ClassCastException, which the JSONException catch does not
                            // take.
                            this.importMajor((JSONObject) majors.get(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 导入专业
     */
    private void importMajor(JSONObject major) {
        // Writes one major row and then its subjects under the same majorId. A major with id -1 or
        // an empty name is skipped together with all its subjects. The major insert has no delete
        // first; importMajors clears the table beforehand.
        if (major != null) {
            try {
                int majorId = major.optInt("courseEduID", -1);
                String majorName = major.optString("courseEduName", "");
                if (majorId != -1 && !TextUtils.isEmpty(majorName)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("major_id", majorId);
                    contentValues.put("major_name", majorName);
                    if (dbHelper != null) {
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        db.insert("major", "shopping", contentValues);
                        dbHelper.close();
                    }

                    // A missing or empty subjectList leaves the major with no subject rows.
                    JSONArray subjectList = major.optJSONArray("subjectList");
                    if (subjectList != null) {
                        int subjectLen = subjectList.length();
                        if (subjectLen > 0) {
                            for (int i = 0; i < subjectLen; i++) {
                                this.importSubject((JSONObject) subjectList.get(i), majorId);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception inside one major, including a bad subject element, stops the rest
                // of that major's subjects and is only printed. The next major is still imported.
                e.printStackTrace();
            }
        }
    }

    /**
     * 导入科目
     *
     * @param subject 科目Json
     * @param majorId 所属专业Id
     */
    private void importSubject(JSONObject subject, int majorId) {
        // Missing fields become -1 or an empty name, which saveSubject rejects, so such subjects
        // are dropped.
        if (subject != null) {
            int subjectId = subject.optInt("eduSubjectID", -1);
            String subjectName = subject.optString("eduSubjectName", "");
            if (dbHelper != null) {
                dbHelper.saveSubject(majorId, subjectId, subjectName);
            }
        }
    }

    /**
     * 导入课程列表
     *
     * @param data string
     */
    public void importCourseList(String data) {
        // getJSONArray throws when "courseList" is missing or is not an array, so such a reply
        // ends in the catch and writes nothing.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                JSONArray courseList = object.getJSONArray("courseList");
                if (courseList != null) {
                    if (courseList != null && courseList.length() > 0) {
                        for (int i = 0; i < courseList.length(); i++) {
                            this.importCourse((JSONObject) courseList.get(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the list the same way as importCourseList, but also hands uid to each entry.
     */
    public void importUserCourses(String data, String uid) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                JSONArray courseList = object.getJSONArray("courseList");
                if (courseList != null) {
                    if (courseList != null && courseList.length() > 0) {
                        for (int i = 0; i < courseList.length(); i++) {
                            this.importUserCourse((JSONObject) courseList.get(i), uid);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each course entry carries its own major and subject, so the subject row is saved before the
     * course row. The keys differ in case from the catalog ones, for example "CourseEduID" here
     * against "courseEduID" in importMajor. A missing price becomes 0, and a missing id leaves -1,
     * which the helper rejects.
     */
    private void importCourse(JSONObject course) {
        if (course != null) {
            int majorId = course.optInt("CourseEduID", -1);
            String subjectName = course.optString("SelEduSubjectName", "");
            int subjectId = course.optInt("eduSubjectID", -1);
            String courseName = course.optString("mobileTitle", "");
            String courseId = course.optString("courseid", "");
            double price = course.optDouble("price", 0);
            if (dbHelper != null) {
                dbHelper.saveSubject(majorId, subjectId, subjectName);
                dbHelper.saveCourse(subjectId, courseName, courseId, price);
            }
        }
    }

    /**
     * The course is saved first whatever its payFlag. Only payFlag 1 adds a user_course row, so a
     * course with payFlag 0 is listed but not recorded as owned.
     */
    private void importUserCourse(JSONObject course, String uid) {
        importCourse(course);
        if (course != null) {
            int payFlag = course.optInt("payFlag", 0);
            String courseId = course.optString("courseid", "");
            if (dbHelper != null && payFlag == 1) {
                dbHelper.saveUserCourse(uid, courseId);
            }
        }
    }
}
