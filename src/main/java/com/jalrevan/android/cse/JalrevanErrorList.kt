/*
 * Serializable wrapper that encodes or decodes a list of JalrevanError entries.
 */
package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

@Serializable
data class JalrevanErrorList(
  val errors: List<JalrevanError>
)
