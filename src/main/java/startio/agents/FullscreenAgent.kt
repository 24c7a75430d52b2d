/*
 * Loads and shows interstitial or rewarded StartAppAd instances, chosen by mode. requestAd builds
 * preferences, creates the ad, stores it and loads it with this agent as listener. The SDK
 * callbacks are then forwarded to the mediation lifecycle. showAd needs a stored, ready ad, and
 * disposeAd drops it.
 */
package startio.agents

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppAd.AdMode
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import com.startapp.sdk.adsbase.adlisteners.VideoListener

internal class FullscreenAgent(
    private val mode: AdMode, tag: String
) : MediationAgent(tag), AdEventListener, AdDisplayListener, VideoListener {

    /**
     * Set in requestAd before loading and cleared in disposeAd; isAdCached also requires it to be
     * non-null.
     */
    private var ad: StartAppAd? = null

    override fun adClicked(ad: Ad?) {
        onAdClicked()
    }

    override fun adDisplayed(ad: Ad?) {
        onAdShown()
    }

    override fun adHidden(ad: Ad?) {
        onAdClosed()
    }

    override fun adNotDisplayed(ad: Ad?) {
        // Falls back to "Internal" when either the ad or its message is null.
        onAdFailedToShow(Exception(ad?.errorMessage ?: "Internal"))
    }

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the listener stops a discarded ad from reporting completion to this agent.
        ad?.setVideoListener(null)
        ad = null
    }

    override fun isAdCached() = super.isAdCached() && ad != null

    override fun onFailedToReceiveAd(ad: Ad?) {
        handleLoadError(ad?.errorMessage)
    }

    override fun onReceiveAd(ad: Ad) {
        // Stored before onAdLoaded so the creative id is already set when the load is reported.
        creativeIdentifier = ad.adId
        onAdLoaded()
    }

    override fun onVideoCompleted() {
        onAdCompleted()
    }

    override fun requestAd() {
        val prefs = createPreferences()
        // Rewarded mode changes the request type and also registers the video listener, so
        // onVideoCompleted fires only for rewarded ads.
        if (mode === AdMode.REWARDED_VIDEO)
            prefs.setType(Ad.AdType.REWARDED_VIDEO)
        if (adSettings.mutedAdSounds) prefs.muteVideo()

        val ad = StartAppAd(contextService.context)
        if (mode === AdMode.REWARDED_VIDEO) {
            ad.setVideoListener(this)
        }
        this.ad = ad
        ad.loadAd(mode, prefs, this)
    }

    override fun showAd(activity: Activity) {
        // A local copy lets the null check and the later calls use the same instance.
        val ad = ad
        if (ad == null || !ad.isReady) {
            onAdNotReadyToShow()
        } else {
            // The ad is given the showing activity as its context just before display.
            ad.setContext(activity)
            ad.showAd(this)
        }
    }
}
