/*
 * Feeds init Base64 configuration JSON built around freshly generated RSA keys, then proves which
 * key encryptCardData used by decrypting its JWE with the matching private key. No request is
 * sent, so the tokenize href is never contacted here.
 */
package com.jalrevan.android.cse

import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.crypto.RSADecrypter
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.SerializationException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class JalrevanCSETest {
    private val tokenizationKeys = newKeyPair()
    private val vaultKeys = newKeyPair()
    private val tokenizationId = UUID.randomUUID()
    /**
     * publicKey is Base64 of the key's X.509 encoding, the same form TokenizationServer puts in
     * its configuration.
     */
    private val tokenizationJson = """{"id":"$tokenizationId","publicKey":"${publicKeyOf(tokenizationKeys)}",
        "links":{"tokenize":{"method":"POST","href":"http://127.0.0.1:1/tokenize"}}}"""
    private val vaultJson = """{"encryptionPublicKey":"${publicKeyOf(vaultKeys)}","providerConfigId":"p1"}"""
    private val vaultOnlyJson = """{"token":"t","holderReference":"h","vaultConfiguration":$vaultJson}"""

    @Test
    fun `init decodes a tokenization or a vault configuration and rejects bad input`() {
        val tokenizing = JalrevanCSE.init(initResponseOf("""{"token":"t","holderReference":"h","tokenization":$tokenizationJson}"""))
        assertEquals(tokenizationId, tokenizing.cseConfig.tokenization?.id)
        assertNull(tokenizing.cseConfig.vaultConfiguration)

        val vault = JalrevanCSE.init(initResponseOf(vaultOnlyJson))
        assertEquals("p1", vault.cseConfig.vaultConfiguration?.providerConfigId)
        assertNull(vault.cseConfig.tokenization)

        // The space and the ! are outside the Base64 alphabet, so the test expects
        // IllegalArgumentException, distinct from the SerializationException that a configuration
        // missing its token key gives below.
        assertThrows<IllegalArgumentException> { JalrevanCSE.init(InitResponse("not base64!")) }
        assertThrows<SerializationException> { JalrevanCSE.init(initResponseOf("""{"holderReference":"h"}""")) }
    }

    @Test
    fun `encryptCardData encrypts the card with the configured holder to the tokenization key first`() {
        val cse = JalrevanCSE.init(initResponseOf(
            """{"token":"t","holderReference":"configured","tokenization":$tokenizationJson,"vaultConfiguration":$vaultJson}"""
        ))
        // The card carries holderReference caller, yet the decrypted payload holds configured, and
        // only the tokenization private key opens it even though a vault key is also set.
        val jwe = JWEObject.parse(cse.encryptCardData(Card("4111111111111111", "12", "2030", holderReference = "caller")))
        jwe.decrypt(RSADecrypter(tokenizationKeys.private))
        assertEquals(
            Card("4111111111111111", "12", "2030", holderReference = "configured"),
            JalrevanCSE.json.decodeFromString(Card.serializer(), jwe.payload.toString())
        )

        val vaultOnly = JalrevanCSE.init(initResponseOf(vaultOnlyJson))
        // With no tokenization the vault key is used; decrypt throws if the JWE was made for
        // another key, so this line is itself the assertion.
        JWEObject.parse(vaultOnly.encryptCardData(Card("4111111111111111"))).decrypt(RSADecrypter(vaultKeys.private))

        val keyless = JalrevanCSE.init(initResponseOf("""{"token":"t","holderReference":"h"}"""))
        assertThrows<IllegalArgumentException> { keyless.encryptCardData(Card("4111111111111111")) }
    }

    private fun newKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    private fun publicKeyOf(keys: KeyPair) = Base64.getEncoder().encodeToString(keys.public.encoded)
}

/**
 * Wraps configuration JSON the way init expects it: Base64 of its UTF-8 bytes.
 */
fun initResponseOf(configJson: String) = InitResponse(Base64.getEncoder().encodeToString(configJson.toByteArray()))
