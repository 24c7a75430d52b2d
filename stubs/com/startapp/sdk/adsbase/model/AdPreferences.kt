// Stand-in for the Start.io SDK's ad request preferences.
package com.startapp.sdk.adsbase.model

import com.startapp.sdk.adsbase.Ad

class AdPreferences {
    var minCpm: Double? = null
    var adTag: String? = null
    var placementId: String? = null
    var keywords: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var type: Ad.AdType? = null
        private set
    var isVideoMuted = false
        private set

    fun setType(type: Ad.AdType) {
        this.type = type
    }

    fun muteVideo() {
        isVideoMuted = true
    }
}
