// Stand-in for the Prebid SDK's ad formats and fetch results.
package org.prebid.mobile.api.data

enum class AdFormat { BANNER, INTERSTITIAL, VAST }

enum class FetchDemandResult {
    NO_BIDS, NETWORK_ERROR, UNKNOWN_ERROR;

    companion object {
        /** Tells the result from an error message. */
        fun parseErrorMessage(message: String?) = when {
            message == null -> UNKNOWN_ERROR
            "No bids" in message -> NO_BIDS
            "Network Error" in message -> NETWORK_ERROR
            else -> UNKNOWN_ERROR
        }
    }
}
