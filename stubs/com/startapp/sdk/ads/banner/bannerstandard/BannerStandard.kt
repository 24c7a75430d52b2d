// Stand-in for the Start.io SDK's banner view.
package com.startapp.sdk.ads.banner.bannerstandard

import android.content.Context
import android.view.View
import com.startapp.sdk.ads.banner.BannerListener
import com.startapp.sdk.ads.banner.BannerRequest

/** Reports its impression when attached to a window, and its click when clicked. */
class BannerStandard(context: Context, private val listener: BannerListener, val request: BannerRequest) :
    View(context) {
    init {
        setOnClickListener { listener.onClick(this) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listener.onImpression(this)
    }
}
