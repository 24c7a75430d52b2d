// Stand-in for the Prebid SDK's placement models.
package org.prebid.mobile.rendering.models

enum class AdPosition { FULLSCREEN }

enum class PlacementType { INTERSTITIAL }
