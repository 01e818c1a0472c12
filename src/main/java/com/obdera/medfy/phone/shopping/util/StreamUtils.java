/*
 * Wraps a string's bytes in a stream, for passing XML text to a stream parser such as
 * parseOrderXml.
 */
package com.obdera.medfy.phone.shopping.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 转数据流类 *
 */
public class StreamUtils {
    /**
     * 将字符串转为字节流
     */
    public static InputStream toInputStream(String xmlData) {
        // Null, empty or whitespace-only text gives null instead of a stream.
        if (xmlData != null && !xmlData.trim().equals("")) {
            try {
                // getBytes encodes with the platform's default charset.
                return new ByteArrayInputStream(xmlData.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
