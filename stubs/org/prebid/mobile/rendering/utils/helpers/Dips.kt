// Stand-in for the Prebid SDK's unit helper.
package org.prebid.mobile.rendering.utils.helpers

import android.content.Context

object Dips {
    /** dp to pixels at the display's density. */
    fun dipsToIntPixels(dips: Float, context: Context) = (dips * context.resources.displayMetrics.density).toInt()
}
