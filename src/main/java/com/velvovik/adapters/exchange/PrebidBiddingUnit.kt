/*
 * Runs a Prebid bid request for one placement and turns the result into the mediation layer's bid.
 * bid builds an AdUnitConfiguration from the type code (1 banner, 2 interstitial, 4 rewarded),
 * stores it, and starts a BidLoader with this unit as listener. The result then arrives in
 * onFetchCompleted or onError. On success the Prebid response is kept so initAgent can later build
 * a banner or interstitial agent from it. disposeBid destroys the loader and clears all three
 * fields, so initAgent works only after a successful fetch and before disposal.
 */
package com.velvovik.adapters.exchange

import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.AuctionNotice
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BiddingUnit
import org.json.JSONException
import org.json.JSONObject
import org.prebid.mobile.TargetingParams
import org.prebid.mobile.api.data.AdFormat
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener
import org.prebid.mobile.rendering.bidding.loader.BidLoader
import org.prebid.mobile.rendering.models.AdPosition
import org.prebid.mobile.rendering.models.PlacementType

internal class PrebidBiddingUnit(
    type: Int,
    data: MediationInfo,
    placementId: String
) : BiddingUnit(type, data, placementId), BidRequesterListener {

    private var bidLoader: BidLoader? = null
    private var bidResponse: BidResponse? = null
    private var adUnitConfiguration: AdUnitConfiguration? = null

    override fun bid(request: BidRequest) {
        // The refresh delay is zeroed on every configuration, whatever the type.
        val adConfig = AdUnitConfiguration().apply {
            this.configId = placementId
            autoRefreshDelay = 0
        }
        when (type) {
            // Banner
            1 -> {
                // Banner requests must carry an adSize, or this throws.
                val size = request.adSize!!
                adConfig.setAdFormat(AdFormat.BANNER)
                adConfig.addSize(org.prebid.mobile.AdSize(size.width, size.height))
                // Adaptive or inline sizes add a second, closest standard size, so the request
                // offers both the requested size and that one.
                if (size.isAdaptive || size.isInline) {
                    size.findClosestSize()?.let {
                        adConfig.addSize(org.prebid.mobile.AdSize(it.width, it.height))
                    }
                }
            }
            // Interstitial
            2 -> {
                adConfig.apply {
                    // Interstitial adds display and VAST through addAdFormat, while rewarded
                    // calls setAdFormat.
                    addAdFormat(AdFormat.INTERSTITIAL)
                    addAdFormat(AdFormat.VAST)
                    setAdPosition(AdPosition.FULLSCREEN)
                    setPlacementType(PlacementType.INTERSTITIAL)
                    // Muting follows the shared adSettings; the rewarded branch below does the
                    // same.
                    setIsMuted(adSettings.mutedAdSounds)
                }
            }
            // Rewarded
            4 -> {
                adConfig.apply {
                    setAdFormat(AdFormat.VAST)
                    isRewarded = true
                    setAdPosition(AdPosition.FULLSCREEN)
                    setPlacementType(PlacementType.INTERSTITIAL)
                    setIsMuted(adSettings.mutedAdSounds)
                }
            }
            else -> throw NotImplementedError()
        }

        // The store URL is set on the global TargetingParams only when present, so a value set by
        // an earlier request stays in place otherwise.
        val appStoreUrl = request.targeting.appStoreUrl
        if (appStoreUrl != null) {
            TargetingParams.setStoreUrl(appStoreUrl)
        }

        // The configuration is saved before loading so that the banner size check and initAgent
        // can read it.
        adUnitConfiguration = adConfig
        bidLoader = BidLoader(adConfig, this).apply { load() }
    }

    override fun disposeBid() {
        super.disposeBid()
        bidLoader?.destroy()
        bidLoader = null
        bidResponse = null
        adUnitConfiguration = null
    }

    override fun initAgent(): MediationAgent {
        // This throws unless onFetchCompleted has stored a response and disposeBid has not cleared
        // it.
        val bid = bidResponse!!
        // If the unit's own configuration was cleared, the one carried by the response is used
        // instead.
        val config = adUnitConfiguration ?: bid.adUnitConfiguration
        return when (type) {
            1 -> PrebidBannerAgent(placementId, bid, config)
            2 -> PrebidInterstitialAgent(placementId, bid, config)
            // Rewarded reuses the interstitial agent; the rewarded behaviour comes from isRewarded
            // in the configuration.
            4 -> PrebidInterstitialAgent(placementId, bid, config)
            else -> throw NotImplementedError()
        }
    }

    override fun onError(exception: AdException) {
        // The exception message must be non-null here; the failure is reported with -1 as its last
        // argument.
        val error = exception.message!!
        onRequestFailed(error, exception.toErrorCode(), -1)
    }

    override fun onFetchCompleted(response: BidResponse) {
        val bid = response.winningBid
        // With no winner, a parse error gives code 0 with its message; otherwise code 3 with "No
        // bid", or for example "No bid: 2" when nbr is 2.
        if (bid == null) {
            // 0 for a parse error, 3 when there is no bid
            var code = 0
            val error = if (response.hasParseError()) {
                response.parseError
            } else {
                val nbr = response.nbr
                code = 3
                if (nbr < 0) "No bid" else "No bid: " + response.nbr
            }
            onRequestFailed(error, code, -1)
            return
        }

        // An empty currency is accepted, and any other currency except USD fails with code 0.
        if (response.cur.isNotEmpty() && response.cur != "USD") {
            onRequestFailed("Invalid Bid currency: ${response.cur}", 0, -1)
            return
        }

        if (type == 1) {
            val config = adUnitConfiguration
            if (config != null) {
                // The bid is checked against the first configured size, the requested one; a
                // 320x50 request rejects a 300x250 bid because 250 exceeds 50.
                val size = config.sizes?.first()
                if (size != null && (size.width < bid.width || size.height < bid.height)) {
                    onRequestFailed("Invalid Bid Size: (${bid.width},${bid.height})", 0, -1)
                    return
                }
            }
        }

        // The seat is the last seat bid that holds an equal bid, and it stays empty if none does.
        var seat = ""
        for (serverBid in response.seatbids) {
            if (serverBid.bids.any { it == bid }) {
                seat = serverBid.seat
            }
        }
        // The response is stored before setBid and onRequestSuccess so that initAgent can build an
        // agent from it.
        bidResponse = response
        setBid(
            com.velvovik.mediation.bidding.BidResponse(
                JSONObject(bid.jsonString),
                seat, response.bidId, response.cur, bid.price, bid.adm
            )
        )
        setCreativeIdentifier(bid.crid)
        // The bidder name comes from the hb_bidder targeting key, with "CASExchange" as the
        // fallback.
        setDemandSource(
            bid.prebid?.targeting?.get("hb_bidder") ?: "CASExchange"
        )
        onRequestSuccess()
    }

    @Throws(JSONException::class)
    override fun sendNotice(notice: AuctionNotice) {
        // A won notice is answered directly with a null response, while other notices go to the
        // base handling.
        if (notice.isWon) {
            notice.response(null)
        } else super.sendNotice(notice)
    }

}
