// Stand-in for the Prebid SDK's parse of an OpenRTB bid response.
package org.prebid.mobile.rendering.bidding.data.bid

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.prebid.mobile.configuration.AdUnitConfiguration

class BidResponse(json: String, val adUnitConfiguration: AdUnitConfiguration) {
    /** Empty when the response parsed. */
    var parseError = ""
        private set
    private val root = try {
        JSONObject(json)
    } catch (e: JSONException) {
        parseError = "Failed to parse bids: ${e.message}"
        JSONObject()
    }
    val bidId: String = root.optString("bidid")
    val cur: String = root.optString("cur")
    /** The no-bid reason; -1 when absent. */
    val nbr = root.optInt("nbr", -1)
    val seatbids = root.optJSONArray("seatbid").objects().map(::Seatbid)
    /** The highest priced bid. */
    val winningBid = seatbids.flatMap { it.bids }.maxByOrNull { it.price }

    fun hasParseError() = parseError.isNotEmpty()
}

class Seatbid(json: JSONObject) {
    val seat: String = json.optString("seat")
    val bids = json.optJSONArray("bid").objects().map(::Bid)
}

class Bid(json: JSONObject) {
    val jsonString = json.toString()
    val price = json.optDouble("price", 0.0)
    val adm: String? = json.optString("adm").ifEmpty { null }
    val crid: String? = json.optString("crid").ifEmpty { null }
    val width = json.optInt("w")
    val height = json.optInt("h")
    val prebid = json.optJSONObject("ext")?.optJSONObject("prebid")?.let(::Prebid)
}

/** The bid's ext.prebid. */
class Prebid(json: JSONObject) {
    val targeting = json.optJSONObject("targeting")?.let { t -> t.keys().asSequence().associateWith(t::getString) }
}

private fun JSONArray?.objects() = (0 until (this?.length() ?: 0)).mapNotNull { this!!.optJSONObject(it) }
