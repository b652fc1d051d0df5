package com.framework.jcodecraeer.okhttpfinal;

class Constants {
    /**
     * Not final, so code in this package can switch it at run time.
     */
    static boolean DEBUG = false;

    //连接超时时间
    public static final int REQ_TIMEOUT = 10000;
}
