// Stand-in for the Prebid SDK's bid loader and its server: no server is reached.
package org.prebid.mobile.rendering.bidding.loader

import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener

class BidLoader(private val configuration: AdUnitConfiguration, private var listener: BidRequesterListener?) {
    /** Answers the request at once with [serverResponse]. */
    fun load() {
        // Answered synchronously; the SDK itself requests bids over the network.
        val response = serverResponse
        if (response == null) listener?.onError(AdException("Network Error: no server response"))
        else listener?.onFetchCompleted(BidResponse(response, configuration))
    }

    fun destroy() {
        listener = null
    }

    companion object {
        /** The OpenRTB response text that the server answers with; null is a network error. */
        var serverResponse: String? = null
    }
}
