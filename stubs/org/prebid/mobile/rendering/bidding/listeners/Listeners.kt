// Stand-in for the Prebid SDK's bid and display listeners.
package org.prebid.mobile.rendering.bidding.listeners

import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

interface BidRequesterListener {
    fun onFetchCompleted(response: BidResponse)
    fun onError(exception: AdException)
}

interface DisplayViewListener {
    fun onAdLoaded()
    fun onAdDisplayed()
    fun onAdFailed(exception: AdException)
    fun onAdClicked()
    fun onAdClosed()
}
