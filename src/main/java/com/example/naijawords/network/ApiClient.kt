package com.example.naijawords.network

import com.example.naijawords.game.BoardLayout
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ApiClient {
    /**
     * Paths are appended directly to BASE, so each path must begin with "/". The system property
     * naijawords.server points it at another server, such as a stand-in on this machine.
     */
    private val BASE get() = System.getProperty("naijawords.server") ?: "https://api.boardgame.example"

    // Google web OAuth client ID.
    const val GOOGLE_WEB_CLIENT_ID =
        "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"

    /**
     * HTTP method + path + optional JSON body + optional auth token.
     * Throws ApiException on a non-2xx response with the server's `error`
     * field as message; returns the parsed JSONObject on success.
     *
     * An IOException is retried up to MAX_RETRIES attempts with a growing
     * pause between them, but only when the request is idempotent. Other
     * exceptions propagate immediately.
     */
    internal fun http(
        method: String,
        path: String,
        body: JSONObject? = null,
        token: String?,
        // Whether a failed attempt may be sent again; defaults to true for GET.
        idempotent: Boolean = method == "GET"
    ): JSONObject {
        var attempt = 0
        while (true) {
            try {
                return httpOnce(method, path, body, token)
            } catch (e: IOException) {
                // Non-idempotent requests are never re-sent.
                if (!idempotent) throw e
                attempt++
                if (attempt >= MAX_RETRIES) throw e
                // Pause 500ms, then 1000ms.
                try {
                    // Attempt counts failures so far. With MAX_RETRIES = 3 the pauses are 500 * 1
                    // = 500 ms and 500 * 2 = 1000 ms, and the third failure is rethrown without a
                    // pause.
                    Thread.sleep(500L * attempt)
                } catch (ignored: InterruptedException) {
                    // Go on with the next attempt.
                }
            }
        }
    }

    /**
     * This is the total number of sends, not extra retries: 3 means the first send plus at most
     * two re-sends.
     */
    private const val MAX_RETRIES = 3

    private fun httpOnce(
        method: String,
        path: String,
        body: JSONObject?,
        token: String?
    ): JSONObject {
        val conn = (URL(BASE + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Timeouts are in milliseconds. A timeout raises an IOException, so idempotent
            // requests are retried after one.
            connectTimeout = 20000
            readTimeout = 30000
            setRequestProperty("Accept", "application/json")
            // A null or blank token sends no Authorization header, so the request goes out
            // unauthenticated.
            if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
        }
        // doOutput and Content-Type must be set before outputStream is opened, because opening it
        // connects and request properties can no longer change.
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            // The body is always encoded as UTF-8 to match the JSON content type.
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        }
        // Reading responseCode sends the request and waits for the reply, so it must come after
        // the body is written.
        val (code, text) = try {
            val code = conn.responseCode
            val stream = if (code in 200..299) {
                conn.inputStream
            } else {
                // errorStream is null when the server sent no error body; that reads as a blank
                // body.
                conn.errorStream
            }
            code to stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        } finally {
            // Disconnect only after the whole body has been read into text, or once reading fails.
            conn.disconnect()
        }
        // A blank body becomes an empty object. A success with no body then returns {}, and an
        // error with no body, or with a body that isn't JSON, falls back to "HTTP <code>".
        val json = try {
            if (text.isNotBlank()) JSONObject(text) else JSONObject()
        } catch (e: JSONException) {
            if (code in 200..299) throw e else JSONObject()
        }
        if (code !in 200..299) {
            // A 404 whose body has no "error" field is thrown as ApiException(404, "HTTP 404").
            throw ApiException(code, json.optString("error", "HTTP $code"))
        }
        return json
    }

    /**
     * Each suspend wrapper below switches to Dispatchers.IO before making its request, so callers
     * on the main thread don't run it there.
     */
    suspend fun ensureRegistered(): String = withContext(Dispatchers.IO) {
        ensureRegisteredRequest()
    }

    // The server's minimum supported app version code.
    suspend fun minVersion(): Int = withContext(Dispatchers.IO) {
        minVersionRequest()
    }

    suspend fun createRoom(
        mode: String,
        language: String,
        noHints: Boolean = false,
        botLevel: String = "medium",
        matchMinutes: Int = 0,
        turnSeconds: Int = 90
    ): NetState = withContext(Dispatchers.IO) {
        createRoomRequest(mode, language, noHints, botLevel, matchMinutes, turnSeconds)
    }

    // Register this device's FCM push token on the account.
    suspend fun registerFcmToken(token: String): Unit = withContext(Dispatchers.IO) {
        registerFcmTokenRequest(token)
    }

    // Normalises an avatar value (an absolute URL or a bare "avatarN" key) to
    // the image URL to show, or null when it is neither.
    fun avatarUrl(value: String?): String? {
        // A null value becomes "" and ends up as null. Trimming lets " avatar3 " match.
        val v = value.orEmpty().trim()
        // Any value starting with "http" passes through unchanged, which covers both http and
        // https URLs.
        if (v.startsWith("http")) return v
        // The match is case-sensitive and needs at least one digit. "avatar12" maps to
        // BASE/landing/avatar12.png, while "avatar" and "Avatar3" return null.
        if (Regex("""^avatar\d+$""").matches(v)) return "$BASE/landing/$v.png"
        return null
    }

    suspend fun avatars(): AvatarCatalog = withContext(Dispatchers.IO) {
        avatarsRequest()
    }

    /** Apply an avatar key to the account. */
    suspend fun setAvatar(avatar: String): Unit = withContext(Dispatchers.IO) {
        setAvatarRequest(avatar)
    }

    /** Unlock a premium avatar with coins. Returns the new coin balance. */
    suspend fun unlockAvatar(avatar: String): Int = withContext(Dispatchers.IO) {
        unlockAvatarRequest(avatar)
    }

    suspend fun joinRoom(code: String): NetState = withContext(Dispatchers.IO) {
        joinRoomRequest(code)
    }

    suspend fun state(code: String, since: Int): NetState? = withContext(Dispatchers.IO) {
        stateRequest(code, since)
    }

    suspend fun move(
        code: String, type: String,
        placements: List<NetPlacement>,
        idempotencyKey: String
    ): NetState = withContext(Dispatchers.IO) {
        // The arguments go to moveRequest in a different order from this function's parameters, so
        // keep them matched by position.
        moveRequest(placements, type, idempotencyKey, code)
    }

    suspend fun swap(code: String, tiles: List<Char>, idempotencyKey: String): NetState =
        withContext(Dispatchers.IO) {
            // As with move, swapRequest takes tiles, key, code, which differs from this
            // signature's order.
            swapRequest(tiles, idempotencyKey, code)
        }

    suspend fun resign(code: String): NetState = withContext(Dispatchers.IO) {
        resignRequest(code)
    }

    suspend fun lobby(): List<LobbyRoom> = withContext(Dispatchers.IO) {
        lobbyRequest()
    }

    /** My games. */
    suspend fun myGames(): List<MyGame> = withContext(Dispatchers.IO) {
        myGamesRequest()
    }

    /** End every game you're in at once. */
    suspend fun endAllGames(): Int = withContext(Dispatchers.IO) {
        endAllGamesRequest()
    }

    /** Delete the signed-in account on the server. */
    suspend fun deleteAccount(): Boolean = withContext(Dispatchers.IO) {
        deleteAccountRequest()
    }

    /** Ask the server for a hint. */
    suspend fun hint(code: String): HintResult = withContext(Dispatchers.IO) {
        hintRequest(code)
    }

    /** Send a reaction line to your opponent. */
    suspend fun sendReaction(code: String, text: String): JSONObject =
        withContext(Dispatchers.IO) {
            sendReactionRequest(code, text)
        }

    /** Create a server-side account. */
    suspend fun signup(username: String, password: String, email: String = ""): Unit =
        withContext(Dispatchers.IO) { signupRequest(username, password, email) }

    /** Log in to an existing server-side account. */
    suspend fun login(username: String, password: String): Unit =
        withContext(Dispatchers.IO) { loginRequest(username, password) }

    /** Sign in with a Google ID token. */
    suspend fun googleLogin(idToken: String): Unit =
        withContext(Dispatchers.IO) { googleLoginRequest(idToken) }

    /** Look up a word's definition on the server. */
    suspend fun define(word: String): DefineResult = withContext(Dispatchers.IO) {
        defineRequest(word)
    }

    /** Suggest a brand-new word for the server's word list. */
    suspend fun suggestWord(word: String, language: String, definition: String): Boolean =
        withContext(Dispatchers.IO) { suggestWordRequest(word, language, definition) }

    /** The signed-in user's profile. */
    suspend fun me(): MeProfile = withContext(Dispatchers.IO) {
        meRequest()
    }

    suspend fun friends(): List<Friend> = withContext(Dispatchers.IO) {
        friendsRequest()
    }

    /** Invite a friend to a game room. */
    suspend fun invite(code: String, friendId: Int): Boolean =
        withContext(Dispatchers.IO) { inviteRequest(code, friendId) }

    /** Pending game invites sent to you. */
    suspend fun invites(): List<GameInvite> = withContext(Dispatchers.IO) {
        invitesRequest()
    }

    /** Accept a pending invite. */
    suspend fun acceptInvite(id: Int): String = withContext(Dispatchers.IO) {
        acceptInviteRequest(id)
    }

    /** Decline a pending invite. */
    suspend fun declineInvite(id: Int): Boolean = withContext(Dispatchers.IO) {
        declineInviteRequest(id)
    }

    /** Ask to end the game early. */
    suspend fun endGame(code: String): NetState = withContext(Dispatchers.IO) {
        endGameRequest(code)
    }

    /** Withdraw an outstanding "end game" request. */
    suspend fun cancelEnd(code: String): NetState = withContext(Dispatchers.IO) {
        cancelEndRequest(code)
    }

    /** Search users by username to add. */
    suspend fun searchFriends(q: String): List<SearchUser> =
        withContext(Dispatchers.IO) { searchFriendsRequest(q) }

    /** Send a friend request to [id]. */
    suspend fun addFriend(id: Int): Boolean = withContext(Dispatchers.IO) {
        addFriendRequest(id)
    }

    /** Incoming friend requests waiting on you. */
    suspend fun friendRequests(): List<FriendRequest> =
        withContext(Dispatchers.IO) { friendRequestsRequest() }

    suspend fun acceptFriendRequest(id: Int): Boolean = withContext(Dispatchers.IO) {
        acceptFriendRequestRequest(id)
    }

    suspend fun declineFriendRequest(id: Int): Boolean = withContext(Dispatchers.IO) {
        declineFriendRequestRequest(id)
    }

    // The signed-in player's matches.
    suspend fun matches(): List<MatchRow> = withContext(Dispatchers.IO) {
        matchesRequest()
    }

    // Today's daily info.
    suspend fun daily(): DailyInfo = withContext(Dispatchers.IO) { dailyRequest() }

    // The skin catalog and ownership.
    suspend fun skins(): SkinInfo = withContext(Dispatchers.IO) { skinsRequest() }

    /** Buy a skin with coins; returns the new coin balance. */
    suspend fun unlockSkin(skin: String): Int = withContext(Dispatchers.IO) {
        unlockSkinRequest(skin)
    }

    /** Activate an owned skin. */
    suspend fun setActiveSkin(skin: String): Boolean = withContext(Dispatchers.IO) {
        setActiveSkinRequest(skin)
    }

    // The server leaderboard.
    suspend fun leaderboard(): List<LeaderRow> = withContext(Dispatchers.IO) {
        leaderboardRequest()
    }

    // Tournament list.
    suspend fun listTournaments(): TournamentList = withContext(Dispatchers.IO) {
        listTournamentsRequest()
    }

    /** Join a tournament. */
    suspend fun joinTournament(id: Int): Unit = withContext(Dispatchers.IO) {
        joinTournamentRequest(id)
    }

    // Full tournament detail.
    suspend fun getTournament(id: Int): TournamentDetail = withContext(Dispatchers.IO) {
        getTournamentRequest(id)
    }

    internal fun parseState(j: JSONObject): NetState {
        val players = ArrayList<NetPlayer>()
        // A missing "players" array yields an empty list rather than an error.
        j.optJSONArray("players")?.let { arr ->
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                players.add(
                    NetPlayer(
                        name = o.optString("name"),
                        avatar = o.optString("avatar"),
                        score = o.optInt("score"),
                        isBot = o.optBoolean("is_bot"),
                        isYou = o.optBoolean("is_you")
                    )
                )
            }
        }
        val rack = ArrayList<Char>()
        j.optJSONArray("your_rack")?.let { arr ->
            for (i in 0 until arr.length()) {
                // Skip empty entries.
                val s = arr.optString(i)
                // Only the first character of each entry is kept, uppercased, so "ab" becomes 'A'.
                if (s.isNotEmpty()) rack.add(s[0].uppercaseChar())
            }
        }
        // optString(key) returns the string "null" for a JSON-null field, so
        // nullable fields are checked with isNull first.
        return NetState(
            code = j.optString("code"),
            version = j.optInt("version"),
            status = j.optString("status"),
            finished = j.optBoolean("finished", false),
            winner = if (j.isNull("winner")) null else j.optString("winner"),
            youWon = if (j.isNull("you_won")) null else j.optBoolean("you_won"),
            language = j.optString("language"),
            yourTurn = j.optBoolean("your_turn"),
            tilesInBag = j.optInt("tiles_in_bag"),
            board = parsePlacements(j.optJSONArray("board") ?: JSONArray()),
            players = players,
            yourRack = rack,
            message = if (j.isNull("message")) null
                      else j.optString("message").takeIf { it.isNotBlank() },
            noHints = j.optBoolean("no_hints", false),
            lastMoveCells = parseLastMoveCells(j),
            lastMoveByYou = j.optJSONObject("last_move")?.optBoolean("by_you", false) ?: false,
            lastMoveText = if (j.isNull("last_move_text")) null
                           else j.optString("last_move_text").takeIf { it.isNotBlank() },
            lastReaction = j.optJSONObject("last_reaction")?.let {
                NetReaction(
                    text = it.optString("text"),
                    fromUserId = it.optInt("from_user_id"),
                    at = it.optLong("at")
                )
            },
            // End-game request state and clocks.
            endPending = j.optJSONObject("end_request")?.optBoolean("pending", false) ?: false,
            endByYou = j.optJSONObject("end_request")?.optBoolean("by_you", false) ?: false,
            turnSecondsLeft = j.optInt("turn_seconds_left", 90),
            matchSeconds = j.optInt("match_seconds", 0),
            matchSecondsLeft = j.optInt("match_seconds_left", 0)
        )
    }

    // Board indices (r * 15 + c) of the cells listed in last_move.cells.
    private fun parseLastMoveCells(j: JSONObject): Set<Int> {
        // Without last_move or its cells, no cells are highlighted.
        val lm = j.optJSONObject("last_move") ?: return emptySet()
        val cells = lm.optJSONArray("cells") ?: return emptySet()
        val out = HashSet<Int>()
        for (i in 0 until cells.length()) {
            val o = cells.getJSONObject(i)
            // Each cell is flattened row-major on a 15-wide board, so r = 7, c = 7 gives 112.
            // Missing r or c counts as 0, and duplicate cells collapse into one entry.
            out.add(o.optInt("r") * BoardLayout.SIZE + o.optInt("c"))
        }
        return out
    }

    internal fun parsePlacements(a: JSONArray): List<NetPlacement> {
        val out = ArrayList<NetPlacement>()
        for (i in 0 until a.length()) {
            val o = a.getJSONObject(i)
            val letter = o.optString("letter")
            // Skip entries without a letter.
            if (letter.isNullOrEmpty()) continue
            out.add(
                NetPlacement(
                    r = o.optInt("r"),
                    c = o.optInt("c"),
                    letter = letter[0].uppercaseChar(),
                    blank = o.optBoolean("blank", false),
                    skin = o.optString("skin", "WOOD")
                )
            )
        }
        return out
    }
}
