/*
 * Request callback that sets the inherited type field to String.class.
 */
package com.framework.jcodecraeer.okhttpfinal;

public class StringHttpRequestCallback extends BaseHttpRequestCallback<String>{
    public StringHttpRequestCallback() {
        type = String.class;
    }



}
