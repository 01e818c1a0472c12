package com.obdera.frame.parser;

import android.content.Context;

import com.obdera.frame.request.RequestData;

/**
 * 解析接口,所有的具体的解析实现都必须实现这个接口.
 * <p/>
 * 注意:
 * 还应该实现getType(获得解析器对应的类型标示)接口,并注册到RawParserFactory中.
 *
 * @param <D> 解析结果类型
 */
public interface RawParser<D> {

    /**
     * 解析原始数据,将原始数据转化.
     *
     *
     * @param context
     *            上下文环境
     * @param requestData
     *            HTTP请求对象
     * @param raw
     *            HTTP原始数据
     * @return 解析后的数据.
     */
    D parse(Context context, RequestData requestData, String raw);

    /**
     * 获得解析器对应的请求数据类型
     *
     * @return 请求数据类型
     */
    String getType();

}
