/*
 * Pairs a method name with an href target, both serialized as plain strings.
 */
package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

@Serializable
data class Link(
    val method: String,
    val href: String
)
