/*
 * Wraps PackageManager, Environment and Resources queries about this app and other packages:
 * target SDK, storage, data, source and native-library paths, install time, the debuggable flag,
 * the WebView library file, and XML parsers over package files. Lookup failures are mostly caught,
 * logged through NativeLog, and turned into fallback values, so callers must check for "", 0, or
 * null. openXmlParser opens compiled XML through the AssetManager, and res/raw or assets files
 * with a plain pull parser.
 */
package com.talratia.otrf.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.util.StringUtils;

public final class PackageUtils extends ErrorHolder {

    public static int getTargetSdkVersion(Context context) {
        // Stays 0 if this package cannot be found.
        int targetSdkVersion = 0;
        try {
            targetSdkVersion = (context.getPackageManager().getPackageInfo(context.getPackageName(), 0)).applicationInfo.targetSdkVersion;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }
        return targetSdkVersion;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getAppStorageDir(Context context, String subfolder) {
        final String pkg = context.getPackageName();
        // Gives <external storage>/<package>, plus "/subfolder" only if subfolder is non-empty.
        String dirName = StringUtils.concat(Environment.getExternalStorageDirectory().getAbsolutePath(), "/", pkg);
        if (!subfolder.isEmpty()) {
            dirName = StringUtils.concat(dirName, "/", subfolder);
        }
        // mkdirs creates any missing parents; its result is not checked, so the path is returned
        // either way.
        new File(dirName).mkdirs();

        return dirName;
    }

    public static XmlPullParser openXmlParser(Context context, String packageName, String fileName) throws IOException, XmlPullParserException {
        String requestedName = fileName;
        // A leading '/' is dropped, so "/res/x.xml" and "res/x.xml" are handled alike.
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        // The manifest and compiled resources outside res/raw are binary XML.
        boolean isArsc = fileName.equals("AndroidManifest.xml");
        if (!isArsc) {
            // Checks the text right after "res": "res/layout/main.xml" is treated as binary XML,
            // "res/raw/data.xml" is not.
            isArsc = fileName.startsWith("res") && !fileName.startsWith("/raw", 3);
        }
        PackageManager pm = context.getPackageManager();
        Resources resources = null;
        try {
            resources = pm.getResourcesForApplication(packageName);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            NativeLog.logWarning("Could not find package: " + packageName);
            // An unknown package gives null rather than an exception.
            return null;
        }
        if (isArsc) {
            return resources.getAssets().openXmlResourceParser(fileName);
        }
        XmlPullParser parser;
        if (fileName.startsWith("res/raw")) {
            int dot = fileName.lastIndexOf('.');
            // Cuts off "res/" and the extension, so "res/raw/data.xml" becomes "raw/data", a
            // type/name pair that getIdentifier resolves within packageName.
            String item = fileName.substring(4, dot);
            int id = resources.getIdentifier(item, null, packageName);
            // getIdentifier returns 0 when no such resource exists.
            if (id == 0) {
                NativeLog.logDebug("Could not find resource: " + requestedName);
                return null;
            }
            InputStream in = resources.openRawResource(id);
            parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding leaves the parser to detect it from the stream.
            parser.setInput(in, null);
            return parser;
        }

        if (fileName.startsWith("assets/")) {
            // Drops "assets/" (7 characters), because AssetManager paths are relative to the
            // assets folder.
            InputStream in = resources.getAssets().open(fileName.substring(7));
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            return parser;
        }

        // Names outside the manifest, res/ and assets/ get null.
        NativeLog.logWarning("Invalid xml filename: " + requestedName);
        return null;
    }

    public static String getDataDir(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        String dataDir = "";
        try {
            info = pm.getApplicationInfo(context.getPackageName(), 0);
            dataDir = info.dataDir;
        } catch (Exception e) {
            NativeLog.logDebug("error getting package name " + e.getMessage());
        }
        return dataDir;
    }

    public static String getSourceDir(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        String sourceDir = "";
        try {
            info = pm.getApplicationInfo(packageName, 0);
            sourceDir = info.sourceDir;
        } catch (Exception e) {
            NativeLog.logDebug("error getting package name " + e.getMessage());
        }
        return sourceDir;
    }

    public static String getNativeLibraryDir(Context context) {
        PackageManager m = context.getPackageManager();
        ApplicationInfo ai = null;
        String nativeLibraryDir = "";
        try {
            ai = m.getApplicationInfo(context.getPackageName(), 0);
            nativeLibraryDir = ai.nativeLibraryDir;
        } catch (Exception e) {
            NativeLog.logDebug("error getting package name " + e.getMessage());
        }
        return nativeLibraryDir;
    }

    public static long getFirstInstallTime(Context context) {
        // Stays -1 if the lookup fails.
        long installTime = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installTime = pi.firstInstallTime;
        } catch (Exception e) {
            NativeLog.logDebug("Error getting package info: " + e.getMessage());
        }
        // Converts milliseconds to seconds; on failure, integer division turns -1 into 0.
        return installTime / 1000;
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & 2) != 0;
    }

    public static String getWebViewLibraryPath(Context context) {
        // Default package name, used when the system has no config_webViewPackageName string (id
        // 0).
        String webViewPkg = "com.google.android.webview";
        PackageManager pm = context.getPackageManager();
        Resources systemResources = Resources.getSystem();

        int resID = systemResources.getIdentifier("config_webViewPackageName", "string", "android");
        if (resID != 0) {
            webViewPkg = systemResources.getString(resID);
        }

        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(webViewPkg, 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            NativeLog.logWarning("error getting app info " + e.getMessage());
        }
        if (ai != null) {
            // Appends the library file name to the directory; the path is returned only if that
            // file exists, otherwise null.
            ai.nativeLibraryDir = StringUtils.concat(ai.nativeLibraryDir, "/libwebviewchromium.so");
            File lib = new File(ai.nativeLibraryDir);
            if (lib.exists()) {
                return ai.nativeLibraryDir;
            }
        }
        return null;
    }
}
