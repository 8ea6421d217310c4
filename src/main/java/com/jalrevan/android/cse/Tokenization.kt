/*
 * Serializable record pairing a UUID id, read through UUIDSerializer, with a public key and links.
 */
package com.jalrevan.android.cse

import com.jalrevan.android.cse.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class Tokenization(
  @Serializable(with = UUIDSerializer::class)
  val id: UUID,
  val publicKey: String,
  val links: Links,
  val vaultProviderConfigId: String? = null,
)
