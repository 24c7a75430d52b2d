// Stand-in for the Prebid SDK's banner view: it loads when the winning bid has markup.
package org.prebid.mobile.api.rendering

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener

class DisplayView(
    context: Context, listener: DisplayViewListener,
    configuration: AdUnitConfiguration, response: BidResponse
) : FrameLayout(context) {
    private val handler = Handler(Looper.getMainLooper())

    /** The markup loads on the main thread's next turn. */
    private val load = Runnable {
        if (response.winningBid?.adm == null) listener.onAdFailed(AdException("No bids to show"))
        else listener.onAdLoaded()
    }

    init {
        handler.post(load)
    }

    fun destroy() {
        handler.removeCallbacks(load)
    }
}
