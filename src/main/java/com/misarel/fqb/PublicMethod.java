/*
 * Static helpers shared by the activities: a short toast, an info-level log line under one fixed
 * tag, and copying plain text to the system clipboard.
 */
package com.misarel.fqb;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class PublicMethod {
    public static void mToast(Context context, String s){
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    public static void mLog(String s){
        Log.i("警告------------------>", s);
    }


    public static void myCopy(Context context, String txt) {
        // The context is used only to reach the clipboard system service, so callers pass their
        // application context.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setText(txt);
    }
}
