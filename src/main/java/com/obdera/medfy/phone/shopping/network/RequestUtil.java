/*
 * Builds every shopping request URL the same way. The courseapi base and a per-endpoint path are
 * read from ConfigManager. Key/value pairs go into a query map that always carries platformSource
 * 1. Each public method only chooses the path key and the parameters. Some methods take the user
 * ID as an argument; others read it from PageExtra at call time.
 */
package com.obdera.medfy.phone.shopping.network;

import android.content.Context;

import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;

import java.util.HashMap;
import java.util.Map;

/**
 * 购物模块的请求地址：courseapi 加上配置中各接口的路径，参数附在查询串中
 */
public class RequestUtil {

    private static String url(String pathKey, String... params) {
        Map<String, String> map = new HashMap<>();
        map.put("platformSource", "1");
        // params alternate key and value: ("uid", "7", "courseIDs", "A,B") adds two entries, and a
        // trailing key with no value is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            // A null value becomes an empty string, so the key still appears; a repeated key keeps
            // its last value.
            map.put(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        ConfigManager config = ConfigManager.getInstance();
        // Base and path are joined with no separator, so any slash between them has to come from
        // the configured values.
        return StringUtils.buildUrl(config.getProperty("courseapi") + config.getProperty(pathKey), map);
    }

    /** 全部专业及其科目 */
    public static String buildMajorListUrl(Context context) {
        return url("SHOP_MAJOR_LIST");
    }

    /** 专业下的科目和课程，有用户时带上其购买标记 */
    public static String buildSyncCartUrl(int majorId, String userId, Context context) {
        // majorId becomes decimal text; a null userId sends an empty uid.
        return url("SHOP_MAJOR_COURSES", "courseEduID", String.valueOf(majorId), "uid", userId);
    }

    /** 教学点列表，requestParam 为设备的请求参数串 */
    public static String getMajorAreaUrl(String requestParam) {
        String base = url("SHOP_MAJOR_AREA");
        // The extra parameter string is appended after "&" as it is, bypassing the map, so it must
        // already be in query form.
        return requestParam == null || requestParam.length() == 0 ? base : base + "&" + requestParam;
    }

    /** 购买前的提示 */
    public static String getCoursePromptUrl(String courseIds, Context context) {
        // uid is read from PageExtra.getUid at call time, not passed in as an argument.
        return url("SHOP_COURSE_PROMPT", "uid", PageExtra.getUid(), "courseIDs", courseIds);
    }

    /** 购物车中课程的当前信息 */
    public static String getCourseListUrl(String ccode, String courseIds, Context context) {
        return url("SHOP_CART_COURSES", "uid", ccode, "courseIDs", courseIds);
    }

    public static String getDeleteUrl(String ccode, String courseIds, Context context) {
        return url("SHOP_CART_DELETE", "uid", ccode, "courseIDs", courseIds);
    }

    public static String getCartSubmitUrl(String ccode, String courseIds, Context context) {
        return url("SHOP_CART_ADD", "uid", ccode, "courseIDs", courseIds);
    }

    public static String getVoucherUrl(Context context, String ccode, String courseIds) {
        return url("SHOP_VOUCHERS", "uid", ccode, "courseIDs", courseIds);
    }

    /** 订单金额（XML） */
    public static String buildOrderDetailUrl(String uid, String voucherJson, String courseIds, Context context) {
        // The voucher JSON is passed as one query value, next to the course IDs.
        return url("SHOP_ORDER_DETAIL", "uid", uid, "voucherList", voucherJson, "courseIDs", courseIds);
    }

    /** 订单与支付网页 */
    public static String getOrderUrl(String voucherJson, String courseIds, Context context) {
        return url("SHOP_ORDER_PAGE", "uid", PageExtra.getUid(), "voucherList", voucherJson, "courseIDs", courseIds);
    }

    /** 支付宝订单签名；type 1 为花呗分期，fqNum 为分期数 */
    public static String buildSignUrl(Context context, int type, String orderMoney, int terminal, String fqNum) {
        // Numbers are converted with String.valueOf; a null fqNum sends an empty value.
        return url("SHOP_ALIPAY_SIGN", "uid", PageExtra.getUid(), "type", String.valueOf(type),
                "orderMoney", orderMoney, "terminal", String.valueOf(terminal), "fqNum", fqNum);
    }

    /** 账户余额支付及其结果 */
    public static String buildPayStatusUrl(String uid, Context context) {
        return url("SHOP_ACCOUNT_PAY", "uid", uid);
    }

    /** 学习卡支付消息 */
    public static String buildPaymentMessageUrl(String eparchyCode, String categroyId, String courseId, Context context) {
        // Key spellings such as categroyId and courseID are part of the request and must stay
        // exactly as written.
        return url("SHOP_CARD_PAY", "uid", PageExtra.getUid(), "eparchyCode", eparchyCode,
                "categroyId", categroyId, "courseID", courseId);
    }

    /** 银联交易号 */
    public static String buildTranNumUrl(String account, String password, String token, Context context) {
        return url("SHOP_UNION_TRAN_NUM", "uid", PageExtra.getUid(), "account", account,
                "password", password, "token", token);
    }

    /** 银联交易的支付结果 */
    public static String buildTranStatusUrl(String account, String externalId, Context context) {
        // This request carries no uid, only the account and the external ID under the key
        // exterNalId.
        return url("SHOP_UNION_PAY_STATUS", "account", account, "exterNalId", externalId);
    }

    /** 花呗分期网页 */
    public static String getFQPayUrl(Context context, String uid, String orderMoney) {
        return url("SHOP_HUABEI_PAGE", "uid", uid, "orderMoney", orderMoney);
    }

    /** 分期乐网页 */
    public static String buildPayUrl(Context context, String uid, String orderMoney) {
        return url("SHOP_FENQILE_PAGE", "uid", uid, "orderMoney", orderMoney);
    }
}
