/*
 * Finds installed packages by matching a case-insensitive wildcard against the package name and
 * testing the permissions they request. findPackagesWithPermissions fetches every package with its
 * permissions, tests each name with matchesWildcard, and tests a semicolon-separated permission
 * list with all-of ("and") or any-of ("or") logic. Names passing both tests are returned as an
 * array. hasPermissions applies the same any/all test to one PackageInfo.
 */
package com.talratia.otrf.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PackageQuery extends ErrorHolder {

    public static String getInstallerPackageName2(Context context, String packageName) {
        return context.getPackageManager().getInstallerPackageName(packageName);
    }

    /**
     * If mode is true, any one wanted permission is enough; if false, all are needed. A package
     * that requests nothing gives false. An empty wanted array gives true in all-mode and false in
     * any-mode.
     */
    public static boolean hasPermissions(PackageInfo pk, String[] permissions, boolean mode) {
        boolean res = false;
        if (pk.requestedPermissions == null)
            return false;
        List<String> requested = Arrays.asList(pk.requestedPermissions);
        List wanted = Arrays.asList(permissions);
        if (mode) {
            res = !Collections.disjoint(requested, wanted);
        } else {
            res = requested.containsAll(wanted);
        }
        return res;
    }

    // Case-insensitive match where '*' stands for any run of characters and '?' for one character.
    public static boolean matchesWildcard(String input, String wildcard) {
        // A null or empty input or pattern never matches, so even "*" rejects an empty name.
        if (input == null || input.length() == 0)
            return false;
        if (wildcard == null || wildcard.length() == 0)
            return false;
        String in = input.toLowerCase();
        String w = wildcard.toLowerCase();
        int i = 0, iWs = 0;
        // Matches the literal and '?' prefix up to the first '*', e.g. "com." in "com.*.bar".
        while (i < in.length() && iWs < w.length() &&
                w.charAt(iWs) != '*') {
            if (in.charAt(i) != w.charAt(iWs) && w.charAt(iWs) != '?') {
                return false;
            }
            i++;
            iWs++;
        }
        // With no '*' in the pattern, both strings must be used up: "abc" matches "a?c", but
        // "abcd" does not.
        if (iWs == w.length()) {
            return i == in.length();
        }
        // Positions to resume from after a mismatch following the last '*'.
        int iBack = i, iStar = iWs;
        // Each '*' records where to retry; a mismatch rewinds the pattern to just after the last
        // '*' and moves the input start on by one. For "com.foo.bar" against "com.*.bar", the '.'
        // after the '*' fails on 'f', 'o' and 'o', then matches at index 7, and "bar" completes
        // the match.
        while (i < in.length()) {
            if (iWs < w.length() && w.charAt(iWs) == '*') {
                iStar = iWs + 1;
                // A '*' at the end of the pattern matches whatever input is left.
                if (iStar == w.length()) {
                    return true;
                }
                iBack = i + 1;
                iWs = iStar;
            } else if (iWs < w.length()
                    && (w.charAt(iWs) == '?' || in.charAt(i) == w.charAt(iWs))) {
                iWs++;
                i++;
            } else {
                iWs = iStar;
                i = iBack++;
            }
        }
        // Stars left over once the input is used up match empty text, so "ab" matches "ab**".
        while (iWs < w.length() && w.charAt(iWs) == '*') {
            iWs++;
        }
        if (i == in.length() && iWs >= w.length()) {
            return true;
        }
        return false;
    }

    public static String[] findPackagesWithPermissions(Context context, String packageNameWildcard, String permissions, String logic) {
        PackageManager pm = context.getPackageManager();
        // Permissions must be fetched for requestedPermissions to be filled in; uninstalled
        // packages are included in the scan.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
        List<String> resultList = new ArrayList<String>(packages.size());
        boolean mode = false;
        if (logic.equals("and")) {
            mode = false;
        } else if (logic.equals("or")) {
            mode = true;
        } else {
            // Logic other than "and" or "or" returns an empty array without scanning any package.
            String[] arrayString = new String[resultList.size()];
            arrayString = resultList.toArray(arrayString);
            return arrayString;
        }
        String[] permissionsList = permissions.split(";");
        // A flag is needed because "".split(";") gives one empty element, not an empty array; an
        // empty permission string lets every name match through.
        boolean emptyList = (permissions.length() == 0);

        for (PackageInfo packageInfo : packages) {
            boolean nameMatch = matchesWildcard(packageInfo.packageName, packageNameWildcard);

            boolean permissionsMatch = false;
            if (emptyList) {
                permissionsMatch = true;
            } else if (packageInfo.requestedPermissions != null) {
                List<String> requested = Arrays.asList(packageInfo.requestedPermissions);
                List wanted = Arrays.asList(permissionsList);
                if (!mode) {
                    permissionsMatch = requested.containsAll(wanted);
                } else {
                    permissionsMatch = !Collections.disjoint(requested, wanted);
                }
            }

            if (nameMatch && permissionsMatch) {
                resultList.add(packageInfo.packageName);
            }
        }

        String[] arrayString = new String[resultList.size()];
        arrayString = resultList.toArray(arrayString);
        return arrayString;
    }
}
