package com.zenmeto.buoyient

/**
 * A label the app puts on a request; a queued request keeps it in request_tag.
 */
data class ServiceRequestTag(val value: String)
