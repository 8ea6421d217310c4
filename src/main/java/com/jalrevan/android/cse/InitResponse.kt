package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

/**
 * data has no default, so decoding fails without it; it holds Base64 of the UTF-8 JSON of
 * CSEConfiguration.
 */
@Serializable
data class InitResponse(
    val data: String
)
