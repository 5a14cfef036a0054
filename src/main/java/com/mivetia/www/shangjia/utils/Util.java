/*
 * Gathers static helpers: a connectivity check on a ConnectivityManager, one image option set for
 * round avatars, and two filters that edit a string list in place.
 */
package com.mivetia.www.shangjia.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Util {

    /**
     * Returns false both when there is no active network and getActiveNetworkInfo yields null, and
     * when a network exists but is not connected.
     */
    public static boolean isNetConnected(ConnectivityManager manager) {
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 圆形头像
    public static DisplayImageOptions getCircleOption() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    // 去重，保持原顺序，直接修改传入的list并返回它
    public static List<String> removeDeuplicate(List<String> list) {
        // HashSet.add returns false for a value already seen, so later copies are removed through
        // the iterator. For [a, b, a, c, b] the list becomes [a, b, c].
        Set<String> seen = new HashSet<>();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            if (!seen.add(it.next())) {
                it.remove();
            }
        }
        return list;
    }

    // 去掉空字符串，直接修改传入的list并返回它
    public static List<String> removeEmpty(List<String> list) {
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String s = it.next();
            // Null entries and strings of only whitespace are both removed, so [" ", "x", null]
            // becomes [x].
            if (s == null || s.trim().isEmpty()) {
                it.remove();
            }
        }
        return list;
    }
}
