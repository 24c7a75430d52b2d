/*
 * Wraps a bid the Prebid loader has already won into a banner view for the mediation layer.
 * requestAd hands off to requestMainThread, and onRequestMainThread builds a DisplayView from the
 * stored bid response and unit configuration, with this agent as its listener. The view is then
 * sized to the winning bid's dimensions. Failures reported by the view go through toErrorCode to
 * onAdFailedToLoad, and disposeAd destroys and clears the view.
 */
package com.velvovik.adapters.exchange

import android.view.ViewGroup
import com.velvovik.mediation.MediationBannerAgent
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.DisplayView
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener
import org.prebid.mobile.rendering.utils.helpers.Dips

internal class PrebidBannerAgent(
    id: String,
    private val bidResponse: BidResponse,
    private val adUnitConfiguration: AdUnitConfiguration,
) : MediationBannerAgent(id), DisplayViewListener {

    private var displayView: DisplayView? = null

    override val view: DisplayView? get() = displayView

    override fun disposeAd() {
        super.disposeAd()
        // The base disposal runs first, then the Prebid view is destroyed and dropped so view
        // returns null afterwards.
        displayView?.destroy()
        displayView = null
    }

    /**
     * Display events from the view are ignored here, so no shown event is raised by this callback.
     */
    override fun onAdDisplayed() {}

    override fun onAdFailed(exception: AdException) {
        onAdFailedToLoad(
            exception.message,
            exception.toErrorCode()
        )
    }

    override fun onRequestMainThread() {
        displayView = DisplayView(
            context, this,
            adUnitConfiguration,
            bidResponse
        )
        // Without a winning bid the view is still created but no layout params are set.
        val bid = bidResponse.winningBid ?: return
        // Bid sizes are in dips; for example, 320 by 50 on a screen with density 2 gives 640 by
        // 100 pixels.
        val width = Dips.dipsToIntPixels(bid.width.toFloat(), context)
        val height = Dips.dipsToIntPixels(bid.height.toFloat(), context)
        view?.layoutParams = ViewGroup.LayoutParams(width, height)
    }

    override fun requestAd() {
        requestMainThread()
    }

}
