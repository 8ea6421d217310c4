/*
 * Card details for encryption; each field defaults to null, so any may be left out.
 */
package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

@Serializable
data class Card(
    val cardNumber: String? = null,
    val expiryMonth: String? = null,
    val expiryYear: String? = null,
    val holderReference: String? = null
)
