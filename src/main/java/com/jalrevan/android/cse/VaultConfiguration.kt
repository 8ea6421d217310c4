/*
 * Kotlinx-serializable vault settings holding a required encryption public key and an optional
 * provider config id.
 */
package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

@Serializable
data class VaultConfiguration(
    val encryptionPublicKey: String,
    val providerConfigId: String? = null
)
