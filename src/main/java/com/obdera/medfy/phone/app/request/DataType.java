/*
 * Request kinds handled by LoadConfigManager, each tagged with a Chinese label.
 */
package com.obdera.medfy.phone.app.request;

import com.obdera.frame.impl.ApiRequest;
import com.obdera.frame.request.RequestData;

/**网络请求类型，地址和参数由LoadConfigManager构建**/
public enum DataType implements ApiRequest {
    REQUEST_KEY("获取私钥"),
    Subject("获取科目列表"),
    Get_AreaInfo("地区信息"),
    USER_LOGIN_TIMES("用户登录次数"),
    Banner("轮播图"),
    My_Exam("我的考试"),
    Get_CwareProgress("课件学习进度"),
    User_Account("账户信息页面"),
    User_Load("上传头像地址"),
    UserData("用户资料信息"),
    Modify_UserData("修改用户资料"),
    User_Study_State("用户学习状态"),
    USER_OUT_LOGIN("退出登录"),
    PaperSubmitCnt("试卷提交次数");

    /**
     * Label taken from the constructor. As enum fields, this and requestData exist once per
     * constant and are shared by every request of that type.
     */
    public String text;

    /**
     * Set by the caller just before the request is built; LoadConfigManager reads it.
     */
    public RequestData requestData;

    DataType(String text) {
        this.text = text;
    }
}
