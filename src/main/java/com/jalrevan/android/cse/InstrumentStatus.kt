/*
 * Serializable instrument states, encoded by kotlinx under each constant's lowercase name.
 */
package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

@Serializable
enum class InstrumentStatus {
    created,
    enabled,
    disabled,
    deleted,
    invalid,
    transient
}
