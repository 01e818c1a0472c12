/*
 * Builds and migrates the app's local SQLite database through one shared SQLiteOpenHelper. The
 * first getInstance call fixes the Context that the seeding code later uses for assets and
 * resource arrays. getDatabase hands out one cached writable handle, and opening it makes the
 * framework run onCreate on a new file or onUpgrade on an older one. onCreate creates every table
 * and fills the lookup tables from an asset file, resource arrays and inline arrays. onUpgrade
 * re-runs the CREATE TABLE IF NOT EXISTS helpers, empties and refills the lookup tables, and adds
 * columns that checkColumnExists reports as missing.
 */
package com.obdera.medfy.phone.faq.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.obdera.frame.log.Logger2;
import com.obdera.medfy.phone.R;

public class MedSafeOpenHelper extends SQLiteOpenHelper {

    /**
     * Set by the first getInstance call and returned by every later call.
     */
    private static MedSafeOpenHelper instance;
    /**
     * Context from the first getInstance call. The seed methods read assets and resource arrays
     * through it, so it has to be set before the database is first opened.
     */
    private Context context;

    /**
     * Tag passed to Logger2 when reading weight_plan.txt fails.
     */
    private String logTag = "DBOpenHelper";

    private MedSafeOpenHelper(Context context) {
        // The file is medsafe.db at schema version 15. When the database is opened,
        // SQLiteOpenHelper calls onCreate if the file is new, and onUpgrade with the stored and
        // new versions if the stored version is lower.
        super(context, "medsafe.db", null, 15);
    }
    private SQLiteDatabase cachedDatabase = null;
    /**
     * Filled lazily by getDatabase, then reused for the life of the singleton.
     */
    private SQLiteDatabase writableDatabase;
    /**
     * Only the first call stores a context; the context passed on any later call is ignored.
     */
    public static MedSafeOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MedSafeOpenHelper(context);
            // Assigning context after the constructor is early enough: the constructor does not
            // open the database, and onCreate and onUpgrade, which read context, run only on the
            // first getWritableDatabase.
            instance.context = context;
        }
        return instance;
    }

    /**
     * The first call opens the database for writing, which may run onCreate or onUpgrade and all
     * their seeding. Every later call returns that same handle.
     */
    public SQLiteDatabase getDatabase(){
        if(writableDatabase==null && instance!=null){
            writableDatabase = instance.getWritableDatabase();
        }
        return writableDatabase;
    }


    /**
     * Runs only for a new file, so the first eight tables use plain CREATE TABLE. Each seed insert
     * below comes after the create of the table it fills.
     */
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

        // The remaining tables come from helpers that use CREATE TABLE IF NOT EXISTS, which lets
        // onUpgrade call the same helpers on an existing file.
        createClockInfoTable(db);//闹钟表格
        createTestInfoTable(db);//保存厂家的概率
        createMemberPeriodDataTable(db);//会员计算的概率
        createTestExamInfoTable(db);//有关考试的信息
        createTestQuesExamInfoTable(db);//有关试题的信息
        createCommonNewsInfoTable(db);//普通的信息
        createCommonCategoryInfoTable(db);

        createWeightPlanTable(db); //体重方案
        // Reads the weight_plan.txt asset through context. An IOException is only logged, so
        // WEIGHT_PLAN can end up partly filled or empty.
        insertWeightPlans(db);  //体重方案

        createRecordTable(db); //体重自测（记录分数）
        // Inserts 48 fixed rows.
        insertRecordSeedData(db); //体重自测（记录分数）

        createBodyInfoTable(db); //体脂肪
        // Seeded rows get type '0'; onUpgrade uses that value to delete only those rows before
        // seeding again.
        insertBodyInfoSeedData(db); //体脂肪

        createUserInfo2Table(db);//建立普通用户信息


        createPregnancyInfoTable(db); //创建孕启后的信息

        createMenstrualCycleStaticTable(db);//建立普通用户的经期数据
        // Depends on the MEMBER__CHILD_POSSIBILITY table created above.
        insertPossibilityData(db);

        createPrecnyTipsTable(db);

        //增加表：和记录有关的表
        createRemind2Table(db); //创建闹钟
        // This table already has savetime, so the savetime ALTER in onUpgrade is skipped on fresh
        // installs.
        createCalendar2Table(db); //创建日历
        //创建体温曲线
        createTemperatureCurveTable(db);

        //创建关于topic的几个综合table
        createPartsTable(db);
        // Parts and Tui are created with the columns onUpgrade would add, so their column checks
        // pass and no ALTER runs.
        createTuiTable(db);

        createClockManagerTable(db);
        createDraftsTable(db);

        createReplyDraftsTable(db);
        //安全期表
        createSafeDataTable(db);

        //创建用户历史记录表
        createUserMensPeriodTable(db);
    }

    /**
     * Ignores newVersion, and uses oldVersion only for the version-8 branch. Every upgrade runs
     * the same repeatable steps: create missing tables, replace seed rows, add columns the stored
     * CREATE text lacks. It does not create TOPICS, POSTS or MEMBER__CHILD_POSSIBILITY, so those
     * must already exist from onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are created first so that the deletes, column checks and ALTERs further down
        // find them.
        createDraftsTable(db);
        createReplyDraftsTable(db);
        //创建闹钟表格
        createClockInfoTable(db);

        createWeightPlanTable(db);
        createRecordTable(db); //体重自测（记录分数）

        createBodyInfoTable(db); //体脂肪
        createTemperatureCurveTable(db);

        createPrecnyTipsTable(db);
        createPartsTable(db);
        createClockManagerTable(db);

        // Seed tables are emptied here and refilled below by insertPossibilityData,
        // insertWeightPlans and insertRecordSeedData. Without these deletes, each upgrade would
        // append another copy of the seed rows.
        db.delete("MEMBER__CHILD_POSSIBILITY", null, null);
        db.delete("WEIGHT_PLAN", null, null);
        db.delete("RECORDZHISHU", null, null);

        // Removes only seeded rows (type '0', as insertBodyInfoSeedData writes them), so the
        // user's own BODYINFO rows survive.
        db.delete("BODYINFO", "type='0'", null);

        //创建安全期表
        createSafeDataTable(db);

        //创建用户历史记录表
        createUserMensPeriodTable(db);

        // Only an upgrade from exactly version 8 empties PRECNY_TIPS; upgrades from other versions
        // keep its rows.
        if (oldVersion == 8) {
            db.delete("PRECNY_TIPS", null, null);
        }

        //加图片地址字段
        if (!checkColumnExists(db, "TOPICS", "imgnum")) {
            // Cached topics are discarded before the columns are added, so no old row is left with
            // empty new columns. The four columns are always added together, so one check on
            // imgnum guards all of them.
            db.delete("TOPICS", null, null);
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN imgnum TEXT");
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN istui TEXT");
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN image_width TEXT");
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN image_height TEXT");
        }

        //添加“楼“字段，楼主为0 其他楼层为服务器返回的floor字段
        if (!checkColumnExists(db, "POSTS", "floor")) {
            // Clears the posts before adding floor. The column is added with type TEXT.
            db.delete("POSTS", null, null);
            db.execSQL("ALTER TABLE " + "POSTS" + " ADD COLUMN floor TEXT");
        }

        //话题点击过后变灰用
        if (!checkColumnExists(db, "TOPICS", "isClicked")) {
            // TOPICS is cleared again if only isClicked is missing.
            db.delete("TOPICS", null, null);
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN isClicked TEXT");
        }

        if (!checkColumnExists(db, "TOPICS", "digest")) {
            // Same pattern for digest: clear TOPICS, then add the column.
            db.delete("TOPICS", null, null);
            db.execSQL("ALTER TABLE " + "TOPICS" + " ADD COLUMN digest INTEGER");
        }

        // Same pattern for Parts: clear the cached rows, then add indexd.
        if (!checkColumnExists(db, "Parts", "indexd")) {
            db.delete("Parts", null, null);
            db.execSQL("ALTER TABLE Parts ADD COLUMN indexd TEXT");
        }

        // ttid and levelname are always added together, so only ttid is checked.
        if (!checkColumnExists(db, "Parts", "ttid")) {
            db.delete("Parts", null, null);
            db.execSQL("ALTER TABLE Parts ADD COLUMN ttid TEXT");
            db.execSQL("ALTER TABLE Parts ADD COLUMN levelname TEXT");
        }

        // The four Tui columns are added together under one check on anonymous.
        if (!checkColumnExists(db, "Tui", "anonymous")) {
            db.delete("Tui", null, null);
            db.execSQL("ALTER TABLE Tui ADD COLUMN anonymous TEXT");
            db.execSQL("ALTER TABLE Tui ADD COLUMN ishide TEXT");
            db.execSQL("ALTER TABLE Tui ADD COLUMN uid TEXT");
            db.execSQL("ALTER TABLE Tui ADD COLUMN nickname TEXT");
        }

        // Refills MEMBER__CHILD_POSSIBILITY, which was emptied at the start of this method, so it
        // ends up with one copy of the seed rows.
        insertPossibilityData(db);

        createMemberPeriodDataTable(db);
        createTestInfoTable(db);
        createTestQuesExamInfoTable(db);
        createTestExamInfoTable(db);
        createCommonNewsInfoTable(db);
        createCommonCategoryInfoTable(db);

        // Refills the three seed tables after the deletes above. BODYINFO gets fresh type '0' rows
        // next to the user rows that were kept.
        insertWeightPlans(db);
        insertRecordSeedData(db); //体重自测（记录分数）
        insertBodyInfoSeedData(db); //体脂肪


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
            // Logs a marker with a check result before adding the column; the log has no effect on
            // the ALTER.
            Logger2.log("#########\u6570\u636e\u5e93\u5347\u7ea7\u65e5\u5386\u8868\u6dfb\u52a0\u5b57\u6bb5####",
                    ""+checkColumnExists(db, "CALENDAR2", "savedate"));
            // Unlike the topic tables, CALENDAR2 is not cleared: existing user rows stay and get
            // null in savetime.
            db.execSQL("ALTER TABLE CALENDAR2 ADD COLUMN savetime TEXT");
        }

        //添加注册时间字段
        if (!checkColumnExists(db, "USER_INFO2", "registertime")) {
            // Existing user rows are kept and read null for registertime.
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN registertime TEXT");

        }

        //草稿表添加ttid字段
        if (!checkColumnExists(db, "DRAFTS", "ttid")) {
            // Older drafts are kept, with null ttid.
            db.execSQL("ALTER TABLE DRAFTS ADD COLUMN ttid TEXT");

        }

        //添加邮箱生日性别是否隐藏字段
        if (!checkColumnExists(db, "USER_INFO2", "email")) {
            // Six columns are added together under one check on email; existing rows get null in
            // all of them.
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN email TEXT");
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN birthday TEXT");
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN sex TEXT");
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN state TEXT");
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN anonymous TEXT");
            db.execSQL("ALTER TABLE USER_INFO2 ADD COLUMN ishide TEXT");
        }

    }
    /**
     * Already includes indexd, ttid and levelname, so a table created here passes onUpgrade's
     * Parts checks without any ALTER.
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
        // Already includes anonymous, ishide, uid and nickname, matching the columns onUpgrade
        // checks for.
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
        // insertWeightPlans fills only period, day, diet, sport and prompt; a to d stay null.
        db.execSQL("create table if not exists " + "WEIGHT_PLAN"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "period TEXT," + "day TEXT," + "diet TEXT,"
                + "sport TEXT," + "prompt TEXT," + "a TEXT,"
                + "b TEXT," + "c TEXT," + "d TEXT)");

    }

    /**
     * 插入体重方案数据: one WEIGHT_PLAN row per (period, day), read from the shipped asset
     * weight_plan.txt, whose lines are "period, first day-last day, diet, sport, prompt" split by tabs.
     */
    private void insertWeightPlans(SQLiteDatabase db) {
        // Starts as null so the finally block skips close when opening the asset failed.
        BufferedReader reader = null;
        try {
            // A missing asset throws an IOException subclass, which the handler below logs.
            reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("weight_plan.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = line.split("\t");
                // Checks the column count first, so cols[4] is never read out of range. A blank
                // line splits to a single empty element and is skipped, and lines starting with #
                // are skipped as comments. Columns after the fifth are ignored.
                if (cols.length < 5 || line.startsWith("#")) {
                    continue;
                }
                // The day field is "first-last" or a single day. "3-5" gives three rows (days 3, 4
                // and 5); "7" gives one row; "1-3-5" uses 1 and 5 and ignores the middle part; a
                // first day above the last gives no rows. A non-numeric part throws
                // NumberFormatException, which the IOException handler does not catch, so it
                // propagates out of onCreate or onUpgrade.
                String[] days = cols[1].split("-");
                int last = Integer.parseInt(days[days.length - 1]);
                for (int day = Integer.parseInt(days[0]); day <= last; day++) {
                    // Values are bound as arguments, so text from the file never becomes part of
                    // the SQL. The day is stored as a string.
                    db.execSQL("insert into WEIGHT_PLAN (period,day,diet,sport,prompt) values (?,?,?,?,?)",
                            new String[] { cols[0], String.valueOf(day), cols[2], cols[3], cols[4] });
                }
            }
        } catch (IOException e) {
            // Rows inserted before the failure remain in the table.
            Logger2.error(logTag, "insertWeightPlans..." + e.getMessage());
        } finally {
            if (reader != null) {
                // A failure while closing is ignored; the inserts are already done.
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

	

	/** 指数记录数据表 */
	private void createRecordTable(SQLiteDatabase database) {
		database.execSQL("create table if not exists RECORDZHISHU("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "jingqitype TEXT,"
				+ "dayest TEXT,"
				+ "lostwgindex TEXT," 
				+ "lostwgrating TEXT,"
				+ "skinindex TEXT,"
				+ "skinrating TEXT,"
				+ "a TEXT," 
				+ "b TEXT,"
				+ "c TEXT,"
				+ "d TEXT)");
	}
	
	/**
	 * Builds rows from six parallel arrays: row i takes element i of each. Every array has 48
	 * entries. jingqitypes and dayests pair up as type 0 days 1–10, type 2 days 1–19, type 1 days
	 * 1–10 and type 3 days 1–9. The loop bound comes from jingqitypes, so each other array must be
	 * at least that long.
	 */
	private void insertRecordSeedData(SQLiteDatabase database) {
		// 经期类别
		int[] jingqitypes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
				 			  2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 
				 			  2, 2, 2, 2, 2, 2, 2, 2, 2,
				 			  1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
				 			  3, 3, 3, 3, 3, 3, 3, 3, 3

		};
		int[] dayests = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 
				1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 
				11, 12, 13, 14, 15, 16, 17, 18, 19,
				1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 
				1, 2, 3, 4, 5, 6, 7, 8, 9 

		};
		// 失去体重
		String sslostwienghtIndex[] = {
				"30%", "30%", "35%", "40%", "45%", "45%", "50%", "50%", "50%","50%",
				"80%", "80%", "80%", "85%", "85%", "85%", "90%", "90%", "90%", "90%",
				"95%", "95%", "95%", "95%", "95%", "90%", "90%", "90%", "90%", 
				"50%", "55%", "60%", "65%", "70%", "80%", "80%", "70%", "70%","65%",
				"30%", "30%", "30%", "30%", "25%", "25%", "25%", "20%", "20%"
		};
		String sslostwienghtRating[] = {
				"1.5", "1.5", "2", "2", "2.5", "2.5", "2.5", "2.5", "2.5","2.5",
				"4", "4", "4", "4.5", "4.5", "4.5", "5", "5", "5", "5",
				"5", "5", "5", "5", "5", "5", "5", "5", "5", 
				"2.5", "2.5", "3", "3", "3.5", "4", "4", "3.5", "3.5", "3", 
				"1.5", "1.5", "1.5", "1.5", "1", "1", "1", "1", "1"

		};
		// 皮肤指数
		String ssskinIndex[] = {
				"55%", "60%", "65%", "67%", "75%", "80%", "83%", "85%", "85%","87%", 
				"95%", "95%", "100%", "100%", "100%", "95%", "95%", "95%", "90%","90%", 
				"90%", "87%", "87%", "87%", "87%", "85%", "85%", "85%", "85%","85%", 
				"80%", "75%", "70%", "63%", "61%", "60%", "58%", "55%", "53%","50%", 
				"45%", "43%", "35%", "33%", "30%", "28%", "25%", "22%"
		};
		// The skin arrays are laid out ten per source line, while the type groups are 10, 19, 10
		// and 9 long. A value's line therefore does not show its type and day; only its index
		// does. For example, index 29 is type 1, day 1, with skin index "85%" and rating "4".
		String ssskinRating[] = {
				"2.5", "3", "3", "3.5", "3.5", "4", "4", "4", "4","4.5", 
				"4.5", "4.5", "5", "5", "5", "4.5", "4.5", "4.5", "4.5","4.5", 
				"4.5", "4.5", "4.5", "4.5", "4.5", "4", "4", "4", "4","4", 
				"4", "3.5", "3.5", "3", "3", "3", "3", "2.5", "2.5","2.5", 
				"2.5", "2", "2", "1.5", "1.5", "1", "1", "1"
		};

		// Example: i = 10 inserts jingqitype "2", dayest "1", lostwgindex "80%", lostwgrating "4",
		// skinindex "95%", skinrating "4.5".
		for (int i = 0; i < jingqitypes.length; i++) {
			String sql = "insert into RECORDZHISHU "
					+ "(jingqitype,dayest,lostwgindex,lostwgrating,skinindex,skinrating) "
					+ "values (?,?,?,?,?,?)";
			// Appending "" turns the ints into strings for the bind arguments. Columns a to d are
			// not listed, so they stay null.
			String[] obj = new String[] { jingqitypes[i] + "", dayests[i] + "",  sslostwienghtIndex[i] + "", sslostwienghtRating[i] + "",
					ssskinIndex[i] + "", ssskinRating[i] + "" };
			database.execSQL(sql, obj);
		}
	}
	
	/**
	 * Reads eight parallel string arrays from resources and inserts one BODYINFO row per height
	 * entry.
	 */
	private void insertBodyInfoSeedData(SQLiteDatabase database) {
		// 身高
		String[] shengao = context.getResources().getStringArray(R.array.height);
		
		// 胸围
		String[] xiongwei = context.getResources().getStringArray(R.array.chest);
		
		// 腰围
		String[] yaowei = context.getResources().getStringArray(R.array.waist);
		
		// 臀围
		String[] tunwei = context.getResources().getStringArray(R.array.hip);
		
		// 大腿围
		String[] dataiwei = context.getResources().getStringArray(R.array.ham);
		
		// 小腿围
		String[] xiaotuiwei = context.getResources().getStringArray(R.array.shank);
		
		// 标准体重
		String[] biaozhuntizhong = context.getResources().getStringArray(R.array.standardbody);
		
		//体态管理
		String [] tiicairguanli=context.getResources().getStringArray(R.array.bodycare);
		
		// The row count comes from the height array alone. Each of the other seven arrays must be
		// at least that long, or indexing throws ArrayIndexOutOfBoundsException.
		int len=shengao.length;

			for (int i = 0; i < len; i++) {
				String sql = "insert into BODYINFO "
					+ "(uid,type,height,bodycare,standardbody,chest,waist,hip,ham,shank) "
					+ "values (?,?,?,?,?,?,?,?,?,?)";
			// An empty uid and type "0" mark the row as seed data, which is what onUpgrade's
			// BODYINFO delete matches on.
			String[] obj = new String[] {"",0+"",  shengao[i] + "", tiicairguanli[i] + "", 
					biaozhuntizhong[i] + "",xiongwei[i] + "", yaowei[i] + "", 
					tunwei[i] + "",dataiwei[i] + "",xiaotuiwei[i] + ""};
			database.execSQL(sql, obj);
		}

	}
	
	/** 体检记录数据表 */
	private void createTestInfoTable(SQLiteDatabase database) {
		// isClicked defaults to 0 on inserts that leave it out.
		database.execSQL("create table if not exists TEST_INFO("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "testid TEXT,"
				+ "userid TEXT,"
				+ "testname TEXT," 
				+ "sequence TEXT,"
				+ "status TEXT,"
				+ "updatetime TEXT,"
				+ "isClicked TEXT  DEFAULT 0,"
				+ "id TEXT," 
				+ "classname TEXT,"
				+ "rowNum TEXT,"
				+ "row1 TEXT," 
				+ "row2 TEXT,"
				+ "row3 TEXT,"
				+ "row4 TEXT," 
				+ "row5 TEXT," 
				+ "row6 TEXT)");
	}
	
	
	private void createRemind2Table(SQLiteDatabase database) {
		// _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid, and SQLite
		// may reuse the id of a deleted highest row.
		String sql = "CREATE TABLE IF NOT EXISTS REMIND2 ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "totime TEXT, "
				+ "fromtime TEXT, "
				+ "content TEXT, "
				+ "fromdate TEXT, "
				+ "todate TEXT, "
				+ "date TEXT,"
				+ "row1 TEXT,"
				+ "row2 TEXT,"
				+ "row3 TEXT,"
				+ "row4 TEXT,"
				+ "row5 TEXT,"
				+ "row6 TEXT)";
		database.execSQL(sql);
	}

	private void createClockInfoTable(SQLiteDatabase database) {
		// Has the same column set as CLOCK_MANAGER, but is a separate table.
		String sql = "CREATE TABLE IF NOT EXISTS CLOCK_INFO("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "isopen INTEGER,"
				+ "isrepeat INTEGER,"
				+ "isShake INTEGER,"
				+ "time TEXT,"
				+ "type INTEGER,"
				+ "peroid TEXT,"
				+ "startdate TEXT,"
				+ "enddate TEXT,"
				+ "text TEXT,"
				+ "bell TEXT, "
				+ "date TEXT,"
				+ "visible TEXT,"
				+ "row5 TEXT,"
				+ "row6 TEXT)";
		
		database.execSQL(sql);
	}
	
	/** 用户安全数据 */
	private void createSafeDataTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS SAFEDATA("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "safeth INTEGER," 
			+ "title TEXT," 
			+ "logourl TEXT,"
			+ "url TEXT," 
			+ "isShow INTEGER," 
			+ "isLocal INTEGER,"
			+ "logoId INTEGER)");
	}
	
	private void createUserMensPeriodTable(SQLiteDatabase database) {
		String sql = "CREATE TABLE IF NOT EXISTS UserMensPeriod("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "recordID INTEGER,"
				+ "uid TEXT,"
				+ "period INTEGER,"
				+ "startTime TEXT,"
				+ "endTime TEXT,"
				+ "nextTime TEXT,"
				+ "periodDays INTEGER,"
				+ "dueDate TEXT,"
				+ "createTime TEXT,"
				+ "updateTime TEXT,"
				+ "status INTEGER,"
				+ "flag INTEGER)";
		database.execSQL(sql);
	}

	private void createDraftsTable(SQLiteDatabase database) {
		// Already includes ttid, so the DRAFTS check in onUpgrade adds it only to older tables.
		String sql = "CREATE TABLE IF NOT EXISTS DRAFTS("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "topicTitle TEXT," 
			+ "content TEXT," 
			+ "forumId INTEGER,"
			+ "imgUrl TEXT," 
			+ "addTime TEXT," 
			+ "topicId TEXT,"
			+ "uri TEXT,"
			+ "ttid TEXT)";
		database.execSQL(sql);
	}
	
	private void createReplyDraftsTable(SQLiteDatabase database) {
		String sql = "CREATE TABLE IF NOT EXISTS REPLYDRAFTS("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "content TEXT," 
			+ "to_content TEXT," 
			+ "imgUrl TEXT,"
			+ "addtime TEXT," 
			+ "topicId TEXT," 
			+ "uri TEXT,"
			+ "nickName TEXT,"
			+ "floor INTEGER," 
			+ "uid TEXT," 
			+ "postId TEXT)";
		database.execSQL(sql);
	}

	/** 体检数据表 */
	private void createTestExamInfoTable(SQLiteDatabase database) {
		database.execSQL("create table if not exists TEST_EXAMINFO("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "testid TEXT,"
				+ "userid TEXT,"
				+ "quesoption TEXT," 
				+ "sequence TEXT,"
				+ "quesvalue TEXT,"
				+ "answer TEXT,"
				+ "isClicked TEXT DEFAULT 0,"
				+ "questionid TEXT," 
				+ "classname TEXT,"
				+ "rowNum TEXT,"
				+ "row1 TEXT," 
				+ "row2 TEXT,"
				+ "row3 TEXT,"
				+ "row4 TEXT," 
				+ "row5 TEXT," 
				+ "row6 TEXT)");
	}
	
	/** 体检数据表 */
	private void createTestQuesExamInfoTable(SQLiteDatabase database) {
		database.execSQL("create table if not exists TEST_QUES_EXAMINFO("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "testid TEXT,"
				+ "userid TEXT,"
				+ "quesoption TEXT," 
				+ "createtime TEXT,"
				+ "content TEXT,"
				+ "status TEXT,"
				+ "isClicked TEXT DEFAULT 0,"
				+ "viewtypename TEXT," 
				+ "optnum TEXT,"
				+ "questypeid TEXT,"
				+ "questionid TEXT," 
				+ "row1 TEXT,"
				+ "row2 TEXT,"
				+ "row3 TEXT," 
				+ "row4 TEXT," 
				+ "row5 TEXT," 
				+ "row6 TEXT)");
	}
	
	/** 孕期导航页面数据表 */
	private void createCommonNewsInfoTable(SQLiteDatabase database) {
		database.execSQL("create table if not exists COMMON_NEWS_INFO("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "itemtype TEXT,"
				+ "rowNum TEXT,"
				+ "updatetime TEXT," 
				+ "title TEXT,"
				+ "createtime TEXT,"
				+ "content TEXT,"
				+ "userid TEXT," 
				+ "isClicked TEXT DEFAULT 0,"
				+ "id TEXT," 
				+ "categoryid TEXT,"
				+ "questypeid TEXT,"
				+ "questionid TEXT," 
				+ "row1 TEXT,"
				+ "row2 TEXT,"
				+ "row3 TEXT," 
				+ "row4 TEXT," 
				+ "row5 TEXT," 
				+ "row6 TEXT)");
	}
	
	/** 用户信息表 */
	private void createUserInfo2Table(SQLiteDatabase database) {
		// Already includes registertime, email and the other columns onUpgrade adds, so fresh
		// installs skip those ALTERs.
		database.execSQL("create table if not exists USER_INFO2("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "nickname TEXT,"
				+ "latestMenstruation TEXT,"
				+ "menstruationNumber TEXT," 
				+ "menstruationPeriod TEXT,"
				+ "password TEXT,"
				+ "content TEXT,"
				+ "userid TEXT," 
				+ "isClicked TEXT DEFAULT 0,"
				+ "id TEXT," 
				+ "categoryid TEXT,"
				+ "questypeid TEXT,"
				+ "questionid TEXT," 
				+ "row1 TEXT,"
				+ "row2 TEXT,"
				+ "row3 TEXT," 
				+ "row4 TEXT," 
				+ "row5 TEXT," 
				+ "row6 TEXT,"
				+ "registertime TEXT,"
				+ "email TEXT,"
				+ "birthday TEXT,"
				+ "sex TEXT,"
				+ "state TEXT,"
				+ "anonymous TEXT,"
				+ "ishide TEXT)");
	}
	
	private void createClockManagerTable(SQLiteDatabase database) {
		// Same columns as CLOCK_INFO.
		String sql = "CREATE TABLE IF NOT EXISTS CLOCK_MANAGER("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "isopen INTEGER,"
				+ "isrepeat INTEGER,"
				+ "isShake INTEGER,"
				+ "time TEXT,"
				+ "type INTEGER,"
				+ "peroid TEXT,"
				+ "startdate TEXT,"
				+ "enddate TEXT,"
				+ "text TEXT,"
				+ "bell TEXT, "
				+ "date TEXT,"
				+ "visible TEXT,"
				+ "row5 TEXT,"
				+ "row6 TEXT)";
		
		database.execSQL(sql);
	}
	
	/** 怀孕基本信息表 */
	private void createPregnancyInfoTable(SQLiteDatabase database) {
		database.execSQL("create table if not exists PREGNANCYINFO("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "pregnancydate TEXT," 
				+ "latestmenstruation TEXT)");
	}
	
	private void createCalendar2Table(SQLiteDatabase database) {
		// _id aliases the rowid, as in REMIND2. savetime is part of the create, so the upgrade
		// ALTER is needed only for older tables.
		String sql = "create table if not exists CALENDAR2 "
				+ "(_id INTEGER PRIMARY KEY, "
				+ "date TEXT, "
				+ "record TEXT, "
				+ "mood NUMERIC, "
				+ "menstruation NUMERIC, "
				+ "love NUMERIC, "
				+ "temperature NUMERIC," 
				+ "savetime TEXT" 
				+ ");";
		database.execSQL(sql);
	}
	
	/** 孕期导航页面数据表 */
	private void createCommonCategoryInfoTable(SQLiteDatabase database) {
		database.execSQL("create table if not exists COMMON_CATEGORY_INFO("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "itemtype TEXT,"
				+ "rowNum TEXT,"
				+ "updatetime TEXT," 
				+ "classname TEXT,"
				+ "createtime TEXT,"
				+ "content TEXT,"
				+ "userid TEXT," 
				+ "isClicked TEXT DEFAULT 0,"
				+ "id TEXT," 
				+ "categoryid TEXT,"
				+ "questypeid TEXT,"
				+ "questionid TEXT," 
				+ "row1 TEXT,"
				+ "row2 TEXT,"
				+ "row3 TEXT," 
				+ "row4 TEXT," 
				+ "row5 TEXT," 
				+ "row6 TEXT)");
	}

	/** 月经周期统计数据 */
	private void createMenstrualCycleStaticTable(SQLiteDatabase database) {
		database.execSQL("create table if not exists MENSTRUAL_CYCLE_STATIC("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "lastCycleTime TEXT," 
				+ "lastCycleNumber TEXT," 
				+ "lastCyclePeroid TEXT,"
				+ "lastCycleEndTime TEXT,"
				+ "createtime TEXT," 
				+ "content TEXT," 
				+ "userid TEXT," 
				+ "isClicked TEXT DEFAULT 0,"
				+ "id TEXT," 
				+ "categoryid TEXT," 
				+ "questypeid TEXT,"
				+ "questionid TEXT," 
				+ "row1 TEXT," 
				+ "row2 TEXT," 
				+ "row3 TEXT," 
				+ "row4 TEXT," 
				+ "row5 TEXT," 
				+ "row6 TEXT)");
	}
	
	// 孕期tips
	private void createPrecnyTipsTable(SQLiteDatabase database) {
		database.execSQL("create table if not exists PRECNY_TIPS("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ "expectations TEXT," 
			+ "points TEXT,"
			+ "reminder TEXT," 
			+ "tips TEXT," 
			+ "imagePath TEXT,"
			+ "week TEXT," 
			+ "userid TEXT," 
			+ "isClicked TEXT DEFAULT 0,"
			+ "id TEXT," 
			+ "categoryid TEXT,"
			+ "questypeid TEXT," 
			+ "questionid TEXT," 
			+ "row1 TEXT,"
			+ "row2 TEXT,"
			+ "row3 TEXT," 
			+ "row4 TEXT," 
			+ "row5 TEXT," 
			+ "row6 TEXT)");
	}
	
	/** 体态管理数据表 */
	private void createBodyInfoTable(SQLiteDatabase database) {
		// The type column separates seeded rows ('0') from other rows when onUpgrade deletes.
		database.execSQL("create table if not exists BODYINFO("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "uid TEXT,"
				+ "type TEXT,"
				+ "height TEXT," 
				+ "bodycare TEXT,"
				+ "standardbody TEXT,"
				+ "chest TEXT,"
				+ "waist TEXT," 
				+ "hip TEXT,"
				+ "ham TEXT,"
				+ "shank TEXT,"
				+ "a TEXT," 
				+ "b TEXT,"
				+ "c TEXT,"
				+ "d TEXT)");
	}
	

	/** 基础体温曲线数据表 */
	private void createTemperatureCurveTable(SQLiteDatabase database) {
		database.execSQL("create table if not exists TEMPERATRUE_CURVE("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "uid TEXT,"
				+ "type TEXT,"
				+ "temperatrue TEXT," 
				+ "periodNum INTEGER, "
				+ "period INTEGER,"
				+ "standardbody TEXT,"
				+ "chest TEXT," 
				+ "waist TEXT,"
				+ "hip TEXT,"
				+ "ham TEXT,"
				+ "shank TEXT)");
	}

	/**
	 * 插入怀孕几率基础数据
	 */
	public void insertPossibilityData(SQLiteDatabase database) {
		// Public and does not clear the table first: onUpgrade deletes the rows before calling it,
		// and any other repeat call appends a second copy. MEMBER__CHILD_POSSIBILITY must already
		// exist.
		Resources res=context.getResources();
		String[] periodIndex = res.getStringArray(R.array.periodIndex);
		String[] fertilityIndex = res.getStringArray(R.array.fertilityIndex);
		String[] periodDayIndex =res.getStringArray(R.array.periodDay);
		// The row count comes from periodDay; periodIndex and fertilityIndex must be at least as
		// long. star is stored as an empty string.
		int index = periodDayIndex.length;
		String sql;
		for (int i = 0; i < index; i++) {
			sql = "insert into MEMBER__CHILD_POSSIBILITY ("
					+ "period,date,possibility,star" + ") values (?,?,?,?)";
			String[] string = { periodIndex[i], periodDayIndex[i],
					fertilityIndex[i], "" };
			database.execSQL(sql, string);
		}
	}

	/**
	 * 创建经期数据表
	 */
	public void createMemberPeriodDataTable(SQLiteDatabase database) {
		// Created with IF NOT EXISTS, so it can be called on every upgrade.
		database
				.execSQL("CREATE TABLE IF NOT EXISTS MEMBER_PERIOD_DATA (_id INTEGER PRIMARY KEY, startperiod DATETIME, periodNum INTEGER, period INTEGER)");
	}

	/**
	 * 检查指定表中某字段是否存在
	 * 
	 * @param db
	 * @param tableName
	 *            表名
	 * @param columnName
	 *            字段名
	 * @return 字段存在时为 true，否则为 false
	 */
	private boolean checkColumnExists(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// LIKE with % on both sides is a substring test on the table's stored CREATE text,
			// case-insensitive for ASCII. It is true when the name appears anywhere in that
			// statement, even inside another column name; for example, "id" matches every table
			// here through _id. SQLite rewrites the stored text on ADD COLUMN, so a column added
			// by ALTER is found on the next check. A missing table matches no row and gives false.
			String sql = "select * from sqlite_master "
					+ "where name = ? and sql like ?";
			cursor = db.rawQuery(sql, new String[] { tableName,
					"%" + columnName + "%" });
			// Any matching sqlite_master row counts as found.
			if (cursor != null && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception ex) {
			// The error is only logged; result stays false, so the caller treats the column as
			// missing.
			Logger2.error("com.obdera.med.safe", "checkColumnExists..."
					+ ex.getMessage());
		} finally {
			// Closes the cursor on both the success and the failure path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
}
