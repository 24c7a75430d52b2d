/*
 * Loads and shows an interstitial or rewarded ad from a Prebid bid that was already won. requestAd
 * hands off to requestMainThread, and onRequestMainThread creates an InterstitialController for
 * the current activity and loads it with the stored configuration and response. The controller's
 * callbacks are then mapped to mediation events. showAd needs that controller, and disposeAd
 * passes it to destroyMainThread, where onDestroyMainThread destroys it.
 */
package com.velvovik.adapters.exchange

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.display.InterstitialController
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener

internal class PrebidInterstitialAgent(
    id: String,
    private val bidResponse: BidResponse,
    private val adUnitConfiguration: AdUnitConfiguration,
) : MediationAgent(id), InterstitialControllerListener {

    private var interstitialController: InterstitialController? = null

    override fun onInterstitialClicked() {
        onAdClicked()
    }

    override fun onInterstitialClosed() {
        // Completion is raised only for rewarded configurations, and always before the closed
        // event.
        if (adUnitConfiguration.isRewarded) {
            onAdCompleted()
        }
        onAdClosed()
    }

    override fun onInterstitialDisplayed() {
        onAdShown()
    }

    override fun onInterstitialFailedToLoad(exception: AdException) {
        onAdFailedToLoad(
            exception.message,
            exception.toErrorCode()
        )
    }

    override fun onInterstitialReadyForDisplay() {
        onAdLoaded()
    }

    @Throws(AdException::class)
    override fun onRequestMainThread() {
        // The controller is kept as soon as it exists, before its load result arrives.
        interstitialController = InterstitialController(findActivity(), this).apply {
            loadAd(adUnitConfiguration, bidResponse)
        }
    }

    override fun requestAd() {
        requestMainThread()
    }

    /**
     * The ad counts as cached only when a controller exists and the base also reports it cached.
     */
    override fun isAdCached() =
        interstitialController != null && super.isAdCached()

    override fun showAd(activity: Activity) {
        // With no controller, the agent reports that it is not ready instead of showing anything.
        interstitialController?.show() ?: onAdNotReadyToShow()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The controller is handed over for destruction before the field is cleared, so later
        // shows report not ready.
        destroyMainThread(interstitialController)
        interstitialController = null
    }

    override fun onDestroyMainThread(target: Any) {
        // The target arrives as Any, so only an InterstitialController is destroyed.
        if (target is InterstitialController) {
            target.destroy()
        }
    }

}
