package com.zenmeto.buoyient.datatypes

import kotlinx.serialization.Serializable

/**
 * One request to the app's server. A queued request keeps it as JSON in the request column.
 */
@Serializable
data class HttpRequest(
    val method: String,
    val endpointUrl: String,
    val requestBody: String?,
)
