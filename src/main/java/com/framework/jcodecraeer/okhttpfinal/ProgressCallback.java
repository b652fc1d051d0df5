/*
 * Receives download progress, network speed and a done flag.
 */
package com.framework.jcodecraeer.okhttpfinal;

public interface ProgressCallback {
    //下载进度
    void updateProgress(int progress, long networkSpeed, boolean done);
}
