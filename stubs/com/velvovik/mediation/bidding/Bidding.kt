// Stand-in for the mediation host's bidding: what a bidding unit reports is kept for the host.
package com.velvovik.mediation.bidding

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject

class BidRequest(val adSize: AdSize?, val targeting: CAS.TargetingOptions)

class BidResponse(
    val json: JSONObject, val seat: String, val id: String,
    val currency: String, val price: Double, val adm: String?
)

class AuctionNotice(val isWon: Boolean) {
    /** The unit's answer to the notice. */
    var answer: JSONObject? = null
        private set

    fun response(json: JSONObject?) {
        answer = json
    }
}

abstract class BiddingUnit(val type: Int, data: MediationInfo, val placementId: String) {
    var bid: BidResponse? = null
        private set
    var creativeIdentifier: String? = null
        private set
    var demandSource: String? = null
        private set
    /** "success", or "failed <code>: <message>". */
    var result: String? = null
        private set

    val adSettings get() = CAS.settings

    abstract fun bid(request: BidRequest)
    abstract fun initAgent(): MediationAgent

    open fun disposeBid() {
        bid = null
    }

    open fun sendNotice(notice: AuctionNotice) {
        notice.response(bid?.json)
    }

    fun setBid(bid: BidResponse) {
        this.bid = bid
    }
    fun setCreativeIdentifier(id: String?) {
        creativeIdentifier = id
    }
    fun setDemandSource(source: String) {
        demandSource = source
    }
    fun onRequestSuccess() {
        result = "success"
    }
    fun onRequestFailed(message: String, code: Int, delay: Int) {
        result = "failed $code: $message"
    }
}
