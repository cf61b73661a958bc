/*
 * Reads the installed app's version name through PackageManager. A failed lookup, such as
 * NameNotFoundException, reaches the caller through the declared Exception.
 */
package com.misarel.fqb.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GetInfo {
    //获取当前应用的版本名
    public String getVersionName(Context context) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        return packInfo.versionName;
    }
}
