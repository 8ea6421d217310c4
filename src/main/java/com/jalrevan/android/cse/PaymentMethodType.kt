/*
 * Lists the payment method kinds. kotlinx serialization writes each constant under its exact name,
 * so renaming one changes the encoded value.
 */
package com.jalrevan.android.cse

import kotlinx.serialization.Serializable

@Serializable
enum class PaymentMethodType {
    //generic
    card,

    //wallets
    applePay, googlePay,

    //bnpl
    klarna, klarna_paynow, klarna_account,

    payPal,

    undetermined
}
