// Stand-in for the Start.io SDK's banner requests: no server is reached, every load fills at once.
package com.startapp.sdk.ads.banner

import android.content.Context
import android.view.View
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard
import com.startapp.sdk.adsbase.model.AdPreferences

enum class BannerFormat { BANNER, MREC }

interface BannerListener {
    fun onReceiveAd(view: View?)
    fun onFailedToReceiveAd(view: View?)
    fun onImpression(view: View?)
    fun onClick(view: View?)
}

class BannerRequest(context: Context) {
    var format = BannerFormat.BANNER
        private set
    var width = 0
        private set
    var height = 0
        private set
    var preferences: AdPreferences? = null
        private set

    fun setAdFormat(format: BannerFormat) = apply { this.format = format }
    fun setAdSize(width: Int, height: Int) = apply {
        this.width = width
        this.height = height
    }
    fun setAdPreferences(preferences: AdPreferences) = apply { this.preferences = preferences }

    fun load(callback: Callback) {
        callback.onFinished(BannerCreator(this), null)
    }

    interface Callback {
        fun onFinished(creator: BannerCreator?, error: String?)
    }
}

/** Makes the view of a filled request. */
class BannerCreator(private val request: BannerRequest) {
    fun create(context: Context, listener: BannerListener): View = BannerStandard(context, listener, request)
}
