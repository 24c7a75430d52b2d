// Stand-in for the mediation host's global options, set by the host's app.
package com.cleversolutions.ads.android

import android.location.Location

object CAS {
    val targetingOptions = TargetingOptions()
    val settings = AdsSettings()

    /** Age 0 and gender 0 are unset; gender 1 is male, 2 female. */
    class TargetingOptions {
        var age = 0
        var gender = 0
        var keywords: Set<String>? = null
        var location: Location? = null
        var appStoreUrl: String? = null
    }

    class AdsSettings {
        var mutedAdSounds = false
        var testMode = false
    }
}
