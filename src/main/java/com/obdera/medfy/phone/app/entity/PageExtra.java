/*
 * Process-wide store for session and user-selection values, held in static fields so every caller
 * sees one copy. Many setters write both the static field and a MedfyPreferences key. The matching
 * getters read the preference and pass the field as the default, so a stored value outlives the
 * process while the field covers a missing key. Some values, such as the token, login name, grade
 * and ID card, live only in the static fields. As a Parcelable, an instance carries uid, sid, real
 * name, nickname, ID card and the login flag. Unparcelling it writes them back into the statics.
 */
package com.obdera.medfy.phone.app.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.text.TextUtils;

import com.obdera.analysis.util.ResponseUtil;
import com.obdera.cdel.datamanager.store.AnalysisSettings;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

/**
 * 说明：临时存储数据
 */

@SuppressWarnings("deprecation")
public class PageExtra implements Parcelable {



    /**
     * These statics are shared by every instance and caller. For the persisted values they serve
     * only as the fallback passed to the preference read.
     */
    private static String uid = "";
    private static String loginName = "";
    private static String sessionToken = "";
    private static String sid = "";
    private static String nickname = "";
    private static String realName = "";
    private static String idCard = "";
    private static String avatarUrl = "";
    private static String subjectId = "";
    private static String subjectName = "";
    private static String bid = "";
    private static String tid = "";
    private static String mid = "";
    private static String majorName = "";
    private static boolean login = false;
    private static boolean buy = false;
    private static String reserved = "";
    private static boolean specialSubject = false;
    private static String schoolId = "";
    private static String phone = "";
    private static String email = "";
    private static String sign = "";
    private static String fullName = "";
    /**
     * Defaults to 0 and is kept only in memory, since setGrade writes no preference.
     */
    private static int grade;

    /**
     * Reads the layout written by writeToParcel: five strings in the order uid, sid, realName,
     * nickname, idCard, then one boolean. That is why index 2 goes to realName and index 3 to
     * nickname. Because the targets are static, unparcelling overwrites the current process
     * values.
     */
    public PageExtra(Parcel in) {
        // The array must have exactly the five slots written, because readStringArray fills a
        // caller-sized array of matching length.
        String[] strings = new String[5];
        in.readStringArray(strings);
        uid = strings[0];
        sid = strings[1];
        nickname = strings[3];
        realName = strings[2];
        idCard = strings[4];
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        login = booleans[0];
    }

    /**
     * The session token is memory-only, so it is gone after the process ends and has no preference
     * fallback.
     */
    public static String getToken() {
        return sessionToken;
    }

    public static void setToken(String sessionToken) {
        PageExtra.sessionToken = sessionToken;
    }

    public static String getPhone(String userName) {
        // The key is prefixed with the user name, so user name "u1" reads "u1extra-phone". When
        // the key is absent, the phone last set in this process is returned.
        return MedfyPreferences.getInstance().getString(userName + "extra-phone", phone);
    }

    public static String getLoginName() {
        return loginName;
    }

    public static void setLoginName(String loginName) {
        PageExtra.loginName = loginName;
    }

    public static int getGrade() {
        return grade;
    }

    public static void setGrade(int grade) {
        PageExtra.grade = grade;
    }

    public static void setPhone(String userName, String phone) {
        // The field is shared by all users while the key is per user. That means getPhone's
        // fallback is the last phone set for any user.
        PageExtra.phone = phone;
        MedfyPreferences.getInstance().setString(userName + "extra-phone", phone);
    }

    public static String getEmail(String userName) {
        return MedfyPreferences.getInstance().getString(userName + "extra-email", email);

    }

    public static void setEmail(String userName, String email) {
        PageExtra.email = email;
        MedfyPreferences.getInstance().setString(userName + "extra-email", email);
    }

    public static boolean isSpecialSubject() {

        // Read-only here: the stored flag, falling back to the in-memory value, which starts
        // false.
        return MedfyPreferences.getInstance().getBoolean("extra-special-subject", specialSubject);
    }

    /**
     * Like isSpecialSubject, read only: the stored flag, or false when it was never stored.
     */
    public static boolean isVideoOnly() {
        return MedfyPreferences.getInstance().getBoolean("extra-video-only", false);
    }

    public static void setSubjectSelected(boolean selected) {
        // Written to preferences only; this class reads the key nowhere.
        MedfyPreferences.getInstance().setBoolean("extra-subject-selected", selected);
    }

    public static String getSchoolId() {
        return MedfyPreferences.getInstance().getString("extra-school-id", schoolId);
    }

    public static void setSchoolId(String schoolId) {
        PageExtra.schoolId = schoolId;
        MedfyPreferences.getInstance().setString("extra-school-id", schoolId);
    }

    public static String getUid() {
        return MedfyPreferences.getInstance().getString("extra-uid", uid);
    }

    public static void setUid(String uid) {
        // The analysis settings get the new uid first, then the field and the preference, so
        // analytics and this store hold the same id.
        AnalysisSettings.getInstance().setUid(uid);
        PageExtra.uid = uid;
        MedfyPreferences.getInstance().setString("extra-uid", uid);
    }

    public static String getSid() {
        return MedfyPreferences.getInstance().getString("extra-sid", sid);
    }

