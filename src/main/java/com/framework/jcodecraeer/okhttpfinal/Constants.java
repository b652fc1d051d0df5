/*
 * Package-private HTTP settings: a mutable debug switch and a connection timeout value.
 */
package com.framework.jcodecraeer.okhttpfinal;

class Constants {
    static boolean DEBUG = false;

    //连接超时时间
    public static final int REQ_TIMEOUT = 10000;
}
