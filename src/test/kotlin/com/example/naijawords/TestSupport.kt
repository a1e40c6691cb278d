package com.example.naijawords

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.example.naijawords.data.UserPreferences
import com.example.naijawords.localization.GameLocale
import com.example.naijawords.localization.LocalizationManager
import com.example.naijawords.network.ApiClient
import com.example.naijawords.stub.GameServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/** The stand-in server, started once on a free loopback port, with ApiClient pointed at it. */
object TestSupport {
    val server: GameServer by lazy {
        GameServer().also { System.setProperty("naijawords.server", "http://127.0.0.1:${it.start()}") }
    }
    private var count = 0

    fun uniqueName(prefix: String = "player") = "$prefix${System.nanoTime() % 1_000_000}${count++}"
}

/** Another account on the stand-in server, driven through its HTTP API. */
class Peer(val name: String = TestSupport.uniqueName("peer")) {
    private val signup = ApiClient.http(
        "POST", "/signup",
        JSONObject().put("username", name).put("password", "secret").put("device_id", name), null,
    )
    val token: String = signup.getString("token")
    val id: Int = signup.optInt("user_id")

    fun post(path: String, body: JSONObject = JSONObject()): JSONObject = ApiClient.http("POST", path, body, token)
    fun get(path: String): JSONObject = ApiClient.http("GET", path, null, token)
}

/**
 * Starts the stand-in server and, with [signedIn], signs a fresh account up (onboarding done),
 * then launches MainActivity in English. Tests reach the screen through [compose].
 */
class AppRule(private val signedIn: Boolean = true) : TestRule {
    val compose = createAndroidComposeRule<MainActivity>()
    var name = ""

    override fun apply(base: Statement, description: Description): Statement {
        // Signed in, Home first loads the profile, which moves its buttons: tests start after that.
        val loaded = object : Statement() {
            override fun evaluate() {
                if (signedIn) compose.waitUntil(5000) { compose.onAllNodes(hasText(name)).fetchSemanticsNodes().isNotEmpty() }
                base.evaluate()
            }
        }
        val inner = compose.apply(loaded, description)
        return object : Statement() {
            override fun evaluate() {
                TestSupport.server
                UserPreferences.init(ApplicationProvider.getApplicationContext())
                LocalizationManager.setLocale(GameLocale.ENGLISH)
                if (signedIn) {
                    name = TestSupport.uniqueName()
                    runBlocking { ApiClient.signup(name, "secret") }
                    UserPreferences.onboardingDone = true
                }
                inner.evaluate()
            }
        }
    }
}
