/*
 * Download callback with empty hooks. Subclasses override only the stages they need, and stages
 * that are not overridden are ignored.
 */
package com.framework.jcodecraeer.okhttpfinal;

public class FileDownloadCallback {
    @SuppressWarnings("unused")
    public  void onStart() {}

    @SuppressWarnings("unused")
    public  void onProgress(int progress, long networkSpeed) {}

    @SuppressWarnings("unused")
    public  void onFailure() {}

    @SuppressWarnings("unused")
    public  void onDone() {}
}
