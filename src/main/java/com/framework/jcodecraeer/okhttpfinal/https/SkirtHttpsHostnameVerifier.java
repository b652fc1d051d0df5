package com.framework.jcodecraeer.okhttpfinal.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SkirtHttpsHostnameVerifier implements HostnameVerifier {

    /**
     * <p/>
     * 配置了此HostnameVerifier后，
     * hostname的合法性由平台默认的HostnameVerifier检查。
     *
     * @return verify result of the platform default HostnameVerifier
     */
    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        // Defers entirely to the platform default verifier, so hostnames pass or fail exactly as
        // they would for HttpsURLConnection.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
