package com.jalrevan.android.cse.serialization

import com.jalrevan.android.cse.FutureUsage
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A FutureUsage as its constant's name; null, or a string that names no constant, decodes to
 * null, so an unknown value does not fail decoding.
 */
@OptIn(ExperimentalSerializationApi::class)
object FutureUsageSerializer : KSerializer<FutureUsage?> {
    override val descriptor =
        PrimitiveSerialDescriptor("com.jalrevan.android.cse.FutureUsage", PrimitiveKind.STRING).nullable

    override fun serialize(encoder: Encoder, value: FutureUsage?) {
        if (value == null) encoder.encodeNull() else encoder.encodeString(value.name)
    }

    override fun deserialize(decoder: Decoder): FutureUsage? {
        if (!decoder.decodeNotNullMark()) return decoder.decodeNull()
        val name = decoder.decodeString()
        return FutureUsage.entries.firstOrNull { it.name == name }
    }
}
