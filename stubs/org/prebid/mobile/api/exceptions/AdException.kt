// Stand-in for the Prebid SDK's ad error.
package org.prebid.mobile.api.exceptions

class AdException(message: String?) : Exception(message)
