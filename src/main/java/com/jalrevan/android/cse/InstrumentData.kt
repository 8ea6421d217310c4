/*
 * Serializable holder for payment-instrument details. Every field is a nullable String defaulting
 * to null, so partial objects can be built, and kotlinx decoding tolerates absent keys.
 */
package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

@Serializable
data class InstrumentData(
    val bin: String? = null,
    val holderName: String? = null,
    val scheme: String? = null,
    val suffix: String? = null,
    val expiryMonth: String? = null,
    val expiryYear: String? = null,
    val paymentToken: String? = null,
    val email: String? = null,
    val network: String? = null
)
