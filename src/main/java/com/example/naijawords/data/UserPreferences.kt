package com.example.naijawords.data

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/** The player's settings and signed-in account, kept in SharedPreferences. [init] runs at the start. */
object UserPreferences {
    private lateinit var prefs: SharedPreferences

    /** The application, for its assets where no context is at hand (the practice game's words). */
    lateinit var app: Context
        private set

    fun init(context: Context) {
        app = context.applicationContext
        prefs = context.getSharedPreferences("naija_words", Context.MODE_PRIVATE)
    }

    /** Made on first use and kept, so the server knows this device across sign-ins. */
    val deviceId: String
        get() = prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }

    var authToken: String
        get() = prefs.getString("auth_token", "").orEmpty()
        set(v) = prefs.edit().putString("auth_token", v).apply()
    var userId: Int
        get() = prefs.getInt("user_id", 0)
        set(v) = prefs.edit().putInt("user_id", v).apply()
    var playerName: String
        get() = prefs.getString("player_name", "").orEmpty()
        set(v) = prefs.edit().putString("player_name", v).apply()
    var avatarEmoji: String
        get() = prefs.getString("avatar_emoji", "").orEmpty()
        set(v) = prefs.edit().putString("avatar_emoji", v).apply()
    var loggedIn: Boolean
        get() = prefs.getBoolean("logged_in", false)
        set(v) = prefs.edit().putBoolean("logged_in", v).apply()
    var onboardingDone: Boolean
        get() = prefs.getBoolean("onboarding_done", false)
        set(v) = prefs.edit().putBoolean("onboarding_done", v).apply()
    var heritageMode: Boolean
        get() = prefs.getBoolean("heritage_mode", false)
        set(v) = prefs.edit().putBoolean("heritage_mode", v).apply()
    var soundEnabled: Boolean
        get() = prefs.getBoolean("sound_enabled", true)
        set(v) = prefs.edit().putBoolean("sound_enabled", v).apply()
    var hapticsEnabled: Boolean
        get() = prefs.getBoolean("haptics_enabled", true)
        set(v) = prefs.edit().putBoolean("haptics_enabled", v).apply()
    var activeSkin: String
        get() = prefs.getString("active_skin", "WOOD") ?: "WOOD"
        set(v) = prefs.edit().putString("active_skin", v).apply()

    /** Board and tile size in the online game, 1 by default (set in Settings). */
    var boardScale: Float
        get() = prefs.getFloat("board_scale", 1f)
        set(v) = prefs.edit().putFloat("board_scale", v).apply()

    /** The unfinished online game, "" when there is none. */
    val activeRoomCode: String get() = prefs.getString("active_room_code", "").orEmpty()
    fun setActiveRoomCode(code: String) = prefs.edit().putString("active_room_code", code).apply()

    /** The saved GameLocale name, null until one is chosen. */
    val localeName: String? get() = prefs.getString("locale_name", null)
    fun setLocaleName(name: String) = prefs.edit().putString("locale_name", name).apply()

    /** Forgets the signed-in account; the device id and settings stay. */
    fun logout() {
        prefs.edit().remove("auth_token").remove("user_id").remove("logged_in").remove("active_room_code").apply()
    }
}
