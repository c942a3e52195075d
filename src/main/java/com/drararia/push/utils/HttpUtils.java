/*
 * Static helpers for blocking HTTP calls over HttpURLConnection: downloading a URL into a
 * directory and posting a map as form data. Both build the connection through makeConnectio with
 * the shared timeout, then fill a ResponseObj. Neither method throws: a missing connection or an
 * IOException is reported as code 300 with an error message. Because the calls block, Android
 * requires them to run off the main thread.
 */
package com.drararia.push.utils;

import com.alibaba.fastjson.JSON;
import com.drararia.analytics.net.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Pattern;

public class HttpUtils {
    /**
     * 20,000 ms, used for both the connect timeout and the read timeout.
     */
    private static int timeOut = 20 * 1000;
    private static String GET_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static String POST_CONTENT_TYPE = "application/x-www-form-urlencoded";


    /**
     * 下载文件
     */
    public static ResponseObj downFile(String url, String outPath) {
        ResponseObj responseObj = new ResponseObj();
        HttpURLConnection connection = (HttpURLConnection) makeConnectio(url, "GET", GET_CONTENT_TYPE);
        // The connection is null when the URL is malformed or cannot be opened.
        if (connection == null) {
            buildError(responseObj, 300, "网络错误");
        } else {
            try {
                // Reading the code sends the request. A status of 400 or above makes
                // getInputStream throw, so the code is then overwritten with 300.
                responseObj.code = connection.getResponseCode();
                File outFile = new File(outPath, getFileName(url));
                // The path is set before the download, so it stays present even when writing
                // fails.
                responseObj.result = outFile.getAbsolutePath();
                InputStream stream = connection.getInputStream();

                FileOutputStream fso = new FileOutputStream(outFile);

                IOUtils.write(stream, fso);
            } catch (IOException e) {
                buildError(responseObj, 300, "网络错误");
                e.printStackTrace();
            }

        }
        return responseObj;
    }

    public static ResponseObj httpPost(String url, Map<String, Object> parames) {
        ResponseObj responseObj = new ResponseObj();


        HttpURLConnection connection = (HttpURLConnection) makeConnectio(url, "POST", POST_CONTENT_TYPE);
        if (connection == null) {
            buildError(responseObj, 300, "网络错误");
        } else {
            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // The body is one field holding the URL-encoded JSON of the map, e.g. {"a":1}
                // becomes data=%7B%22a%22%3A1%7D. It must be written before getResponseCode, which
                // sends the request.
                IOUtils.writeByte(("data=" + URLEncoder.encode(JSON.toJSONString(parames), "utf-8")).getBytes("utf-8"), connection.getOutputStream());
                responseObj.code = connection.getResponseCode();
                IOUtils.write(connection.getInputStream(), outStream);
                responseObj.result = outStream.toString("utf-8");
            } catch (IOException e) {
                buildError(responseObj, 300, "网络错误");
                e.printStackTrace();
            }

        }

        return responseObj;
    }


    /**
     * Returns the same object it was given.
     */
    private static ResponseObj buildError(ResponseObj response, int errorCode, String msg) {
        response.code = errorCode;
        response.errorMsg = msg;
        return response;
    }

    /**
     * Only configures the connection without opening it, and returns null when the URL does not
     * parse or openConnection throws.
     */
    private static URLConnection makeConnectio(String url, String method,
                                               String mime) {
        URL urlBase = null;
        try {
            urlBase = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection connection = null;

        if (urlBase == null)
            return connection;


        try {
            connection = (HttpURLConnection) urlBase.openConnection();

            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            // 是否允许输入输出
            connection.setDoOutput("POST".equals(method));
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // 设置request格式
            connection.setRequestProperty("Content-type", mime);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * code holds either the HTTP status or 300 for a local failure. result holds the body or the
     * file path.
     */
    public static class ResponseObj {
        public String result;
        public int code;
        public String errorMsg;

        @Override
        public String toString() {
            return "ResponseObj{" +
                    "code=" + code +
                    ", result='" + result + '\'' +
                    ", errorMsg='" + errorMsg + '\'' +
                    '}';
        }
    }


    private static String getFileName(String path) {
        // The text after the last slash is kept, including any query, so "x.zip?v=2" becomes
        // "x.zipv2" once '?' and '=' are stripped.
        int separatorIndex = path.lastIndexOf("/");
        String s = (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
        Pattern p = Pattern.compile(regEx);
        // Each character in the class is removed, including spaces, brackets and their full-width
        // forms.
        return p.matcher(s).replaceAll("").trim();
    }

}
