/*
 * Stand-in for the tokenization service that JalrevanCSE.tokenize posts to, which can't be had
 * here. Written from the library's callers: it serves on 127.0.0.1 at a free port, hands out the
 * InitResponse an app's backend would give, and answers the tokenize request for real by
 * decrypting the card with its own RSA private key.
 */
package com.jalrevan.android.cse.stubs

import com.jalrevan.android.cse.CSEConfiguration
import com.jalrevan.android.cse.Card
import com.jalrevan.android.cse.InitResponse
import com.jalrevan.android.cse.Instrument
import com.jalrevan.android.cse.InstrumentData
import com.jalrevan.android.cse.InstrumentStatus
import com.jalrevan.android.cse.JalrevanCSE.Companion.json
import com.jalrevan.android.cse.JalrevanError
import com.jalrevan.android.cse.JalrevanErrorList
import com.jalrevan.android.cse.Link
import com.jalrevan.android.cse.Links
import com.jalrevan.android.cse.PaymentMethodType
import com.jalrevan.android.cse.Tokenization
import com.jalrevan.android.cse.TokenizationRequest
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.crypto.RSADecrypter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.time.Instant
import java.util.Base64
import java.util.UUID

class TokenizationServer : AutoCloseable {
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val configuration = CSEConfiguration(
        token = UUID.randomUUID().toString(),
        holderReference = "holder-${UUID.randomUUID()}",
        tokenization = Tokenization(
            id = UUID.randomUUID(),
            publicKey = Base64.getEncoder().encodeToString(keyPair.public.encoded),
            links = Links(Link("POST", "http://127.0.0.1:${server.address.port}/tokenize"))
        )
    )

    init {
        server.createContext("/tokenize") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun initResponse(config: CSEConfiguration = configuration) = InitResponse(
        Base64.getEncoder().encodeToString(json.encodeToString(CSEConfiguration.serializer(), config).toByteArray())
    )

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer ${configuration.token}") {
            return fail(exchange, 401, "Unauthorized", "The bearer token is not valid")
        }
        val (request, card) = try {
            val request = json.decodeFromString(
                TokenizationRequest.serializer(),
                exchange.requestBody.bufferedReader().use { it.readText() }
            )
            val jwe = JWEObject.parse(request.encryptedInstrumentDetails).apply { decrypt(RSADecrypter(keyPair.private)) }
            request to json.decodeFromString(Card.serializer(), jwe.payload.toString())
        } catch (e: Exception) {
            return fail(exchange, 400, "Bad request", e.message ?: "The request can't be read")
        }
        if (request.id != configuration.tokenization!!.id) {
            return fail(exchange, 400, "Unknown tokenization", "No tokenization has the id ${request.id}")
        }
        val number = card.cardNumber.orEmpty()
        if (!number.matches(Regex("\\d{12,19}"))) {
            return fail(exchange, 422, "Invalid card number", "The card number must be 12 to 19 digits")
        }
        val instrument = Instrument(
            id = UUID.randomUUID(),
            createdAt = Instant.now(),
            holderId = UUID.nameUUIDFromBytes(request.holderReference.toByteArray()),
            holderReference = request.holderReference,
            paymentMethod = PaymentMethodType.card,
            status = if (request.storeInstrument == false) InstrumentStatus.transient else InstrumentStatus.enabled,
            data = InstrumentData(
                bin = number.take(6),
                suffix = number.takeLast(4),
                expiryMonth = card.expiryMonth,
                expiryYear = card.expiryYear
            ),
            futureUsage = request.futureUsage
        )
        send(exchange, 201, json.encodeToString(Instrument.serializer(), instrument))
    }

    private fun fail(exchange: HttpExchange, code: Int, title: String, detail: String) {
        val errors = JalrevanErrorList(listOf(JalrevanError(UUID.randomUUID(), title, detail)))
        send(exchange, code, json.encodeToString(JalrevanErrorList.serializer(), errors))
    }

    private fun send(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
