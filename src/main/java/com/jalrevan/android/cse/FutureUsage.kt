/*
 * Kinds of future use for a card, serialized by constant name.
 */
package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

@Serializable
enum class FutureUsage {
    cardOnFile,
    subscription,
    unscheduledCardOnFile
}
