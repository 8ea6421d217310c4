/*
 * Turns an init response into a CSE configuration, encrypts card data as a JWE with the public key
 * that configuration holds, and can send that encrypted card to the configured tokenize endpoint.
 * The configuration is decoded once, when the object is built, and every later call reads it.
 * Encryption copies the configured holder reference into the card, serializes it with the shared
 * Json instance, and encrypts it with RSA-OAEP-256 and A256CBC-HS512. Tokenization checks the
 * card's required fields, encrypts it, posts a request, and returns either the decoded instrument
 * or the server's error list.
 */
package com.jalrevan.android.cse

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.RSAEncrypter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.io.IOException
import java.io.InputStream
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Security
import java.security.interfaces.RSAPublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import org.bouncycastle.jce.provider.BouncyCastleProvider

class JalrevanCSE private constructor(initResponse: InitResponse) {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the provider is
     * registered before cseConfig is parsed; a repeat registration leaves the provider list
     * unchanged.
     */
    init {
        Security.addProvider(BouncyCastleProvider())
    }

    /**
     * Bad base64 or bad JSON in the init data throws from the constructor, so a broken
     * configuration fails at init rather than on a later call.
     */
    val cseConfig: CSEConfiguration = parseConfig(initResponse.data)

    @Deprecated("Use the new encryptCardData(card: Card) method instead", ReplaceWith("encryptCardData(card)"))
    fun encryptCard(card: Card): String {
        return encryptCardData(card)
    }

    fun encryptCardData(card: Card): String {
        // The configured holder reference replaces any value the caller set, so the encrypted
        // payload always carries the configured one.
        val cardToEncrypt = card.copy(holderReference = cseConfig.holderReference)
        val jsonCard = json.encodeToString(Card.serializer(), cardToEncrypt)
        val header = JWEHeader(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A256CBC_HS512)
        val jwe = JWEObject(header, Payload(jsonCard))
        // The key is decoded again on every call rather than cached.
        val publicKey = getPublicKey(extractPublicKey())
        jwe.encrypt(RSAEncrypter(publicKey))
        return jwe.serialize()
    }

    @Throws(
        IllegalArgumentException::class,
        IOException::class,
        MalformedURLException::class,
        IllegalStateException::class
    )
    fun tokenize(
        card: Card,
        futureUsage: FutureUsage? = null,
        storeInstrument: Boolean? = true
    ): TokenizeResponse {
        // These checks throw IllegalArgumentException before any encryption or network work is
        // done.
        require(card.cardNumber != null) { "card.cardNumber must not be null" }
        require(card.expiryMonth != null) { "card.expiryMonth must not be null" }
        require(card.expiryYear != null) { "card.expiryYear must not be null" }
        val encryptedCard = encryptCardData(card = card)

        // Encryption can succeed with only a vault key, but tokenizing still needs the
        // tokenization section for its id and link.
        val tokenization = this.cseConfig.tokenization ?: throw IllegalArgumentException("Missing tokenization config")
        val url = URL(tokenization.links.tokenize.href)

        // A new UUID is made on every call, so calling tokenize again sends a different
        // idempotency key.
        val headers = mapOf(
            "Content-Type" to "application/json",
            "Authorization" to "Bearer ${this.cseConfig.token}",
            "x-idempotency-key" to UUID.randomUUID().toString()
        )

        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = tokenization.links.tokenize.method
            doOutput = true
            headers.forEach { setRequestProperty(it.key, it.value) }
        }

        try {
            val request = TokenizationRequest(
                id = tokenization.id,
                holderReference = cseConfig.holderReference,
                encryptedInstrumentDetails = encryptedCard,
                futureUsage = futureUsage,
                storeInstrument = storeInstrument
            )
            val jsonRequest = json.encodeToString(TokenizationRequest.serializer(), request)

            // The use block closes the output stream; reading responseCode afterwards is what
            // returns the server's reply.
            connection.outputStream.use { it.write(jsonRequest.toByteArray()); it.flush() }

            // Only 201 counts as success; any other status, 200 included, is read from the error
            // stream (the body when there is none) and decoded as an error list.
            return if (connection.responseCode == HttpURLConnection.HTTP_CREATED) {
                val jsonResponse = readResponse(connection.inputStream)
                TokenizeResponse(
                    code = connection.responseCode,
                    instrument = json.decodeFromString(Instrument.serializer(), jsonResponse),
                    errors = null
                )
            } else {
                // A body that is not a JSON error list makes decodeFromString throw, and that
                // exception leaves this method.
                val jsonResponse = readResponse(connection.errorStream ?: connection.inputStream)
                val errors =  json.decodeFromString(JalrevanErrorList.serializer(), jsonResponse)
                TokenizeResponse(
                    code = connection.responseCode,
                    instrument = null,
                    errors = errors.errors
                )
            }
        } finally {
            // Runs after a normal return and after any exception.
            connection.disconnect()
        }
    }


    private fun readResponse(inputStream: InputStream): String {
        // The use block closes the reader and the stream under it; the text is read as UTF-8.
        return inputStream.bufferedReader().use { it.readText() }
    }

    @Throws(IllegalArgumentException::class)
    private fun parseConfig(data: String): CSEConfiguration {
        // The basic decoder throws IllegalArgumentException on any character outside the base64
        // alphabet, line breaks included.
        val decodedData = Base64.getDecoder().decode(data)
        return json.decodeFromString(CSEConfiguration.serializer(), String(decodedData, Charsets.UTF_8))
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class, IOException::class)
    private fun getPublicKey(pemPublicKey: String): RSAPublicKey {
        // Expects bare base64 of an X.509 key; PEM header lines or line breaks make the decoder
        // throw.
        val publicKeyBytes = Base64.getDecoder().decode(pemPublicKey)
        val keySpec = X509EncodedKeySpec(publicKeyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")
        return keyFactory.generatePublic(keySpec) as RSAPublicKey
    }

    @Throws(IllegalArgumentException::class)
    private fun extractPublicKey(): String {
        // When both sections are present, the tokenization key takes precedence over the vault
        // key.
        return when {
            this.cseConfig.tokenization != null -> this.cseConfig.tokenization.publicKey
            this.cseConfig.vaultConfiguration != null -> this.cseConfig.vaultConfiguration.encryptionPublicKey
            else -> throw IllegalArgumentException("Missing publicKey in configuration")
        }
    }

    companion object {

        /**
         * The constructor is private, so this is the only way to build an instance.
         */
        fun init(initResponse: InitResponse): JalrevanCSE =
            JalrevanCSE(initResponse)

        /**
         * The Json instance is shared by all instances; unknown server fields are skipped instead
         * of failing decoding.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
