import com.jalrevan.android.cse.Card
import com.jalrevan.android.cse.FutureUsage
import com.jalrevan.android.cse.JalrevanCSE
import com.jalrevan.android.cse.stubs.TokenizationServer

/**
 * Starts the stand-in tokenization service, then encrypts and tokenizes the card given as
 * arguments: number, expiry month, expiry year and an optional futureUsage.
 */
fun main(args: Array<String>) {
    require(args.size >= 3) { "usage: NUMBER EXPIRY_MONTH EXPIRY_YEAR [FUTURE_USAGE]" }
    TokenizationServer().use { server ->
        val cse = JalrevanCSE.init(server.initResponse())
        val card = Card(cardNumber = args[0], expiryMonth = args[1], expiryYear = args[2])
        println("JWE: ${cse.encryptCardData(card)}")
        val response = cse.tokenize(card, args.getOrNull(3)?.let { FutureUsage.valueOf(it) })
        println("code: ${response.code}")
        response.instrument?.let {
            println("instrument ${it.id}: status=${it.status} bin=${it.data.bin} suffix=${it.data.suffix} futureUsage=${it.futureUsage}")
        }
        response.errors?.forEach { println("error: ${it.title}: ${it.detail}") }
    }
}
