/*
 * Reads one application meta-data entry from the package manager and returns it as text. It falls
 * back to "n/a" when the key is absent or the lookup fails, and non-string values such as integers
 * come back through toString.
 */
package com.lantalix.zm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CommonUtils  {

    // 从AndroidManifest.xml的meta-data中读取指定键的值
    public static String getValueFromManifest(String key, Context context) {
        String resultData = "n/a";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // With no meta-data block in the manifest, metaData is null and this throws; the catch
            // below turns that into "n/a".
            Object res = metaData.get(key);
            if (res != null) {
                resultData = res.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }
}
