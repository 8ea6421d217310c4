/*
 * Decodes Instrument JSON with JalrevanCSE.json from one template, and checks the UUID, Instant
 * and nested fields, a known, unknown or null futureUsage, and that a missing required key throws.
 */
package com.jalrevan.android.cse

import java.time.Instant
import java.util.UUID
import kotlinx.serialization.SerializationException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class InstrumentDecodingTest {
    private val id = UUID.randomUUID()
    /**
     * status brings its own trailing comma, so passing an empty string drops the key and still
     * leaves valid JSON; somethingNew is a key Instrument is not expected to know, so decoding
     * must tolerate it.
     */
    private fun instrumentJson(futureUsage: String, status: String = "\"status\":\"enabled\",") =
        """{"id":"$id","createdAt":"2026-12-17T10:15:30Z","holderId":"$id","paymentMethod":"card",$status
            "data":{"bin":"411111"},"futureUsage":$futureUsage,"somethingNew":1}"""

    @Test
    fun `an instrument decodes with UUIDs, an Instant and a known, unknown or null futureUsage`() {
        val instrument = JalrevanCSE.json.decodeFromString(Instrument.serializer(), instrumentJson("\"subscription\""))
        assertEquals(id, instrument.id)
        assertEquals(Instant.parse("2026-12-17T10:15:30Z"), instrument.createdAt)
        assertEquals(FutureUsage.subscription, instrument.futureUsage)
        assertEquals("411111", instrument.data.bin)

        // installments names no FutureUsage constant, yet the test expects null rather than a
        // decoding failure.
        assertNull(JalrevanCSE.json.decodeFromString(Instrument.serializer(), instrumentJson("\"installments\"")).futureUsage)
        assertNull(JalrevanCSE.json.decodeFromString(Instrument.serializer(), instrumentJson("null")).futureUsage)
    }

    @Test
    fun `an instrument missing a required key fails to decode`() {
        assertThrows<SerializationException> {
            JalrevanCSE.json.decodeFromString(Instrument.serializer(), instrumentJson("null", status = ""))
        }
    }
}
