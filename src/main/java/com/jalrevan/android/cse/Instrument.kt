/*
 * An immutable record of one payment instrument and its holder that kotlinx.serialization can
 * encode and decode, using custom serializers for the UUID, Instant and FutureUsage fields.
 */
package com.jalrevan.android.cse

import com.jalrevan.android.cse.serialization.FutureUsageSerializer
import com.jalrevan.android.cse.serialization.InstantSerializer
import com.jalrevan.android.cse.serialization.UUIDSerializer
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Fields with a null default may be absent from decoded input, while the rest are required;
 * providerData stays untyped JSON.
 */
@Serializable
data class Instrument(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
    @Serializable(with = InstantSerializer::class)
    val createdAt: Instant,
    @Serializable(with = UUIDSerializer::class)
    val holderId: UUID,
    val holderReference: String? = null,
    val paymentMethod: PaymentMethodType,
    val status: InstrumentStatus,
    val description: String? = null,
    val data: InstrumentData,
    val providerData: JsonElement? = null,
    @Serializable(with = FutureUsageSerializer::class)
    val futureUsage: FutureUsage? = null,
    val fingerprint: String? = null
)
