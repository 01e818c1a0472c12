/*
 * Local query kinds. RequestFactory routes them to a local loader whose parser is looked up by the
 * constant's name; text holds a label.
 */
package com.obdera.medfy.phone.app.request;

import com.obdera.frame.impl.ApiRequest;

/**访问类型**/
public enum QueryType implements ApiRequest{
    Query_Major("查询免费"),
    Query_Exam("我的考试"),
    Query_Center("查询考试中心"),
    Query_Paper("查询试卷列表"),
    Query_UserData("用户资料信息"),
    Query_AreaInfo("地区信息"),
    Query_SubscribeInfo("获取首页科目下内容");

    public String text;

    QueryType(String text) {
        this.text = text;
    }
}
