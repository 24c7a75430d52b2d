// Stand-in for the Prebid SDK's ad unit configuration: it keeps what it is set.
package org.prebid.mobile.configuration

import org.prebid.mobile.AdSize
import org.prebid.mobile.api.data.AdFormat
import org.prebid.mobile.rendering.models.AdPosition
import org.prebid.mobile.rendering.models.PlacementType

class AdUnitConfiguration {
    var configId: String? = null
    var autoRefreshDelay = 0
    var isRewarded = false
    /** In the order added. */
    val sizes = mutableListOf<AdSize>()
    val formats = mutableSetOf<AdFormat>()
    var position: AdPosition? = null
        private set
    var placement: PlacementType? = null
        private set
    var isMuted = false
        private set

    fun setAdFormat(format: AdFormat) {
        formats.clear()
        formats += format
    }
    fun addAdFormat(format: AdFormat) {
        formats += format
    }
    fun addSize(size: AdSize) {
        sizes += size
    }
    fun setAdPosition(position: AdPosition) {
        this.position = position
    }
    fun setPlacementType(type: PlacementType) {
        placement = type
    }
    fun setIsMuted(muted: Boolean) {
        isMuted = muted
    }
}
