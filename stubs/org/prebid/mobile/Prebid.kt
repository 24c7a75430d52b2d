// Stand-in for the Prebid SDK's sizes and global targeting.
package org.prebid.mobile

data class AdSize(val width: Int, val height: Int)

object TargetingParams {
    private var storeUrl: String? = null

    fun setStoreUrl(url: String) {
        storeUrl = url
    }
    fun getStoreUrl() = storeUrl
}
