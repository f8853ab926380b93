/*
 * Covers the purchase flow end to end: product check, order creation, the Play billing flow,
 * server verification, consumption, event reports and order queries. A PlayAccount assigned to
 * BillingClient.store decides how each billing flow ends and which purchases stay owned. The
 * static store and service answer are reset after each test. Each test checks the api's answer
 * codes together with the server requests recorded from an index taken before the purchase.
 */
package com.dalvatra.voyage

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.dalvatra.voyage.business.PurchaseBusiness
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CopyOnWriteArrayList

class PurchaseTest : SdkTestBase() {

    /** A Play account that pays every flow with [state] and owns what it bought until consumed. */
    private class PlayAccount(private val state: Int = Purchase.PurchaseState.PURCHASED) : BillingClient.Store {
        /**
         * Purchases bought and not yet consumed, in purchase order; read by owned and emptied by
         * consume.
         */
        val owned = CopyOnWriteArrayList<Purchase>()

        /**
         * Each checkout gets a unique token from nanoTime, takes the account's state and the
         * account ids passed in, and is added to owned.
         */
        override fun checkout(productId: String, productType: String, obfuscatedAccountId: String?, obfuscatedProfileId: String?) =
            Purchase(productId, "token-${System.nanoTime()}", state, 1, false, obfuscatedAccountId, obfuscatedProfileId)
                .also { owned += it }

        /**
         * Only in-app products are ever owned; any other type sees an empty list.
         */
        override fun owned(productType: String): List<Purchase> =
            if (productType == BillingClient.ProductType.INAPP) owned.toList() else emptyList()

        /**
         * Answers whether a purchase with that token was removed.
         */
        override fun consume(purchaseToken: String) = owned.removeIf { it.purchaseToken == purchaseToken }

        /** The pending purchase, paid now. */
        fun pay(): Purchase = owned.removeAt(0).let {
            Purchase(it.products[0], it.purchaseToken, Purchase.PurchaseState.PURCHASED, 1, false,
                it.accountIdentifiers!!.obfuscatedAccountId, it.accountIdentifiers!!.obfuscatedProfileId)
        }.also { owned += it }
    }

    @After
    fun unpayingAccount() {
        // These settings are static, so they're put back after each test: no store and an OK
        // service answer.
        BillingClient.store = null
        BillingClient.serviceAnswer = BillingClient.BillingResponseCode.OK
    }

    /** A logged-in player with the game's activity on top. */
    private fun player(): String {
        initSdk()
        // The Activity is set up after login, so it is the one on top when a purchase starts.
        val openId = answer { api.guestLogin(false, it) }.getJSONObject("result").getString("openId")
        Robolectric.buildActivity(Activity::class.java).setup()
        return openId
    }

    /**
     * Every purchase sends the same extra map, server s1.
     */
    private fun purchase(cpOrderNo: String, productId: String = "gem_60") =
        answer { api.purchase(cpOrderNo, productId, mapOf("server" to "s1"), it) }

    /** Waits for the operation event [eventId] among the requests from [from] on. */
    private fun awaitEvent(eventId: Int, from: Int) =
        await { requests("client/data", from).firstOrNull { it.contains("eventId=$eventId,") } }

    private fun JSONObject.purchaseResult() = getJSONObject("result")

    @Test
    fun unpaidPurchaseEndsCancelledAndIsReportedFailed() {
        player()
        val from = server.requests().size
        val answer = purchase("cp-unpaid")
        // With no store assigned, the purchase ends -400 after the product check and order
        // creation but with no verify request. Event 310 is reported and the order queries as
        // unpaid.
        assertEquals(-400, answer.getInt("code"))
        assertFalse(answer.getBoolean("result"))
        assertTrue(requests("client/recharge/product/check", from).single().contains("productId=gem_60"))
        val order = requests("client/recharge/order/create", from).single()
        // The order carries 0.99 USD for gem_60.
        assertTrue(order, order.contains("cpOrderNo=cp-unpaid, productId=gem_60, price=0.99, currency=USD"))
        awaitEvent(310, from)
        assertTrue(requests("client/recharge/google/verify", from).isEmpty())
        assertFalse(answer { api.orderQuery("cp-unpaid", it) }.getBoolean("result"))
    }

    @Test
    fun paidPurchaseIsVerifiedConsumedAndReported() {
        // The player's openId goes to startAppsFlyer before the purchase, and af_purchase is
        // expected in the log afterwards.
        api.startAppsFlyer(player())
        val account = PlayAccount()
        BillingClient.store = account
        val from = server.requests().size
        val answer = purchase("cp-paid")
        assertEquals(0, answer.getInt("code"))
        assertTrue(answer.getBoolean("result"))
        val verify = requests("client/recharge/google/verify", from).single()
        // The token, the server's order number beginning VO, and the product id all go to verify.
        assertTrue(verify, listOf("purchaseToken=token-", "orderNo=VO", "productId=gem_60").all { verify.contains(it) })
        // An empty account means the verified purchase was consumed.
        assertTrue(account.owned.isEmpty())
        // Event 311 is reported for the paid order, and orderQuery then answers true.
        awaitEvent(311, from)
        assertTrue(ShadowLog.getLogsForTag("AppsflyerEventBusiness").any { it.msg == "logEvent af_purchase success" })
        assertTrue(answer { api.orderQuery("cp-paid", it) }.getBoolean("result"))
    }

