/*
 * Runs tokenize end to end against a TokenizationServer on loopback, checking a 201 instrument,
 * the service's 401 and 422 error lists, and the IllegalArgumentExceptions for an incomplete card
 * or a configuration without tokenization.
 */
package com.jalrevan.android.cse

import com.jalrevan.android.cse.stubs.TokenizationServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TokenizeTest {
    private val server = TokenizationServer()

    /**
     * JUnit makes a new instance, and so a new server on a new port, for each test; stopping it
     * here ends that server before the next one starts.
     */
    @AfterEach
    fun stop() = server.close()

    @Test
    fun `a good card gives 201 and its instrument`() {
        // storeInstrument = false makes the server mark the instrument transient; bin and suffix
        // are the number's first six and last four digits, 411111 and 1111.
        val response = JalrevanCSE.init(server.initResponse())
            .tokenize(Card("4111111111111111", "12", "2030"), FutureUsage.cardOnFile, storeInstrument = false)
        assertEquals(201, response.code)
        val instrument = response.instrument!!
        assertEquals("411111", instrument.data.bin)
        assertEquals("1111", instrument.data.suffix)
        assertEquals(InstrumentStatus.transient, instrument.status)
        assertEquals(FutureUsage.cardOnFile, instrument.futureUsage)
        assertEquals(server.configuration.holderReference, instrument.holderReference)
    }

    @Test
    fun `the service's errors come back with its code and no instrument`() {
        // The server checks the bearer header against its own token, so a copied configuration
        // with another token gets 401.
        val wrongToken = JalrevanCSE.init(server.initResponse(server.configuration.copy(token = "wrong")))
            .tokenize(Card("4111111111111111", "12", "2030"))
        assertEquals(401, wrongToken.code)
        assertNull(wrongToken.instrument)
        assertEquals("Unauthorized", wrongToken.errors!!.single().title)

        // The letters fail the server's 12-to-19-digit check, which gives 422.
        val badNumber = JalrevanCSE.init(server.initResponse()).tokenize(Card("4111abcd11111111", "12", "2030"))
        assertEquals(422, badNumber.code)
        assertNull(badNumber.instrument)
        assertEquals("Invalid card number", badNumber.errors!!.single().title)
    }

    @Test
    fun `tokenize rejects an incomplete card or a configuration without tokenization`() {
        val cse = JalrevanCSE.init(server.initResponse())
        val noMonth = assertThrows<IllegalArgumentException> { cse.tokenize(Card("4111111111111111", expiryYear = "2030")) }
        assertEquals("card.expiryMonth must not be null", noMonth.message)

        val tokenization = server.configuration.tokenization!!
        val vaultOnly = JalrevanCSE.init(server.initResponse(
            server.configuration.copy(tokenization = null, vaultConfiguration = VaultConfiguration(tokenization.publicKey))
        ))
        // Encrypting with only a vault key still succeeds, while tokenize below needs the
        // tokenization entry and names it in its message.
        vaultOnly.encryptCardData(Card("4111111111111111", "12", "2030"))
        val noTokenization = assertThrows<IllegalArgumentException> { vaultOnly.tokenize(Card("4111111111111111", "12", "2030")) }
        assertEquals("Missing tokenization config", noTokenization.message)
    }
}
