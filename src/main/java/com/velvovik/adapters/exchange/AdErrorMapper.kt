package com.velvovik.adapters.exchange

import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.exceptions.AdException

// Maps a Prebid error to an error code: 3 for no bids, 2 for a network error, 0 otherwise
internal fun AdException.toErrorCode(): Int {
    // The category is taken from the message text alone.
    return when (FetchDemandResult.parseErrorMessage(message)) {
        FetchDemandResult.NO_BIDS -> 3
        FetchDemandResult.NETWORK_ERROR -> 2
        else -> 0
    }
}
