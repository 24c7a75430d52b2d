// Stand-in for the Start.io SDK's ads: no server is reached, every load fills at once.
package com.startapp.sdk.adsbase

import android.content.Context
import android.content.SharedPreferences
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import com.startapp.sdk.adsbase.adlisteners.VideoListener
import com.startapp.sdk.adsbase.model.AdPreferences
import java.util.UUID

/** What the SDK is told is kept in its extras. */
object StartAppSDK {
    var testAdsEnabled = false
        private set

    fun getVersion() = "5.0.1"

    fun getExtras(context: Context): SharedPreferences =
        context.getSharedPreferences("startio_extras", Context.MODE_PRIVATE)

    fun enableMediationMode(context: Context, name: String, version: String) {
        getExtras(context).edit().putString("mediation", "$name $version").apply()
    }

    /**
     * returnAds is ignored here, whereas the Start.io SDK uses it to turn return ads on or off.
     */
    fun init(context: Context, appId: String, preferences: SDKAdPreferences, returnAds: Boolean) {
        val extras = getExtras(context).edit().putString("appId", appId)
        preferences.age?.let { extras.putInt("age", it) }
        preferences.gender?.let { extras.putString("gender", it.name) }
        extras.apply()
    }

    fun setTestAdsEnabled(enabled: Boolean) {
        testAdsEnabled = enabled
    }

    fun setUserConsent(context: Context, type: String, timestamp: Long, enabled: Boolean) {
        getExtras(context).edit().putBoolean(type, enabled).apply()
    }
}

class SDKAdPreferences {
    enum class Gender { MALE, FEMALE }

    var gender: Gender? = null
    var age: Int? = null
        private set

    fun setAge(age: Int) = apply { this.age = age }
}

open class Ad {
    enum class AdType { REWARDED_VIDEO }

    var adId: String? = null
        protected set
    var errorMessage: String? = null
}

class StartAppAd(private var context: Context) : Ad() {
    enum class AdMode { AUTOMATIC, REWARDED_VIDEO }

    var mode: AdMode? = null
        private set
    var preferences: AdPreferences? = null
        private set
    var isReady = false
        private set
    private var videoListener: VideoListener? = null

    fun setVideoListener(listener: VideoListener?) {
        videoListener = listener
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun loadAd(mode: AdMode, preferences: AdPreferences, listener: AdEventListener) {
        this.mode = mode
        this.preferences = preferences
        adId = UUID.randomUUID().toString()
        isReady = true
        listener.onReceiveAd(this)
    }

    /** Displays the ad, completes its video for a video listener, and hides it. */
    fun showAd(listener: AdDisplayListener) {
        isReady = false
        // Unlike the SDK, whose ad stays on screen until the user closes it, all callbacks here
        // run at once within this call.
        listener.adDisplayed(this)
        videoListener?.onVideoCompleted()
        listener.adHidden(this)
    }
}
