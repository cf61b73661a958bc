/*
 * Runs HTTP GET and POST requests and image downloads, each on a new background thread, and
 * reports the outcome through MyHttpListenner.getReturn. sendGet and sendPost put a base host from
 * MyKeyValue in front of the path, while allGet, allPost and getBitMap take a full URL. Every call
 * writes its path into the static path field and overwrites getThread or postThread with the new
 * thread, so these hold only the latest request. The listener runs on that background thread, not
 * the caller's, so callers must switch to the main thread before touching views.
 */
package com.misarel.fqb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class MyHttpRequest {
    private Thread getThread;
    private Thread postThread;
    /**
     * Static, so a call on any instance replaces the value seen through every other instance.
     */
    static public String path;

    public void sendGet(String apath, MyHttpListenner myHttpListenner) {
        path = apath;
        getThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses staticHost, while sendPost uses apiHost; apath is appended directly, so it
                // must start with whatever separator the URL needs.
                String newpath = MyKeyValue.staticHost+apath;
                URL url = null;
                try {
                    url = new URL(newpath);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HttpURLConnection urlConn = null;
                try {
                    // A malformed URL only logs above and leaves url null, so this call throws and
                    // the outer catch reports failure.
                    urlConn = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set, at 5000 milliseconds; reads use the
                    // connection's default.
                    urlConn.setConnectTimeout(5000);
                    urlConn.connect();
                    // Any status other than 200, including other 2xx codes, is reported as failure
                    // with an empty result.
                    if (urlConn.getResponseCode() == 200) {
                        String result = isToString(urlConn.getInputStream());
                        // isToString ends every line with a newline; removing all CR and LF joins
                        // the lines, so a body of a CRLF b arrives as "ab".
                        result = result.replaceAll("\\r|\\n", "");
                        myHttpListenner.getReturn(true, result, null);
                    } else {
                        myHttpListenner.getReturn(false, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myHttpListenner.getReturn(false, "", null);
                }
                // The connection is released after the callback returns, on both the success and
                // the failure path.
                if (urlConn != null) urlConn.disconnect();
            }
        });
        // start returns at once and the callback fires later, so sendGet returns before any result
        // exists.
        getThread.start();
    }

    /**
     * The body is written exactly as given in str, with no encoding or content-type header added,
     * so the caller must format it the way the server expects.
     */
    public void sendPost(String apath, final String str, MyHttpListenner myHttpListenner) {
        path = apath;
        postThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PrintWriter out = null;
                BufferedReader in = null;
                String result = "";
                try {
                    URL realUrl = new URL(MyKeyValue.apiHost + apath);
                    // 打开和URL之间的连接
                    URLConnection conn = realUrl.openConnection();
                    // 设置通用的请求属性
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    // 发送POST请求必须设置如下两行
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // 获取URLConnection对象对应的输出流
                    out = new PrintWriter(conn.getOutputStream());
                    // 发送请求参数

                    out.print(str);
                    // flush输出流的缓冲
                    out.flush();
                    in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line;
                    // Lines are appended without separators, so the response arrives with its line
                    // breaks removed, as the GET methods also produce.
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                    myHttpListenner.getReturn(true, result, null);
                } catch (Exception e) {
                    // An HTTP error status makes getInputStream throw, so such a response lands
                    // here and is reported as failure with an empty string.
                    myHttpListenner.getReturn(false, "", null);
                }
                //使用finally块来关闭输出流、输入流
                finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        postThread.start();
    }

    /**
     * Reads the whole stream as text in the platform's default charset, ending each line with a
     * newline, and closes the stream even if reading fails; a read error returns whatever was read
     * before it.
     */
    private static String isToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return sb.toString();
    }

    /**
     * Unlike sendGet, apath is a complete URL, and the request carries fixed X-Requested-With and
     * Referer headers; success and failure are handled the same way.
     */
    public void allGet(String apath, MyHttpListenner myHttpListenner) {
        path = apath;
        getThread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    url = new URL(apath);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HttpURLConnection urlConn = null;
                try {
                    urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setConnectTimeout(5000);
                    urlConn.setRequestMethod("GET");
                    urlConn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                    urlConn.setRequestProperty("Referer","http://yqt.so/");
                    urlConn.connect();
                    if (urlConn.getResponseCode() == 200) {
                        String result = isToString(urlConn.getInputStream());
                        result = result.replaceAll("\\r|\\n", "");
                        myHttpListenner.getReturn(true, result, null);
                    } else {
                        myHttpListenner.getReturn(false, "", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    myHttpListenner.getReturn(false, "", null);
                }
                if (urlConn != null) urlConn.disconnect();
            }
        });
        getThread.start();
    }

    public void allPost(String path,final String str,MyHttpListenner myHttpListenner){
        // The parameter named path hides the static field, so the field is reached through the
        // class name; the URL below is built from the parameter.
        MyHttpRequest.path = path;
        postThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PrintWriter out = null;
                BufferedReader in = null;
                String result = "";
                try {
                    URL realUrl = new URL(path);
                    // 打开和URL之间的连接
                    URLConnection conn = realUrl.openConnection();
                    // 设置通用的请求属性
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    // 发送POST请求必须设置如下两行
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // 获取URLConnection对象对应的输出流
                    out = new PrintWriter(conn.getOutputStream());
                    // 发送请求参数

                    out.print(str);
                    // flush输出流的缓冲
                    out.flush();
                    in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                    myHttpListenner.getReturn(true, result, null);
                } catch (Exception e) {
                    myHttpListenner.getReturn(false, "", null);
                }
                //使用finally块来关闭输出流、输入流
                finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        postThread.start();
    }
    /**
     * Downloads and decodes an image; the result string passed to the listener is always null, and
     * no status code is checked and no timeout is set.
     */
    public void getBitMap(String apath, MyHttpListenner myHttpListenner){
        path = apath;
        getThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL imgUrl = new URL(apath);
                    HttpURLConnection conn= (HttpURLConnection)imgUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is=conn.getInputStream();
                    // decodeStream returns null for data it cannot decode, and the listener still
                    // gets true with a null bitmap in that case.
                    Bitmap bitmap= BitmapFactory.decodeStream(is);
                    is.close();
                    myHttpListenner.getReturn(true, null, bitmap);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    myHttpListenner.getReturn(false, null, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    myHttpListenner.getReturn(false, null, null);
                }
            }
        });
        getThread.start();
    }
}
