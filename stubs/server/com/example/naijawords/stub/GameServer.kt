// Stand-in of the game's server, for the tests and the start command. It answers every path that
// ApiClient calls on a loopback port, from accounts, rooms, friends and tournaments kept in memory
// (nothing is saved), and plays by the app's own rules (BoardLayout, ScoreCalculator,
// LetterDistribution, WordFinder). Its word list is in Words.kt, a game room in Room.kt.
package com.example.naijawords.stub

import com.example.naijawords.game.BoardLayout
import com.example.naijawords.game.WordFinder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/** An error reply: [code] and, when [message] is set, {"error": message}. */
internal class Fail(val code: Int, message: String?) : Exception(message)

internal class Account(val id: Int, val name: String, val password: String?, val email: String?, val device: String?) {
    var avatar = "avatar1"
    var gems = 100
    val coins = 500
    var skin = "WOOD"
    val skins = mutableSetOf("WOOD")
    val avatars = mutableSetOf("avatar1", "avatar2", "avatar3", "avatar4")
    var games = 0; var wins = 0; var losses = 0; var streak = 0; var best = 0; var words = 0
    var seen = 0L
    val online get() = System.currentTimeMillis() - seen < 60_000
    val friends = mutableSetOf<Int>()
    /** Words played, with the day (epoch day) they were played on. */
    val playedOn = mutableListOf<Pair<Long, String>>()
    var dailyPaid = -1L

    fun spend(n: Int) {
        if (n > gems) throw Fail(402, "Not enough gems")
        gems -= n
    }
}

/** A friend request, or with a room [code] an invite to that room. */
private class Request(val id: Int, val from: Int, val to: Int, val code: String = "")

/** A seeded tournament; each account that joins gets its own field of bot entrants and group rooms. */
private class Tournament(val id: Int, val name: String, val fee: Int, val prize: Int) {
    val fields = HashMap<Int, List<Room>>()
}

private val AVATARS = (1..8).associate { "avatar$it" to listOf(0, 0, 0, 0, 40, 60, 120, 250)[it - 1] }
private val SKINS = linkedMapOf("WOOD" to 0, "ANKARA" to 50, "GWG" to 80, "NEON" to 150, "GOLD" to 300)
private val ENTRANTS = listOf("Chidi", "Amaka", "Tunde", "Ngozi", "Emeka", "Funke", "Bayo")
private const val HINT_GEMS = 10
private const val DAILY_TARGET = 3
private const val DAILY_REWARD = 30

private fun obj(vararg kv: Pair<String, Any?>) = JSONObject().apply { kv.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) } }
private val ok get() = obj("ok" to true)

class GameServer {
    /** What /config reports as min_version_code. */
    var minVersionCode = 0
    /** Racks to deal to human players first, e.g. "CATDOGS" ('*' = blank). */
    val nextRacks = ArrayDeque<String>()
    /** While true every request is dropped, so the client gets an IOException. */
    @Volatile var offline = false
    /** While true every request gets a gateway's HTML error page, as from a proxy in front of a server that is down. */
    @Volatile var gatewayDown = false
    /** Username to the last token posted to /fcm-token. */
    val fcmTokens: MutableMap<String, String> = ConcurrentHashMap()

    private var http: HttpServer? = null
    private var nextId = 1
    private val accounts = LinkedHashMap<Int, Account>()
    private val tokens = HashMap<String, Int>()
    private val rooms = LinkedHashMap<String, Room>()
    private val requests = mutableListOf<Request>()
    private val tournaments = listOf(
        Tournament(1, "Lagos Cup", 20, 200), Tournament(2, "Abuja Masters", 500, 0), Tournament(3, "Free Friday", 0, 0),
    )

