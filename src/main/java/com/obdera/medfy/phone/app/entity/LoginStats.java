/*
 * Serializable holder for login statistics sent as strings. toString turns rank, consecutive days
 * and yearly count into a two-line message for the user.
 */
package com.obdera.medfy.phone.app.entity;

import java.io.Serializable;

public class LoginStats implements Serializable {
    /**
     * Every field starts as "", so toString prints empty gaps rather than "null" unless a setter
     * passes null.
     */
    private String consecutiveDays = "";//连续登录的天数
    private String yearLoginCount = "";//年登录的次数
    private String rank = "";//今天登录网校的名次
    private String schoolName = "";
    private String userAlias = "";
    private String remark = "";

    public void setConsecutiveDays(String consecutiveDays) {
        this.consecutiveDays = consecutiveDays;
    }

    public void setYearLoginCount(String yearLoginCount) {
        this.yearLoginCount = yearLoginCount;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Only rank, consecutiveDays and yearLoginCount appear. With rank "12", days "3" and count
     * "40", the first line reads "...第12位学员" and the second reads "...第3天，本年度累计登录40次".
     */
    public String toString() {
        return "今天您是登录网校的第" + rank + "位学员\n今天是您连续登录的第" + consecutiveDays + "天，本年度累计登录" + yearLoginCount + "次";
    }
}
