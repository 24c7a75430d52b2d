// Stand-in for the Start.io SDK's activity that shows full-screen ads.
package com.startapp.sdk.ads.interstitials

import android.app.Activity

class OverlayActivity : Activity()
