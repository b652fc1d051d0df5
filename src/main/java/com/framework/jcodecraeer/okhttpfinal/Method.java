package com.framework.jcodecraeer.okhttpfinal;

@SuppressWarnings("unused")
enum Method{
    /**
     * HTTP verbs used by the request layer. The enum is visible only inside this package.
     */
    GET, POST, PUT, DELETE, HEAD, PATCH
}
