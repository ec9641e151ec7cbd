/*
 * Merges the caller's params with device and app values, opens an HttpURLConnection to the server
 * base address plus the action path, writes the body and reads the whole answer as UTF-8 text.
 * Both public methods share withCommonParams and readAnswer and differ only in how the body is
 * encoded. Each call blocks until the answer is read, and Android does not allow network calls on
 * the main thread.
 */
package com.renrilia.android.tvfood.util;

import android.os.Build;

import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POSTs to the app's server (form or multipart) and returns the answer's text. Every request also
 * carries the common values of Constants. A network failure is thrown to the caller.
 */
public class HttpConnection {

    /**
     * Separates the multipart parts; it must not occur in any value or file content, or the body
     * splits there.
     */
    private static final String BOUNDARY = "----tvfoodBoundary7MA4YWxkTrZu0gW";

    // 서버 주소: 이 기기의 서버 (시스템 속성 tvfood.server)
    private static String getServerUrl() {
        // Read on every call, so setting tvfood.server before a request redirects it; the action
        // is appended directly, so the base must end with a slash.
        return System.getProperty("tvfood.server", "http://localhost:8818/");
    }

    private static Map<String, String> withCommonParams(Map<String, String> params) {
        // A copy, so the caller's map is left unchanged; common values overwrite caller keys of
        // the same name.
        Map<String, String> all = new HashMap<String, String>(params);
        all.put(Constants.PARAM_EQUIPMENT_TYPE, AppPreferences.getEquipType());
        all.put(Constants.PARAM_EQUIPMENT_NO, AppPreferences.getEquipNo());
        all.put(Constants.PARAM_EQUIPMENT_MODEL, Build.MODEL);
        all.put(Constants.PARAM_OS_V, Build.VERSION.RELEASE);
        all.put(Constants.PARAM_CUSTOMER_NO, AppPreferences.getCustomerNumber());
        all.put(Constants.PARAM_MARKET_TYPE, Utils.isOneStroe ? "2" : "1"); // 1: Play 스토어, 2: 원스토어
        all.put(Constants.PARAM_APP_VERSION, AppPreferences.getVersion());
        all.put(Constants.PARAM_BIZ_ID, Constants.BIZ_ID);
        return all;
    }

    public static String getPostStream(Map<String, String> params, String action) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : withCommonParams(params).entrySet()) {
            // Pairs are joined with '&'; URLEncoder turns a space into '+', so {q: "a b"} is sent
            // as q=a+b, and a null value is sent as empty.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl() + action).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Both getOutputStream calls return the same stream, which is closed here so the body is
        // complete before the answer is read.
        conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
        conn.getOutputStream().close();
        return readAnswer(conn);
    }

    /**
     * files and fileKeys pair by index: each file is sent as a part named by its key.
     */
    public static String getMultiPartPostStream(String action, List<File> files, List<String> fileKeys, Map<String, String> params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl() + action).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

        // The text fields go first, then the files; each part opens with two dashes, the boundary
        // and CRLF.
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, String> entry : withCommonParams(params).entrySet()) {
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
        }
        // fileKeys must hold at least as many entries as files, since each file is named by the
        // key at its index.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + fileKeys.get(i) + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            // The CRLF ends the file's bytes before the next boundary line.
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter carries two trailing dashes, which end the multipart body.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        return readAnswer(conn);
    }

    /**
     * getInputStream throws for HTTP error statuses, so such answers reach the caller as
     * exceptions. All bytes are collected before decoding, so a multi-byte UTF-8 character split
     * between two reads stays intact.
     */
    private static String readAnswer(HttpURLConnection conn) throws Exception {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) answer.write(buf, 0, n);
        in.close();
        conn.disconnect();
        return answer.toString("UTF-8");
    }
}
