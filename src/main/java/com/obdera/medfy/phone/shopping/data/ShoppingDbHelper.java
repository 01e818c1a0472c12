/*
 * Keeps a local SQLite store in "shopping.db" of majors, the subjects under each major, the
 * courses under each subject, and which user owns which course. Query methods return raw Cursors
 * that the caller must close. parseSubjects and parseCourses turn those Cursors into CartGroup and
 * CartItem lists, and parseSubjects runs one course query per subject row. Every write method
 * closes the database when it finishes, so the next read reopens it through getReadableDatabase.
 * Majors, subjects and courses are linked by the server ids in major_id and subject_id, not by the
 * _id keys.
 */
package com.obdera.medfy.phone.shopping.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obdera.medfy.phone.shopping.bean.CartGroup;
import com.obdera.medfy.phone.shopping.cart.CartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供操作DB的基础API
 */
public class ShoppingDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops all
     * four tables and rebuilds them empty. Any stored catalog and ownership rows are lost.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Uses the default cursor factory. The schema is created or upgraded on the first
     * getReadableDatabase or getWritableDatabase call, not here.
     */
    public ShoppingDbHelper(Context context) {
        super(context, "shopping.db", null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file has no schema yet. The table names are filled in by String.format,
     * so each statement ends up as a plain CREATE TABLE with no foreign keys between the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String majorSql = String.format("create table %s(_id INTEGER PRIMARY KEY,major_id INTEGER,major_name TEXT)",
                "major");

        String subjectSql = String.format("create table %s " +
                        "(_id INTEGER PRIMARY KEY,major_id INTEGER,subject_id INTEGER,subject_name TEXT)",
                "subject");

        // price is a FLOAT column, course_id is TEXT and subject_id is INTEGER, and parseCourses
        // reads each of them back with the matching getter.
        String courseSql = String.format("create table %s " +
                        "(_id INTEGER PRIMARY KEY,subject_id INTEGER,course_id TEXT,course_name TEXT,price FLOAT)",
                "course");

        // user_course has no unique constraint, so the same uid and course_id pair can be stored
        // more than once. hasUserCourse treats one or more matches as ownership.
        String userCourseSql = String.format("create table %s " +
                "(_id INTEGER PRIMARY KEY,uid TEXT ,course_id TEXT)", "user_course");

        db.execSQL(majorSql);
        db.execSQL(subjectSql);
        db.execSQL(courseSql);
        db.execSQL(userCourseSql);
    }

    /**
     * Whatever the old version, all four tables are dropped and rebuilt empty, so the catalog has
     * to be imported again. IF EXISTS keeps a missing table from failing the drop.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS major");
        db.execSQL("DROP TABLE IF EXISTS subject");
        db.execSQL("DROP TABLE IF EXISTS course");
        db.execSQL("DROP TABLE IF EXISTS user_course");
        this.onCreate(db);
    }

    /**
     * 读取专业数据
     *
     * @return 专业数据Cursor
     */
    public Cursor queryMajors() {
        // Returns every major row with all columns, in table order.
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("major", null, null, null, null, null, null);
    }

    /**
     * 根据专业ID查询科目数据
     *
     * @param majorId 专业Id
     * @return 科目数据Cursor
     */
    public Cursor querySubjects(int majorId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // majorId is bound as text, and SQLite converts it to the INTEGER affinity of the column
        // before comparing. For example, 12 becomes "12" and still matches rows whose major_id is
        // 12.
        return db.query("subject", null, "major_id=?",
                new String[]{String.valueOf(majorId)}, null, null, null, null);
    }

    /**
     * 将查出的Cursor转换为List
     *
     * @param cursor 科目Cursor
     * @return 科目列表
     */
    public List<CartGroup> parseSubjects(Cursor cursor, ShoppingDbParsableHelper helper) {
        // For each subject row, runs a course query through the given helper and keeps the subject
        // only if that query returned at least one row. For example, three subject rows where one
        // has no courses give a list of two. Reading starts from the cursor's current position, so
        // a fresh cursor is read in full. The subject cursor is left open for the caller to close.
        List<CartGroup> subjects = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int subjectId = cursor.getInt(cursor.getColumnIndex("subject_id"));
                CartGroup subject = new CartGroup();
                subject.subjectName = cursor.getString(cursor.getColumnIndex("subject_name"));
                subject.subjectId = subjectId;
                Cursor courseCursor = helper.queryCourses(subjectId);
                subject.items = this.parseCourses(courseCursor);
                if (courseCursor != null && courseCursor.getCount() > 0) {
                    subjects.add(subject);
                }
                // Each course cursor is closed here, whether or not its subject was kept.
                if (courseCursor != null) {
                    courseCursor.close();
                }
            }
        }
        return subjects;
    }

    /**
     * 将查出的Cursor转换为List
     *
     * @param cursor 课程Cursor
     * @return 课程列表
     */
    public List<CartItem> parseCourses(Cursor cursor) {
        // Maps each course row to a CartItem, and a null or empty cursor gives an empty list
        // rather than null. Columns are looked up by name, so the cursor must include course_id,
        // course_name, price and subject_id, as queryCourses and queryCourseById do.
        List<CartItem> courseList = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CartItem item = new CartItem();
                item.setCourseId(cursor.getString(cursor.getColumnIndex("course_id")));
                item.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
                // price is read as text and then parsed. For example, a stored 99.5 comes back as
                // "99.5" and then as the double 99.5.
                item.setPrice(Double.valueOf(cursor.getString(cursor.getColumnIndex("price"))));
                item.setSubjectId(cursor.getInt(cursor.getColumnIndex("subject_id")));
                courseList.add(item);
            }
        }
        return courseList;
    }

    /**
     * 根据科目ID查询课程数据
     *
     * @param subjectId 所属科目ID
     * @return 课程数据Cursor
     */
    public Cursor queryCourses(int subjectId) {
        // Returns the course rows of one subject. parseSubjects closes this Cursor after parsing
        // it.
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("course", null, "subject_id=?",
                new String[]{String.valueOf(subjectId)}, null, null, null, null);
    }

    /**
     * 根据课程ID查询课程
     *
     * @param courseId 课程ID
     * @return 对应课程Cursor
     */
    public Cursor queryCourseById(String courseId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null courseId into the text "null", so the query still runs and
        // matches no normal row.
        return db.query("course", null, "course_id=?",
                new String[]{String.valueOf(courseId)}, null, null, null, null);
    }

    /**
     * Looks a subject up by its server subject_id, not by _id. saveSubject keys on major_id and
     * subject_id together, so the same subject_id under two majors gives two rows here.
     */
    public Cursor querySubjectById(int subjectId) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("subject", null, "subject_id=?",
                new String[]{String.valueOf(subjectId)}, null, null, null, null);
    }

    /**
     * 清除表数据
     */
    public void clearTable(String tableName) {
        // Only the four known table names pass this check, because the name is pasted into the SQL
        // text and cannot be bound as an argument. Any other name, null or empty does nothing.
        if (!TextUtils.isEmpty(tableName)) {
            if ("major".equals(tableName) || "subject".equals(tableName) ||
                    "course".equals(tableName) || tableName.equals("user_course")) {
                SQLiteDatabase db = this.getWritableDatabase();
                String sql = String.format("delete from %s ", tableName);
                db.execSQL(sql);
                // Closes the helper after the delete, so the next database call opens the file
                // again.
                this.close();
            }
        }
    }

    /**
     * 删除行数据
     *
     * @param tableName 表名
     * @param where     where字句
     * @param whereArgs where字句参数
     */
    public void deleteRows(String tableName, String where, String[] whereArgs) {
        // Uses the same table-name check as clearTable. where and whereArgs go straight to
        // SQLiteDatabase.delete, where a null where removes every row of the table.
        if (!TextUtils.isEmpty(tableName)) {
            if ("major".equals(tableName) || "subject".equals(tableName) ||
                    "course".equals(tableName) || tableName.equals("user_course")) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.delete(tableName, where, whereArgs);
                this.close();
            }
        }
    }

    /**
     * 根据majorId获取专业名称
     */
    public String queryMajorName(int majorId) {
        // Stays null when no major has that id or when the cursor is null.
        String majorName = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("major", new String[]{"major_name"}, "major_id=?",
                new String[]{String.valueOf(majorId)}, null, null, null);
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves the position after the last row, which the
            // isAfterLast check catches. With duplicate major_id rows, the first row returned
            // wins.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                majorName = cursor.getString(cursor.getColumnIndex("major_name"));
            }
            cursor.close();
        }
        return majorName;
    }

    /**
     * 保存课程
     *
     * @param subjectId  所属科目ID
     * @param courseName 课程名称
     * @param courseId   课程ID
     * @param price      课程价格
     */
    public synchronized void saveCourse(int subjectId, String courseName, String courseId, double price) {
        // -1 is the default that ShoppingJsonParser uses for a missing id, so such entries, and
        // entries without an id or name, are dropped silently. The method is synchronized on the
        // helper, so two saves cannot interleave their delete and insert.
        if (subjectId == -1 || TextUtils.isEmpty(courseId) || TextUtils.isEmpty(courseName)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("subject_id", subjectId);
        contentValues.put("course_name", courseName);
        contentValues.put("course_id", courseId);
        contentValues.put("price", price);
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting by course_id and subject_id before the insert makes this a replace. For
        // example, saving course "A1" in subject 5 twice leaves one row with the later name and
        // price.
        db.delete("course", "course_id=? and subject_id=?",
                new String[]{String.valueOf(courseId), String.valueOf(subjectId)});
        // The second argument is the nullColumnHack, which insert uses only when the values are
        // empty, and the checks above rule that out.
        db.insert("course", "shopping", contentValues);
        db.close();
    }

    /**
     * 保存科目
     *
     * @param majorId     所属专业ID
     * @param subjectId   科目ID
     * @param subjectName 科目名称
     */
    public synchronized void saveSubject(int majorId, int subjectId, String subjectName) {
        if (majorId == -1 || subjectId == -1 || TextUtils.isEmpty(subjectName)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("major_id", majorId);
        contentValues.put("subject_id", subjectId);
        contentValues.put("subject_name", subjectName);
        SQLiteDatabase db = this.getWritableDatabase();
        // Keyed on the pair, so re-saving subject 7 of major 3 replaces its name, while subject 7
        // under major 4 stays a separate row.
        db.delete("subject", "major_id=? and subject_id=?",
                new String[]{String.valueOf(majorId), String.valueOf(subjectId)});
        db.insert("subject", "shopping", contentValues);
        db.close();
    }

    /**
     * Stores one ownership row with both ids trimmed, so " 42 " is stored as "42". It inserts
     * without deleting first, so repeated calls add duplicate rows.
     */
    public synchronized void saveUserCourse(String userId, String courseId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(courseId)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", userId.trim());
        contentValues.put("course_id", courseId.trim());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("user_course", "shopping", contentValues);
        db.close();
    }

    /**
     * Counts the matching rows, and one or more means the course is owned. The ids are matched as
     * given, while saveUserCourse stores trimmed values. A null cursor gives false.
     */
    public boolean hasUserCourse(String userId, String courseId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("user_course", null, "uid=? and course_id=?",
                new String[]{String.valueOf(userId), String.valueOf(courseId)}, null, null, null, null);
        boolean hasCourse = false;
        if (cursor != null) {
            int count = cursor.getCount();
            if (count >= 1) {
                hasCourse = true;
            } else {
                hasCourse = false;
            }
            cursor.close();
        }
        return hasCourse;
    }
}