    /** Starts on a free port of 127.0.0.1 and returns the port. */
    fun start(): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/", ::handle)
        s.start()
        http = s
        return s.address.port
    }

    fun stop() {
        http?.stop(0)
    }

    private fun handle(ex: HttpExchange) {
        // Closing without a reply drops the connection.
        if (offline) return ex.close()
        if (gatewayDown) return ex.run { sendResponseHeaders(502, 0); responseBody.use { it.write("<html>Bad Gateway</html>".toByteArray()) } }
        var code = 200
        val out: JSONObject? = try {
            val text = ex.requestBody.bufferedReader().readText()
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            synchronized(this) {
                route(ex.requestMethod, ex.requestURI.path, query, if (text.isBlank()) JSONObject() else JSONObject(text), token)
            }
        } catch (f: Fail) {
            code = f.code
            f.message?.let { obj("error" to it) }
        } catch (e: Exception) {
            code = 500
            obj("error" to e.toString())
        }
        val bytes = out?.toString()?.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    private fun session(a: Account): JSONObject {
        val t = UUID.randomUUID().toString()
        tokens[t] = a.id
        return obj("token" to t, "user_id" to a.id, "name" to a.name, "avatar" to a.avatar)
    }

    private fun newAccount(name: String?, password: String?, email: String?, device: String?): Account {
        val id = nextId++
        return Account(id, name ?: "Player$id", password, email, device).also { accounts[id] = it }
    }

    private fun byName(name: String) = accounts.values.firstOrNull { it.name.equals(name, ignoreCase = true) }
    private fun account(id: Int) = accounts[id] ?: throw Fail(404, "No such player")
    private fun room(code: String) = rooms[code] ?: throw Fail(404, "No such room")
    private fun tournament(id: String) = tournaments.firstOrNull { "${it.id}" == id } ?: throw Fail(404, "No such tournament")
    private fun request(id: String, me: Account, invite: Boolean) =
        requests.firstOrNull { "${it.id}" == id && it.to == me.id && it.code.isNotEmpty() == invite } ?: throw Fail(404, "No such request")

    private fun newRoom(mode: String, language: String, noHints: Boolean, turnSeconds: Int, matchSeconds: Int): Room {
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        var code: String
        do code = (1..6).map { chars.random() }.joinToString("") while (code in rooms)
        return Room(code, mode, language, noHints, turnSeconds, matchSeconds, this).also { rooms[code] = it }
    }

    private fun today() = LocalDate.now().toEpochDay()
    private fun dailyLetter() = "AEIOT"[(today() % 5).toInt()]
    private fun progress(a: Account) = a.playedOn.count { it.first == today() && dailyLetter() in it.second }

    /** Counts the words [a] just played; the daily reward is paid once, when the target is reached. */
    internal fun played(a: Account, words: List<String>) {
        a.words += words.size
        words.forEach { a.playedOn += today() to it }
        if (progress(a) >= DAILY_TARGET && a.dailyPaid != today()) {
            a.gems += DAILY_REWARD
            a.dailyPaid = today()
        }
    }

    private fun route(m: String, path: String, q: Map<String, String>, b: JSONObject, token: String?): JSONObject? {
        when ("$m $path") {
            "GET /config" -> return obj("min_version_code" to minVersionCode)
            "POST /register" -> {
                val d = b.optString("device_id")
                return session(accounts.values.firstOrNull { it.device == d && it.password == null } ?: newAccount(null, null, null, d))
            }
            "POST /signup" -> {
                val name = b.optString("username").trim()
                if (name.isEmpty() || b.optString("password").isEmpty()) throw Fail(400, "Enter a username and a password")
                if (byName(name) != null) throw Fail(409, "That username is taken")
                return session(newAccount(name, b.optString("password"), b.optString("email").ifBlank { null }, null))
            }
            "POST /login" -> {
                val a = byName(b.optString("username").trim())?.takeIf { it.password != null && it.password == b.optString("password") }
                return session(a ?: throw Fail(401, "Wrong username or password"))
            }
            "POST /google-login" -> {
                val idToken = b.optString("id_token")
                if (!idToken.startsWith("stub-google:")) throw Fail(401, "Google sign-in failed")
                val email = idToken.removePrefix("stub-google:")
                val name = email.substringBefore('@').let { if (byName(it) == null) it else "$it$nextId" }
                return session(accounts.values.firstOrNull { it.email == email } ?: newAccount(name, null, email, null))
            }
        }
        val me = tokens[token]?.let(accounts::get) ?: throw Fail(401, "Sign in first")
        me.seen = System.currentTimeMillis()
        val parts = path.split('/')
        val id = parts.getOrElse(2) { "" }
        val mine by lazy { rooms.values.filter { it.seatOf(me) >= 0 } }
        return when (m + " " + parts.joinToString("/") { if (it.matches(Regex("[A-Z0-9]+"))) "*" else it }) {
            "POST /fcm-token" -> ok.also { fcmTokens[me.name] = b.optString("token") }
            "GET /me" -> obj(
                "name" to me.name, "avatar" to me.avatar, "coins" to me.coins, "gems" to me.gems, "active_skin" to me.skin,
                "games" to me.games, "wins" to me.wins, "losses" to me.losses, "streak" to me.streak,
                "best_score" to me.best, "words_played" to me.words,
            )
            "POST /me/delete" -> {
                accounts.remove(me.id)
                tokens.values.removeAll { it == me.id }
                accounts.values.forEach { it.friends -= me.id }
                requests.removeAll { it.from == me.id || it.to == me.id }
                obj("deleted" to true)
            }

            // Shop
            "GET /avatars" -> obj(
                "avatars" to JSONArray(AVATARS.map { (a, price) -> obj("id" to a, "url" to "/landing/$a.png", "price" to price, "owned" to (a in me.avatars)) }),
                "gems" to me.gems, "active" to me.avatar,
            )
            "POST /avatar" -> ok.also {
                me.avatar = b.optString("avatar").takeIf { it in me.avatars } ?: throw Fail(403, "You don't own that avatar")
            }
            "POST /avatar/unlock" -> {
                val a = b.optString("avatar")
                val price = AVATARS[a] ?: throw Fail(404, "No such avatar")
                if (a !in me.avatars) { me.spend(price); me.avatars += a }
                me.avatar = a
                obj("ok" to true, "gems" to me.gems)
            }
            "GET /skins" -> obj(
                "owned" to JSONArray(me.skins), "active" to me.skin, "gems" to me.gems,
                "catalog" to JSONArray(SKINS.map { (s, price) -> obj("skin" to s, "price" to price) }),
            )
            "POST /skins/unlock" -> {
                val s = b.optString("skin")
                val price = SKINS[s] ?: throw Fail(404, "No such skin")
                if (s !in me.skins) { me.spend(price); me.skins += s }
                obj("ok" to true, "gems" to me.gems)
            }
            "POST /skins/active" -> ok.also {
                me.skin = b.optString("skin").takeIf { it in me.skins } ?: throw Fail(403, "You don't own that skin")
            }

            // Rooms
            "POST /rooms" -> {
                val mode = b.optString("mode", "bot")
                val r = newRoom(mode, b.optString("language", "en"), b.optBoolean("no_hints"), b.optInt("turn_seconds", 90), b.optInt("match_seconds"))
                r.join(me)
                if (mode != "friends") r.add(Seat(null))
                r.json(me)
            }
            "POST /rooms/*/join" -> room(id).apply { join(me) }.json(me)
            "GET /rooms/*/state" -> room(id).let { if (it.version > (q["since"]?.toIntOrNull() ?: -1)) it.json(me) else JSONObject() }
            "POST /rooms/*/move" -> {
                val r = room(id)
                val key = b.optString("idempotency_key").takeIf { it.isNotEmpty() }?.let { "${me.id}:$it" }
                key?.let { r.replies[it] }?.let { return JSONObject(it) }
                r.move(r.seatOf(me), b)
                r.json(me).also { reply -> key?.let { r.replies[it] = reply.toString() } }
            }
            "POST /rooms/*/hint" -> {
                val r = room(id)
                val seat = r.seats.getOrNull(r.seatOf(me)) ?: throw Fail(403, "You are not in this game")
                if (r.noHints) throw Fail(403, "Hints are off in this game")
                if (me.gems < HINT_GEMS) throw Fail(402, "Not enough gems")
                val f = WordFinder.best(r.cells(), seat.rack, WORDS.keys) ?: return obj("found" to false)
                me.spend(HINT_GEMS)
                obj("found" to true, "word" to f.word, "gems" to me.gems, "placements" to JSONArray(f.tiles.map { (i, t) ->
                    obj("r" to i / BoardLayout.SIZE, "c" to i % BoardLayout.SIZE, "letter" to "${t.letter}", "blank" to (i in f.blanks))
                }))
            }
            "POST /rooms/*/react" -> ok.also {
                room(id).reaction = obj("text" to b.optString("text"), "from_user_id" to me.id, "at" to System.currentTimeMillis())
            }
            "POST /rooms/*/invite" -> ok.also { requests += Request(nextId++, me.id, account(b.optInt("friend_id")).id, room(id).code) }
            "GET /invites" -> obj("invites" to JSONArray(requests.filter { it.to == me.id && it.code.isNotEmpty() }.map {
                val from = accounts.getValue(it.from)
                obj("id" to it.id, "code" to it.code, "from_name" to from.name, "from_avatar" to from.avatar)
            }))
            "POST /invites/*/accept" -> {
                val i = request(id, me, invite = true)
                room(i.code).join(me)
                requests -= i
                obj("code" to i.code)
            }
            "POST /invites/*/decline" -> ok.also { requests -= request(id, me, invite = true) }
            "GET /lobby" -> obj("rooms" to JSONArray(rooms.values.filter { it.mode == "friends" && it.status == "waiting" && it.seatOf(me) < 0 }.map {
                obj("code" to it.code, "host" to it.seats[0].name, "avatar" to it.seats[0].avatar, "language" to it.language, "players" to it.seats.size)
            }))
            "GET /my-games" -> obj("games" to JSONArray(mine.filter { !it.finished }.map { r ->
                val s = r.seatOf(me)
                val o = r.other(s)
                obj("code" to r.code, "mode" to r.mode, "opponent" to o?.name.orEmpty(), "your_turn" to r.yourTurn(s),
                    "opp_online" to (o != null && o.acc?.online != false))
            }))
            // Bot games and rooms nobody joined.
            "POST /games/end-all" -> {
                val ended = mine.filter { !it.finished && it.other(it.seatOf(me))?.acc == null }
                ended.forEach { it.finish() }
                obj("ended" to ended.size)
            }
            "GET /matches" -> obj("matches" to JSONArray(mine.filter { it.finished && it.seats.size == 2 }.reversed().map { r ->
                val s = r.seatOf(me)
                val o = r.seats[1 - s]
                obj("room_code" to r.code, "opponent" to o.name, "avatar" to o.avatar, "my_score" to r.seats[s].score,
                    "opp_score" to o.score, "result" to when (r.winner) { s -> "win"; -1 -> "draw"; else -> "loss" })
            }))

            // Words
            "GET /define" -> {
                val w = q["word"].orEmpty().trim().uppercase()
                val entries = WORDS[w].orEmpty()
                obj("word" to w, "playable" to entries.isNotEmpty(), "languages" to JSONArray(entries.map { it.language }.distinct()),
                    "entries" to JSONArray(entries.map {
                        obj("headword" to w, "language" to it.language, "meaning" to it.meaning, "examples" to JSONArray(listOfNotNull(it.example)))
                    }))
            }
            "POST /suggest" -> obj("ok" to true, "already" to (b.optString("word").trim().uppercase() in WORDS))

            // People
            "GET /friends" -> obj("friends" to JSONArray(me.friends.mapNotNull(accounts::get).map {
                obj("id" to it.id, "name" to it.name, "avatar" to it.avatar, "online" to it.online, "presence" to if (it.online) "online" else "offline")
            }))
            "GET /friends/search" -> {
                val text = q["q"].orEmpty().trim()
                val found = if (text.isEmpty()) emptyList() else accounts.values.filter { it !== me && it.name.contains(text, ignoreCase = true) }
                obj("users" to JSONArray(found.take(20).map { obj("id" to it.id, "name" to it.name, "avatar" to it.avatar) }))
            }
            "POST /friends/add" -> {
                val other = account(b.optInt("friend_id"))
                if (other === me) throw Fail(400, "You can't add yourself")
                val asked = requests.firstOrNull { it.from == other.id && it.to == me.id && it.code.isEmpty() }
                if (asked != null) befriend(asked)
                else if (other.id !in me.friends && !pendingOut(me, other)) requests += Request(nextId++, me.id, other.id)
                ok
            }
            "GET /friend-requests" -> obj("requests" to JSONArray(requests.filter { it.to == me.id && it.code.isEmpty() }.map {
                val from = accounts.getValue(it.from)
                obj("id" to it.id, "from_id" to from.id, "from_name" to from.name, "from_avatar" to from.avatar)
            }))
            "POST /friend-requests/*/accept" -> ok.also { befriend(request(id, me, invite = false)) }
            "POST /friend-requests/*/decline" -> ok.also { requests -= request(id, me, invite = false) }
            "GET /leaderboard" -> obj("leaders" to JSONArray(accounts.values.sortedWith(compareBy({ -it.wins }, { -it.best })).map {
                val rel = when {
                    it === me -> "self"
                    it.id in me.friends -> "friends"
                    pendingOut(me, it) -> "pending_out"
                    else -> "none"
                }
                obj("id" to it.id, "name" to it.name, "avatar" to it.avatar, "wins" to it.wins, "best" to it.best, "rel" to rel)
            }))

            "GET /daily" -> obj(
                "letter" to "${dailyLetter()}", "target" to DAILY_TARGET, "reward" to DAILY_REWARD, "progress" to progress(me),
                "completed" to (me.dailyPaid == today()), "gems" to me.gems,
                "leaderboard" to JSONArray(accounts.values.map { it to progress(it) }.filter { it.second > 0 }.sortedByDescending { it.second }
                    .take(10).map { (a, n) -> obj("name" to a.name, "progress" to n) }),
            )

            // Tournaments
            "GET /tournaments" -> obj("tournaments" to JSONArray(tournaments.map { summary(it, me) }), "gems" to me.gems)
            "GET /tournaments/*" -> detail(tournament(id), me)
            "POST /tournaments/*/join" -> {
                val t = tournament(id)
                if (me.id !in t.fields) {
                    me.spend(t.fee)
                    t.fields[me.id] = (0..2).map { k ->
                        newRoom("tournament", "en", false, 90, 0).apply { join(me); add(Seat(null, ENTRANTS[k], "avatar${k + 2}")) }
                    }
                }
                ok
            }
            else -> throw Fail(404, null)
        }
    }

    private fun pendingOut(from: Account, to: Account) = requests.any { it.from == from.id && it.to == to.id && it.code.isEmpty() }

    private fun befriend(r: Request) {
        requests -= r
        account(r.from).friends += r.to
        account(r.to).friends += r.from
    }

    private fun summary(t: Tournament, me: Account): JSONObject {
        val joined = me.id in t.fields
        return obj(
            "id" to t.id, "name" to t.name, "status" to if (joined) "active" else "open", "entry_fee_gems" to t.fee,
            "prize_gems" to t.prize, "cash_note" to "", "max_players" to ENTRANTS.size + 1,
            "entrants" to if (joined) ENTRANTS.size + 1 else 0, "joined" to joined,
        )
    }

    // The caller and three entrants make group 1 (the caller plays each of them), the other four
    // group 2; the semi-finals pair each group's first with the other's second.
    private fun detail(t: Tournament, me: Account): JSONObject {
        val games = t.fields[me.id] ?: return summary(t, me).put("your_gems", me.gems)
        fun row(name: String, avatar: String, played: List<Pair<Room, Int>>): JSONObject {
            val done = played.filter { it.first.finished }
            return obj("name" to name, "avatar" to avatar, "played" to done.size, "wins" to done.count { (r, s) -> r.winner == s },
                "diff" to done.sumOf { (r, s) -> r.seats[s].score - r.seats[1 - s].score })
        }
        val rows = listOf(row(me.name, me.avatar, games.map { it to 0 })) +
            ENTRANTS.mapIndexed { k, n -> row(n, "avatar${k + 2}", games.getOrNull(k)?.let { listOf(it to 1) }.orEmpty()) }
        val groups = rows.chunked(4).map { g -> g.sortedWith(compareBy({ -it.getInt("wins") }, { -it.getInt("diff") })) }
        fun semi(a: JSONObject, b: JSONObject) = obj("round" to 1, "p1" to a.getString("name"), "p1_avatar" to a.getString("avatar"),
            "p2" to b.getString("name"), "p2_avatar" to b.getString("avatar"), "status" to "pending", "winner_id" to 0, "p1_score" to 0, "p2_score" to 0)
        return summary(t, me).put("your_gems", me.gems).put("winner", JSONObject.NULL)
            .put("your_matches", JSONArray(games.map { r -> obj("room_code" to r.code, "opponent" to r.seats[1].name, "opponent_avatar" to r.seats[1].avatar, "stage" to "group") }))
            .put("groups", JSONArray(groups.mapIndexed { k, g -> obj("group" to k + 1, "rows" to JSONArray(g)) }))
            .put("knockout", JSONArray(listOf(semi(groups[0][0], groups[1][1]), semi(groups[1][0], groups[0][1]))))
    }
}
