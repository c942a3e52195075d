package com.drararia.analytics.net;

import com.drararia.analytics.utils.LogUtil;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over HttpURLConnection. Failures never throw to the caller; they come back in
 * ResponseObj with code 300.
 */
public class HttpUtils {
    /**
     * Used for both the connect and the read timeout, in milliseconds, so 20000 allows 20 seconds
     * for each.
     */
    private static int timeOut=20000;
    private static String GET_CONTENT_TYPE="application/x-www-form-urlencoded";
    private static  String POST_CONTENT_TYPE="application/x-www-form-urlencoded";
    private static String TAG = "HttpUtils";

    /**
     * Result of one request. code holds the HTTP status, or 300 when no connection could be made
     * or an IOException occurred. result holds the body, or for downloads the target file path.
     */
    public static class ResponseObj{
        public int code;
        public String result;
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

    /**
     * Saves the response body under outPath, using a file name taken from the last path segment of
     * url.
     */
    public  static ResponseObj downFile(String url, String outPath){
        ResponseObj responseObj=new ResponseObj();
        HttpURLConnection conn = (HttpURLConnection) makeConnectio(url, "GET", GET_CONTENT_TYPE);
        if (conn == null) {
            buildError(responseObj,300, "网络错误");
        }else {
            try {
                // getResponseCode sends the request. Any IOException from here on replaces a
                // status already read with 300.
                responseObj.code = conn.getResponseCode();
                File file = new File(outPath, getFileName(url));
                // result is set before the write, so it can hold a path even when code ends up as
                // 300.
                responseObj.result =file.getAbsolutePath();
                IOUtils.write(conn.getInputStream(), new FileOutputStream(file));
            } catch (IOException e) {
                buildError(responseObj,300, "网络错误");
                e.printStackTrace();
            }
        }
        return responseObj;
    }

    /**
     * Posts the whole map as one form field: data=<URL-encoded JSON>.
     */
    public static ResponseObj httpPost(String url, Map<String, Object> parames) {
        ResponseObj responseObj = new ResponseObj();
        HttpURLConnection httpURLConnection = (HttpURLConnection) makeConnectio(url, "POST", POST_CONTENT_TYPE);
        if (httpURLConnection == null) {
            buildError(responseObj,300, "网络错误");
        } else {
            // This must be set before getOutputStream, or writing the body is refused.
            httpURLConnection.setDoOutput(true);
            try {
                // For example, {"uuid":"x"} is sent as data=%7B%22uuid%22%3A%22x%22%7D.
                String reqParam = "data=" + URLEncoder.encode(getJsonObject(parames).toString(), "utf-8");
                LogUtil.logI(TAG,reqParam);
                IOUtils.writeByte(reqParam.getBytes("utf-8"), httpURLConnection.getOutputStream());
                ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
                // The body is written before the status is read, because getResponseCode completes
                // the request.
                responseObj.code = httpURLConnection.getResponseCode();
                // getInputStream throws for 4xx and 5xx statuses, so those end in the catch with
                // code 300.
                InputStream inputStream = httpURLConnection.getInputStream();
                IOUtils.write(inputStream, tmpOut);
                responseObj.result = tmpOut.toString();
            } catch (IOException e) {
                buildError(responseObj,300, "网络错误");
                e.printStackTrace();
            }
            // Logs null when the request failed before a body was read.
            LogUtil.logI(TAG,responseObj.result);
        }
        return responseObj;

    }

    /**
     * Converts nested maps and lists to JSON recursively. Each list element is cast to HashMap, so
     * every element must be one. An entry whose put throws JSONException is logged and left out.
     */
    private static JSONObject getJsonObject(Map<String, Object> parames) {
        JSONObject jsonObject = new JSONObject();
        Set<Map.Entry<String, Object>> entries = parames.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            try {
                if(entry.getValue() instanceof List){
                    List list=(List) entry.getValue();
                    JSONArray jsonArray=new JSONArray();
                    for(Object object:list){
                        jsonArray.put(getJsonObject((HashMap<String, Object>) object));
                    }
                    jsonObject.put(entry.getKey(),jsonArray);
                }else if(entry.getValue() instanceof Map){
                    Map<String, Object> parames2=(Map) entry.getValue();

                   jsonObject.put(entry.getKey(),getJsonObject(parames2));

                }else{
                    // A null value leaves the key out, because put with null removes the key.
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    private static ResponseObj buildError(ResponseObj responseObj,int code,String msg){
        responseObj.code=code;
        responseObj.errorMsg=msg;
        return responseObj;
    }
    /**
     * Returns null when url is malformed or openConnection throws.
     */
    private static URLConnection makeConnectio(String url,String method,String contentType) {
        URLConnection urlc=null;
        URL realUrl;
        try {
            realUrl=new URL(url);
        } catch (MalformedURLException e) {
            realUrl=null;
            e.printStackTrace();
        }
       if(realUrl==null){
           urlc=null;
       }else {
           try{
               urlc = (HttpURLConnection)realUrl.openConnection();
               if(urlc instanceof HttpURLConnection){
                   HttpURLConnection httpct=((HttpURLConnection)urlc);
                   httpct.setRequestMethod(method);
                   httpct.setConnectTimeout(timeOut);
                   httpct.setReadTimeout(timeOut);
                   httpct.setDoInput(true);
                   httpct.setRequestProperty("Connection", "Keep-Alive");
                   httpct.setRequestProperty("Charset", "UTF-8");
                   httpct.setRequestProperty("Content-type", contentType);
               }
           }catch(IOException e){
               e.printStackTrace();
           }
       }
        return urlc;
    }

    //根据url 获取文件名
    private static String getFileName(String url){
        String name="";
        // Takes the text after the last '/', or the whole url when it has none. A url ending in
        // '/' gives an empty name.
        int index=url.lastIndexOf("/");
        if(index<0){
            name=url;
        }else{
            name=url.substring(index+1,url.length());
        }
        // Strips ASCII and full-width punctuation and spaces. '.', '-' and '_' are kept, so
        // "b.apk?v=1" becomes "b.apkv1".
        String  regEx="[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        String nameStr= m.replaceAll("").trim();
        return nameStr;
    }
}
