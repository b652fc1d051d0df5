/*
 * Package-private enumeration of six HTTP request methods.
 */
package com.framework.jcodecraeer.okhttpfinal;

@SuppressWarnings("unused")
enum Method{
    GET, POST, PUT, DELETE, HEAD, PATCH
}
