/*
 * Wraps HttpURLConnection for the app: one private request method does every GET and POST, and the
 * four package methods only choose whether a form is sent and whether the campus session cookie is
 * used. With the edu flag it sends the ASP.NET_SessionId kept in MainActivity and stores any new
 * one the server sets, so the log-in call has to run before getHttpHtml pages that need the
 * session. A final status other than 200, or any I/O failure, comes back as "" instead of an
 * exception.
 */
package com.example.ysu.nyhome;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 网络工具类：判断联网，GET/POST 请求服务器，登录教务系统并保存其会话 Cookie。
 * 请求失败时返回 ""，调用者据此判断出错。
 */
public class PublicClass {

    Context context;

    PublicClass(Context context){
        this.context = context;
    }

    //判断当前是否联网
    boolean isNetworkConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    //GET 获取网页
    String getHtmlResources(String url){
        return request(url, null, false);
    }

    //POST 表单，返回网页
    String postData(String url, List<NameValuePair> params){
        return request(url, params, false);
    }

    //登录教务系统，保存会话 Cookie 和返回的网页
    void postDateToLoginEdu(String url, List<NameValuePair> params){
        // The page goes into MainActivity.resultDate instead of being returned; "" there means the
        // log-in request failed.
        MainActivity.resultDate = request(url, params, true);
    }

    //带着教务系统的会话 Cookie GET 网页
    String getHttpHtml(String url){
        return request(url, null, true);
    }

    /**
     * Sends params as a POST body when they are non-null, otherwise does a GET; edu adds and
     * refreshes the session cookie; returns the body as UTF-8 text or "".
     */
    private String request(String url, List<NameValuePair> params, boolean edu){
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            // Both timeouts are 10 seconds, so a stalled server makes the call return "" after
            // about 10 s instead of blocking without end.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The cookie is only sent once a session id has been captured, so the first edu
            // request goes without it.
            if (edu && MainActivity.ASPNET_SessionId != null)
                connection.setRequestProperty("Cookie", "ASP.NET_SessionId=" + MainActivity.ASPNET_SessionId);
            if (params != null){
                StringBuilder form = new StringBuilder();
                for (NameValuePair pair : params){
                    // Example: pairs (user, "a b") and (pass, "x&y") become user=a+b&pass=x%26y,
                    // since URLEncoder turns spaces into + and escapes &.
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
                // Output mode and method must be set before getOutputStream, which starts the
                // request.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // The cookie is not updated and no body is read for any status other than 200.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            if (edu){
                //头部名称不区分大小写
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()){
                    if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) continue;
                    for (String cookie : header.getValue()){
                        if (cookie.startsWith("ASP.NET_SessionId="))
                            MainActivity.ASPNET_SessionId = cookie.substring(18).split(";")[0];
                    }
                }
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                body.write(buffer, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            // Runs on every path, including the early "" returns.
            if (connection != null) connection.disconnect();
        }
    }
}
