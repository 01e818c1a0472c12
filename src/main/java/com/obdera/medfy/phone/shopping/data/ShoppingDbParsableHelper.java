/*
 * Adds JSON import entry points to the database helper. Each one forwards a non-empty reply to a
 * ShoppingJsonParser, which writes back through this same helper.
 */
package com.obdera.medfy.phone.shopping.data;

import android.content.Context;
import android.text.TextUtils;

public class ShoppingDbParsableHelper extends ShoppingDbHelper {
    private ShoppingJsonParser jsonParser;

    public ShoppingDbParsableHelper(Context context) {
        super(context);
        jsonParser = new ShoppingJsonParser(this);
    }

    /**
     * 导入目录表
     */
    public void importCatalog(String data) {
        if (jsonParser != null && !TextUtils.isEmpty(data)) {
            jsonParser.importMajors(data);
        }
    }

    /**
     * 导入课程数据
     */
    public void importCourses(String data, int majorId) {
        // majorId is not read here. The reply is imported for whatever majors its entries name.
        if (jsonParser != null && !TextUtils.isEmpty(data)) {
            jsonParser.importCourseList(data);
        }
    }

    public void importUserCourses(String data, int majorId, String uid) {
        if (jsonParser != null && !TextUtils.isEmpty(data)) {
            // Without a uid, only subject and course rows are written. With a uid, the courses
            // that entries mark as paid are also recorded as owned by that uid.
            if (TextUtils.isEmpty(uid)) {
                jsonParser.importCourseList(data);
            } else {
                jsonParser.importUserCourses(data, uid);
            }
        }
    }
}