    public static void setSid(String sid) {
        PageExtra.sid = sid;
        MedfyPreferences.getInstance().setString("extra-sid", sid);
    }

    public static String getSubjectId() {
        return MedfyPreferences.getInstance().getString("extra-subject_id", subjectId);
    }

    public static void setSubjectId(String subjectId) {
        PageExtra.subjectId = subjectId;
        MedfyPreferences.getInstance().setString("extra-subject_id", subjectId);
    }

    public static String getSubjectName() {
        return MedfyPreferences.getInstance().getString("extra-subject-name", subjectName);
    }

    public static void setSubjectName(String subjectName) {
        PageExtra.subjectName = subjectName;
        MedfyPreferences.getInstance().setString("extra-subject-name", subjectName);
    }

    public static void setBid(String bid) {
        PageExtra.bid = bid;
        MedfyPreferences.getInstance().setString("extra-bid", bid);
    }

    public static boolean isLogin() {
        // With no stored key, this falls back to the field, which is false in a fresh process.
        return MedfyPreferences.getInstance().getBoolean("extra-login", login);
    }

    public static void setLogin(boolean login) {

        PageExtra.login = login;
        // The logout flag is stored as the inverse, so login true records logout false and the
        // reverse.
        MedfyPreferences.getInstance().setLogout(!login);
        MedfyPreferences.getInstance().setBoolean("extra-login", login);
    }

    public static boolean isBuy() {
        return MedfyPreferences.getInstance().getBoolean("extra-buy", buy);
    }

    public static void setBuy(boolean buy) {
        PageExtra.buy = buy;
        MedfyPreferences.getInstance().setBoolean("extra-buy", buy);
    }

    /**
     * Stores the value as the preferences name, which getDeviceToken then returns, so the two work
     * as a pair.
     */
    public static void setKey(String key) {
        MedfyPreferences.getInstance().setName(key);
    }

    public static String getDeviceToken() {
        return MedfyPreferences.getInstance().getName();
    }

    public static void setTid(String tid) {
        PageExtra.tid = tid;
        MedfyPreferences.getInstance().setString("extra-tid", tid);
    }

    public static String getMid() {
        // A null or empty result, including the case where neither the key nor the field is set
        // since mid starts as "", becomes "-1". Callers therefore always get a non-empty id.
        String string = MedfyPreferences.getInstance().getString("extra-mid", mid);
        if (TextUtils.isEmpty(string)) {
            string = "-1";
        }
        return string;
    }

    public static void setMid(String mid) {
        PageExtra.mid = mid;
        MedfyPreferences.getInstance().setString("extra-mid", mid);
    }


    public static void setMajorName(String majorName) {
        PageExtra.majorName = majorName;
        MedfyPreferences.getInstance().setString("extra-najor-name", majorName);
    }


    public static void setSign(String sign) {
        PageExtra.sign = sign;
        MedfyPreferences.getInstance().setString("sign", sign);
    }

    public static void setFullName(String fullName) {
        PageExtra.fullName = fullName;
        MedfyPreferences.getInstance().setString("fullname", fullName);
    }

    public static void setRemoteKey(String key) {
        // Stored through setSsUserName rather than under a string key of this class.
        MedfyPreferences.getInstance().setSsUserName(key);

    }



    /**
     * Memory-only, because setIdCard writes no preference. It is empty after a restart until set
     * again or read from a parcel.
     */
    public static String getIdCard() {
        return idCard;
    }

    public static void setIdCard(String idCard) {
        // Input that fails ResponseUtil.isNotEmpty leaves the previous value in place. Longer
        // input is cut to 18 characters, so a 20-character string keeps its first 18.
        if (ResponseUtil.isNotEmpty(idCard)) {
            if (idCard.length() > 18) {
                idCard = idCard.substring(0, 18);
            }
            PageExtra.idCard = idCard;
        }
    }

    /**
     * Seconds a free course plays before it is held: five minutes unless a limit is stored.
     */
    public static int getTrialLimit() {
        // A stored value that is not a plain integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(MedfyPreferences.getInstance().getString("extra-trial-limit", "300"));
    }

    /** The class year picked for the course list; "" for all years. */
    public static String getYear() {
        return MedfyPreferences.getInstance().getString("extra-year", "");
    }

    /** Whether a course's coursewares are listed as one group instead of one per year. */
    public static boolean isSingleGroup() {
        return MedfyPreferences.getInstance().getBoolean("extra-single-group", false);
    }

    /** Clears the class-selection state (year and grouping) before a class list opens. */
    public static void reset() {
        MedfyPreferences.getInstance().setString("extra-year", "");
        MedfyPreferences.getInstance().setBoolean("extra-single-group", false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the layout the constructor reads. The values come from the static
        // fields, not from preferences, so a value held only in preferences is not sent.
        dest.writeStringArray(new String[]{uid, sid, realName, nickname, idCard});
        dest.writeBooleanArray(new boolean[]{login});
    }

    /**
     * Only strings and booleans are read, so the loader passed to createFromParcel is not needed.
     */
    public static final Creator<PageExtra> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<PageExtra>() {
        @Override
        public PageExtra createFromParcel(Parcel source, ClassLoader loader) {
            return new PageExtra(source);
        }

        @Override
        public PageExtra[] newArray(int size) {
            return new PageExtra[size];
        }
    });
}