    @Test
    fun purchaseAnswersWhenPlayBillingCantConnect() {
        player()
        // The purchase connects anew while Play's billing service is down.
        PurchaseBusiness.getGooglePurchase().release()
        BillingClient.serviceAnswer = BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
        // The failed connection is answered -200 through the purchase callback.
        assertEquals(-200, purchase("cp-no-service").getInt("code"))
    }

    @Test
    fun purchaseRefusesLoggedOutPlayersOmegaIdsAndRecordsOver64Characters() {
        initSdk()
        // Before login, both purchase and orderQuery are -1002.
        assertEquals(-1002, purchase("cp-1").getInt("code"))
        assertEquals(-1002, answer { api.orderQuery("cp-1", it) }.getInt("code"))
        answer { api.guestLogin(false, it) }
        Robolectric.buildActivity(Activity::class.java).setup()
        // An Ω in either the order number or the product id is refused with -4002, and the message
        // quotes the character.
        for (answer in listOf(purchase("cpΩ1"), purchase("cp-1", "gemΩ60"))) {
            assertEquals(-4002, answer.getInt("code"))
            assertEquals("Invalid parameter: key word >Ω<", answer.getString("message"))
        }
        // "cp-" plus 60 nines is 63 characters, answered -402.
        assertEquals(-402, purchase("cp-" + "9".repeat(60)).getInt("code"))
    }

    @Test
    fun checkUnhandledPurchaseVerifiesAndConsumesOwnedPurchases() {
        player()
        val account = PlayAccount(Purchase.PurchaseState.PENDING)
        BillingClient.store = account
        // A PENDING checkout answers -401 and the purchase stays owned; pay then turns it into a
        // paid purchase.
        assertEquals(-401, purchase("cp-pending").getInt("code"))
        val paid = account.pay()
        // checkUnhandledPurchase verifies the owned purchase, consumes it and answers its cp
        // record, here cp-pending.
        val answer = answer { api.checkUnhandledPurchase(it) }
        assertEquals(0, answer.getInt("code"))
        assertTrue(answer.purchaseResult().getBoolean("result"))
        assertEquals("cp-pending", answer.purchaseResult().getJSONObject("cpRecord").getString("cpOrderNo"))
        assertTrue(account.owned.isEmpty())

        // Owned again after its order was verified (its consumption never reached Play).
        account.owned += paid
        // A purchase whose order was already verified is answered 90100 with result true, and it
        // is consumed again.
        val again = answer { api.checkUnhandledPurchase(it) }
        assertEquals(90100, again.getInt("code"))
        assertTrue(again.purchaseResult().getBoolean("result"))
        assertTrue(account.owned.isEmpty())
    }

    @Test
    fun purchaseOutsideAFlowReachesTheGlobalCallback() {
        player()
        val global = Answers()
        api.registerGlobalCallback(global)
        val account = PlayAccount(Purchase.PurchaseState.PENDING)
        BillingClient.store = account
        assertEquals(-401, purchase("cp-later").getInt("code"))
        // A purchase delivered outside any flow is verified and consumed, then reported to the
        // global callback with the cp record of its order.
        BillingClient.purchasedOutsideFlow(account.pay())
        val answer = await { global.all.firstOrNull() }
        assertEquals(0, answer.getInt("code"))
        assertEquals("cp-later", answer.purchaseResult().getJSONObject("cpRecord").getString("cpOrderNo"))
        assertTrue(answer.purchaseResult().getBoolean("result"))
        assertTrue(account.owned.isEmpty())
    }

    @Test
    fun productCheckAnswersTheProductConfig() {
        player()
        // productCheck answers the product config for gem_300: the store product id and type 0.
        val config = answer { api.productCheck("gem_300", it) }.getJSONObject("result")
        assertEquals("com.nortenex.heroestdmaze.gem300", config.getString("thirdProductId"))
        assertEquals(0, config.getInt("productType"))
    }

    @Test
    fun productDetailAddsTheStoresLocalizedPrice() {
        player()
        val detail = answer { api.productDetail("month_card", it) }.getJSONObject("result")
        // productDetail combines the product config with the localized price from the billing
        // store.
        assertEquals("Monthly Card", detail.getJSONObject("productConfigRes").getString("productName"))
        val price = detail.getJSONObject("productLocalizeConfig")
        assertEquals("USD", price.getString("priceCurrencyCode"))
        // 4,990,000 micros divided by 1,000,000 is 4.99, formatted as "$4.99".
        assertEquals(4_990_000L, price.getLong("priceAmountMicros"))
        assertEquals("$4.99", price.getString("formattedPrice"))
    }
}
