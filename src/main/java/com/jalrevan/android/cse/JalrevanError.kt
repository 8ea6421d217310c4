/*
 * Holds one entry of a tokenization error list, with its id decoded by UUIDSerializer and an
 * optional free-form meta element.
 */
package com.jalrevan.android.cse

import com.jalrevan.android.cse.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class JalrevanError(
    @Serializable(UUIDSerializer::class) val id: UUID,
    val title: String,
    val detail: String,
    val meta: JsonElement? = null
)
