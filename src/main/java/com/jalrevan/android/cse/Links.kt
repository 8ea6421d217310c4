/*
 * Serializable wrapper that holds one required Link under the tokenize key.
 */
package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

@Serializable
data class Links(
    val tokenize: Link
)
