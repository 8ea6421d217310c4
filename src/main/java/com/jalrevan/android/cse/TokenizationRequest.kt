/*
 * Holds a serializable tokenization request whose UUID id is encoded through UUIDSerializer, while
 * futureUsage and storeInstrument default to null when omitted.
 */
package com.jalrevan.android.cse

import com.jalrevan.android.cse.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Callers must supply id, holderReference and encryptedInstrumentDetails; the two nullable fields
 * can be left out.
 */
@Serializable
data class TokenizationRequest(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
    val holderReference: String,
    val encryptedInstrumentDetails: String,
    val futureUsage: FutureUsage? = null,
    val storeInstrument: Boolean? = null
)
