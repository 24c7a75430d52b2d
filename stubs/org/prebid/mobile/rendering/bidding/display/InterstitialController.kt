// Stand-in for the Prebid SDK's interstitial: it loads when the winning bid has markup.
package org.prebid.mobile.rendering.bidding.display

import android.app.Activity
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener

class InterstitialController(private val activity: Activity, private var listener: InterstitialControllerListener?) {
    fun loadAd(configuration: AdUnitConfiguration, response: BidResponse) {
        if (response.winningBid?.adm == null) listener?.onInterstitialFailedToLoad(AdException("No bids to show"))
        else listener?.onInterstitialReadyForDisplay()
    }

    /** Displays the ad, then closes it. */
    fun show() {
        listener?.onInterstitialDisplayed()
        // Unlike the SDK, closing follows at once, with no user dismissal.
        listener?.onInterstitialClosed()
    }

    fun destroy() {
        listener = null
    }
}
