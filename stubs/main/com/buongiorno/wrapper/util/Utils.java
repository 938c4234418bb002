/*
 * Replacement for the outside wrapper library's com.buongiorno.wrapper.util.Utils, which cannot be
 * had: only the member the game calls. filterPackageInfo hands the package details back as they are.
 */
package com.buongiorno.wrapper.util;

import android.content.pm.PackageInfo;

public final class Utils {
    private Utils() {
    }

    public static PackageInfo filterPackageInfo(PackageInfo info) {
        return info;
    }
}
