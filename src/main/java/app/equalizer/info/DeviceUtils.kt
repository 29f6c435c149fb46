/*
 * Reports whether the device manufacturer matches one fixed name, ignoring case.
 */
package app.equalizer.info

import android.os.Build

class DeviceUtils {



    companion object DeviceUtilsHelper {
        fun isVivo(): Boolean {
            return Build.MANUFACTURER.equals("vivo", ignoreCase = true)
        }
    }
}
