/* Stand-in for the game engine's Utils (org.vallefen.lib). */
package org.vallefen.lib;

import android.os.Build;

public class Utils {

    /** True when the device's preferred ABI is an x86 one. */
    public static boolean isX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && abis[0] != null && abis[0].startsWith("x86");
    }
}
