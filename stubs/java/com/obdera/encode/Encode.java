package com.obdera.encode;

import java.io.File;

/**
 * Plain stand-in for the maker's native file encoder and local play proxy, which is not served.
 * Its encoding here is the identity: a file is never changed, so every readable file counts as
 * not encoded (0), and encoding or decoding one succeeds (0) with nothing to do. The proxy
 * serves nothing; it only keeps the started/stopped state that isRun reports.
 */
public class Encode {

    private static volatile boolean proxyRunning;

    /**
     * @return 0 not encoded, -1 no such file
     */
    public static int isEncode(String path) {
        return readable(path) ? 0 : -1;
    }

    /**
     * @return 0 done, -1 no such file
     */
    public static int Encodefile4self(String path, String key) {
        return isEncode(path);
    }

    /**
     * @return 0 done, -1 no such file
     */
    public static int reEncodefile4self(String path, String key) {
        return isEncode(path);
    }

    /**
     * @return 0 done, -1 no such file
     */
    public static int Decodefile(String path, String key) {
        return isEncode(path);
    }

    public static void startHProxyOnLine(String address) {
        proxyRunning = true;
    }

    public static void startHProxyOnLocal(String address) {
        proxyRunning = true;
    }

    public static void stopHProxy() {
        proxyRunning = false;
    }

    /**
     * @return 1 while the proxy is started, else 0
     */
    public static int isRun() {
        return proxyRunning ? 1 : 0;
    }

    private static boolean readable(String path) {
        return path != null && new File(path).isFile();
    }
}
