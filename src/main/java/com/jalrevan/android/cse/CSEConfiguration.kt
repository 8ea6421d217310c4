/*
 * Serializable settings with a required token and holder reference plus optional tokenization and
 * vault sections.
 */
package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

/**
 * Both optional sections default to null, so decoded input may omit them.
 */
@Serializable
data class CSEConfiguration(
    val token: String,
    val holderReference: String,
    val tokenization:Tokenization? =null,
    val vaultConfiguration:VaultConfiguration? =null,
)
