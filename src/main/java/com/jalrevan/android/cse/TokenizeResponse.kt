/*
 * Kotlinx-serializable tokenize result holding a status code, an optional instrument, and errors
 * that default to empty.
 */
package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

@Serializable
data class TokenizeResponse(
    val code: Int,
    val instrument: Instrument? = null,
    val errors: List<JalrevanError>? = listOf(),
)
