/*
 * Lets an owner supply a key string that identifies its HTTP tasks.
 */
package com.framework.jcodecraeer.okhttpfinal;

/**
 * 绑定context的声明周期
 */
public interface HttpCycleContext{
    String getHttpTaskKey();
}
