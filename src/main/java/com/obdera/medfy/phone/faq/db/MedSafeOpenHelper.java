package com.obdera.medfy.phone.faq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.frame.log.Logger2;

public class MedSafeOpenHelper extends SQLiteOpenHelper {

    private static MedSafeOpenHelper instance;
    private Context context;

    private String logTag = "DBOpenHelper";

    private MedSafeOpenHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing installs;
        // a fresh install goes through onCreate only.
        super(context, "medsafe.db", null, 15);
    }
    private SQLiteDatabase cachedDatabase = null;
    private SQLiteDatabase writableDatabase;
    /**
     * The first caller's Context is kept for the process; later calls ignore their argument and
     * return the same helper.
     */
    public static MedSafeOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MedSafeOpenHelper(context);
            instance.context = context;
        }
        return instance;
    }

    /**
     * Opens the writable database on first use and hands back that same handle on every later
     * call.
     */
    public SQLiteDatabase getDatabase(){
        if(writableDatabase==null && instance!=null){
            writableDatabase = instance.getWritableDatabase();
        }
        return writableDatabase;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建UPDATE_TABLE表
        db.execSQL("CREATE TABLE " + "UPDATE_TABLE"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "version"
                + " NUMERIC)");
        // 创建post表
        db.execSQL("CREATE TABLE " + "POSTS"
                + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "addtime DATETIME, " + "content TEXT, "
                + "parentid NUMERIC, "
                + "parentpostid NUMERIC, "
                + "postid NUMERIC, " + "topicid NUMERIC, "
                + "nickname NUMERIC, "
                + "updatetime NUMERIC," + "floor NUMERIC)");

        // 创建topics表
        db.execSQL("CREATE TABLE " + "TOPICS"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "addtime DATETIME," + "forumid NUMERIC,"
                + "lasttime NUMERIC," + "lastuid NUMERIC,"
                + "replies NUMERIC," + "title VARCHAR(120)," + "content TEXT,"
                + "topicid NUMERIC," + "nickname NUMERIC,"
                + "views NUMERIC,"
                + "imgurl TEXT,"
                + "hottag NUMERIC,"
                + "imgnum TEXT," + "istui TEXT,"
                + "image_width TEXT," + "image_height TEXT,"
                + "isClicked TEXT," + "digest INTEGER)");
        // 创建User表
        db.execSQL("CREATE TABLE " + "USER"
                + "(id INTEGER PRIMARY KEY, "
                + "lastlogintime DATETIME, " + "name VARCHAR(64)," + " psw VARCHAR(20))");

        // 创建Person表
        db.execSQL("CREATE TABLE " + "PERSON"
                + "(_id INTEGER PRIMARY KEY,"
                + "personid INTEGER, " + "nickname VARCHAR(64))");

        // 创建我的帖子
        db.execSQL("CREATE TABLE " + "MEMBER_TOPIC"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "forumid NUMERIC, " + "topicid NUMERIC, "
                + "userid NUMERIC)");

        // 创建收藏
        db.execSQL("CREATE TABLE " + "MEMBER_FAVORITE"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "forumid NUMERIC, " + "topicid NUMERIC, "
                + "userid NUMERIC)");

        // 创建会员女孩指数
        db.execSQL("CREATE TABLE " + "MEMBER__CHILD_POSSIBILITY"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "period NUMERIC, " + "date NUMERIC, "
                + "possibility VARCHAR(20)," + "star NUMERIC)");

        createClockInfoTable(db);//闹钟表格
        createTestInfoTable(db);//保存厂家的概率
        createMemberPeriodDataTable(db);//会员计算的概率
        createTestExamInfoTable(db);//有关考试的信息
        createTestQuesExamInfoTable(db);//有关试题的信息
        createCommonNewsInfoTable(db);//普通的信息
        createCommonCategoryInfoTable(db);

        createWeightPlanTable(db); //体重方案
        insertWeightPlans(db);  //体重方案

        createRecordTable(db); //体重自测（记录分数）
        insertRecordSeedData(db); //体重自测（记录分数）

        createBodyInfoTable(db); //体脂肪
        insertBodyInfoSeedData(db); //体脂肪

        createUserInfo2Table(db);//建立普通用户信息


        createPregnancyInfoTable(db); //创建孕启后的信息

        createMenstrualCycleStaticTable(db);//建立普通用户的经期数据
        insertPossibilityData(db);

        createPrecnyTipsTable(db);

        //增加表：和记录有关的表
        createRemind2Table(db); //创建闹钟
        createCalendar2Table(db); //创建日历
        //创建体温曲线
        createTemperatureCurveTable(db);

        //创建关于topic的几个综合table
        createPartsTable(db);
        createTuiTable(db);

        createClockManagerTable(db);
        createDraftsTable(db);

        createReplyDraftsTable(db);
        //安全期表
        createSafeDataTable(db);

        //创建用户历史记录表
        createUserMensPeriodTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The shown create helpers use "if not exists", so onUpgrade can run them for any
        // oldVersion without touching tables that are already there.
        createDraftsTable(db);
        createReplyDraftsTable(db);
        //创建闹钟表格
        createClockInfoTable(db);

        // These tables must exist before the deletes below, because deleting from a missing table
        // throws on databases that predate it.
        createWeightPlanTable(db);
        createRecordTable(db); //体重自测（记录分数）

        createBodyInfoTable(db); //体脂肪
        createTemperatureCurveTable(db);

        createPrecnyTipsTable(db);
        createPartsTable(db);
        createClockManagerTable(db);

        // Seed tables are emptied here and refilled further down, so repeated upgrades do not
        // duplicate their rows.
        db.delete("MEMBER__CHILD_POSSIBILITY", null, null);
        db.delete("WEIGHT_PLAN", null, null);
        db.delete("RECORDZHISHU", null, null);

        // Only rows with type '0' are removed; all other BODYINFO rows survive the upgrade.
        db.delete("BODYINFO", "type='0'", null);
        db.delete("TEMPERATRUE_CURVE", null, null);

        //创建安全期表
        createSafeDataTable(db);

        //创建用户历史记录表
        createUserMensPeriodTable(db);

        // PRECNY_TIPS is cleared only when upgrading from version 8.
        if (oldVersion == 8) {
            db.delete("PRECNY_TIPS", null, null);
        }

        //加图片地址字段
        if (!checkColumnExists(db, "TOPICS", "imgnum")) {
            // Cached topics are dropped before the columns are added, so no old row is left with
            // the new columns empty.
            db.delete("TOPICS", null, null);
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN imgnum TEXT");
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN istui TEXT");
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN image_width TEXT");
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN image_height TEXT");
        }

        //添加“楼“字段，楼主为0 其他楼层为服务器返回的floor字段
        if (!checkColumnExists(db, "POSTS", "floor")) {
            db.delete("TOPICS", null, null);
            db.execSQL("ALTER TABLE " + "POSTS" + " ADD COLUMN floor TEXT");
        }

        //话题点击过后变灰用
        if (!checkColumnExists(db, "TOPICS", "isClicked")) {
            db.delete("TOPICS", null, null);
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN isClicked TEXT");
        }

        if (!checkColumnExists(db, "TOPICS", "digest")) {
            db.delete("TOPICS", null, null);
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN digest INTEGER");
        }

        // createPartsTable above already has indexd, ttid and levelname, so these ALTERs only fire
        // on a Parts table from an older schema.
        if (!checkColumnExists(db, "Parts", "indexd")) {
            db.delete("Parts", null, null);
            db.execSQL("ALTER TABLE Parts ADD COLUMN indexd TEXT");
        }

        // Assumes ttid and levelname are missing together; adding a column that already exists
        // fails.
        if (!checkColumnExists(db, "Parts", "ttid")) {
            db.delete("Parts", null, null);
            db.execSQL("ALTER TABLE Parts ADD COLUMN ttid TEXT");
            db.execSQL("ALTER TABLE Parts ADD COLUMN levelname TEXT");
        }

        // All four Tui columns are added under one check, so they must be absent together.
        if (!checkColumnExists(db, "Tui", "anonymous")) {
            db.delete("Tui", null, null);
            db.execSQL("ALTER TABLE Tui ADD COLUMN anonymous TEXT");
            db.execSQL("ALTER TABLE Tui ADD COLUMN ishide TEXT");
            db.execSQL("ALTER TABLE Tui ADD COLUMN uid TEXT");
            db.execSQL("ALTER TABLE Tui ADD COLUMN nickname TEXT");
        }

        // Refills MEMBER__CHILD_POSSIBILITY after it was emptied above.
        insertPossibilityData(db);

        createMemberPeriodDataTable(db);
        createTestInfoTable(db);
        createTestQuesExamInfoTable(db);
        createTestExamInfoTable(db);
        createCommonNewsInfoTable(db);
        createCommonCategoryInfoTable(db);

        // Seed rows go in after their tables were created and emptied earlier in this method.
        insertWeightPlans(db);
        insertRecordSeedData(db); //体重自测（记录分数）
        insertBodyInfoSeedData(db); //体脂肪


        // These tables are created before the column checks below, because ALTER TABLE needs the
        // table to exist.
        createMenstrualCycleStaticTable(db);
        //建立用戶信息表
        createUserInfo2Table(db);

        //创建日程提醒表
        createRemind2Table(db);
        //创建日历
        createCalendar2Table(db);

        //创建怀孕后的数据表
        createPregnancyInfoTable(db);

        //创建推荐标记表
        createTuiTable(db);

        //日历表添加savetime字段
        if (!checkColumnExists(db, "CALENDAR2", "savetime")) {
            // Logs whether the older savedate column is present.
            Logger2.log("#########\u6570\u636e\u5e93\u5347\u7ea7\u65e5\u5386\u8868\u6dfb\u52a0\u5b57\u6bb5####",
                    ""+checkColumnExists(db, "CALENDAR2", "savedate"));
            db.execSQL("ALTER TABLE CALENDAR2 ADD COLUMN savetime TEXT");
        }

        //添加注册时间字段
        if (!checkColumnExists(db, "USER_INFO2", "registertime")) {
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN registertime TEXT");

        }

        //草稿表添加ttid字段
        if (!checkColumnExists(db, "DRAFTS", "ttid")) {
            db.execSQL("ALTER TABLE DRAFTS ADD COLUMN ttid TEXT");

        }

        //添加邮箱生日性别是否隐藏字段
        if (!checkColumnExists(db, "USER_INFO2", "email")) {
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN email TEXT");
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN birthday TEXT");
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN sex TEXT");
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN state TEXT");
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN anonymous TEXT");
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN ishide TEXT");
        }

    }
    /**
     * Already includes the columns that onUpgrade adds to older Parts tables, so a newly created
     * table skips those ALTERs.
     */
    private void createPartsTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists "
                + "Parts"+ "("+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "boardid TEXT,"
                + "boardtitle TEXT,"
                + "forumid TEXT,"
                + "forumtitle TEXT,"
                + "forumimgurl TEXT,"
                + "indexd TEXT,"
                + "ttid TEXT,"
                + "levelname TEXT"
                +")");
    }

    /**
     * 起到标记是否为推荐的作用
     */
    private void createTuiTable(SQLiteDatabase db) {
        // Already has anonymous, ishide, uid and nickname, so onUpgrade's Tui ALTERs only apply to
        // older tables.
        db.execSQL("create table if not exists "
                + "Tui(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "topicid TEXT,"
                + "istui TEXT,"
                + "anonymous TEXT,"
                + "ishide TEXT,"
                + "uid TEXT,"
                + "nickname TEXT"
                +")");
    }

    /**
     * 建立体重方案的table
     */
    private void createWeightPlanTable(SQLiteDatabase db) {
        // Only the table is created here; onCreate and onUpgrade fill its rows through
        // insertWeightPlans.
        db.execSQL("create table if not exists " + "WEIGHT_PLAN"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "period TEXT," + "day TEXT," + "diet TEXT,"
                + "sport TEXT," + "prompt TEXT," + "a TEXT,"
                + "b TEXT," + "c TEXT," + "d TEXT)");

    }

}
