// Stand-in for the Prebid SDK's interstitial listener.
package org.prebid.mobile.rendering.bidding.interfaces

import org.prebid.mobile.api.exceptions.AdException

interface InterstitialControllerListener {
    fun onInterstitialReadyForDisplay()
    fun onInterstitialClicked()
    fun onInterstitialFailedToLoad(exception: AdException)
    fun onInterstitialDisplayed()
    fun onInterstitialClosed()
}
