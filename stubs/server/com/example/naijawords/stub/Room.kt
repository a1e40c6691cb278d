// Stand-in of the game's server (tests and the start command): one game room, kept in memory.
package com.example.naijawords.stub

import com.example.naijawords.game.BoardLayout
import com.example.naijawords.game.ScoreCalculator
import com.example.naijawords.game.WordFinder
import com.example.naijawords.models.BoardCell
import com.example.naijawords.models.LetterDistribution
import com.example.naijawords.models.LetterTile
import org.json.JSONArray
import org.json.JSONObject

internal class Tile(val letter: Char, val blank: Boolean, val skin: String) {
    val tile get() = LetterTile(letter, if (blank) 0 else LetterDistribution.pointsFor(letter))
}

/** A player's place in a room: an account, or a bot (acc null) with its name and avatar. */
internal class Seat(val acc: Account?, private val botName: String = "Bot", private val botAvatar: String = "avatar5") {
    val rack = mutableListOf<Char>()
    var score = 0
    val name get() = acc?.name ?: botName
    val avatar get() = acc?.avatar ?: botAvatar
}

internal class Room(
    val code: String, val mode: String, val language: String, val noHints: Boolean,
    private val turnSeconds: Int, private val matchSeconds: Int, private val server: GameServer,
) {
    val seats = mutableListOf<Seat>()
    private val bag = LetterDistribution.newBag()
    private val board = LinkedHashMap<Int, Tile>()
    private var turn = 0
    var version = 0
    var status = "waiting"
    var winner = -1
    private var passes = 0
    private var endBy = -1
    private var lastBy = -1
    private var lastCells = emptyList<Int>()
    private var lastText: String? = null
    var reaction: JSONObject? = null
        set(v) { field = v; version++ }
    private val started = System.currentTimeMillis()
    private var turnStart = started
    /** Replies already given, by account and idempotency key. */
    val replies = HashMap<String, String>()

    val finished get() = status == "finished"
    fun seatOf(a: Account) = seats.indexOfFirst { it.acc === a }
    fun other(s: Int) = seats.getOrNull(1 - s)
    fun yourTurn(s: Int) = status == "active" && turn == s

    fun add(seat: Seat) {
        seats += seat
        deal(seat)
        status = if (seats.size == 2) "active" else "waiting"
        turnStart = System.currentTimeMillis()
        version++
    }

    fun join(a: Account) {
        if (seatOf(a) >= 0) return
        if (seats.size >= 2) throw Fail(409, "This room is full")
        add(Seat(a))
    }

    fun cells(): List<BoardCell> = BoardLayout.emptyBoard().mapIndexed { i, c -> board[i]?.let { c.copy(tile = it.tile) } ?: c }

    // Fills the rack to 7: a human takes the next of server.nextRacks first, then the bag.
    private fun deal(seat: Seat) {
        if (seat.rack.size >= 7) return
        val forced = if (seat.acc != null) server.nextRacks.removeFirstOrNull().orEmpty() else ""
        forced.take(7 - seat.rack.size).forEach { bag.remove(it); seat.rack += it }
        while (seat.rack.size < 7 && bag.isNotEmpty()) seat.rack += bag.removeAt(bag.lastIndex)
    }

    fun move(s: Int, b: JSONObject) {
        if (s < 0) throw Fail(403, "You are not in this game")
        if (finished) throw Fail(409, "The game is over")
        when (val type = b.optString("type")) {
            "resign" -> { lastText = "${seats[s].name} resigned"; finish(if (seats.size > 1) 1 - s else -1) }
            // A bot, or an opponent who asked first, accepts at once.
            "end" -> if (other(s)?.acc == null || endBy == 1 - s) finish() else { endBy = s; version++ }
            "end_cancel" -> { endBy = -1; version++ }
            "place", "pass", "swap" -> {
                if (status != "active") throw Fail(409, "Waiting for an opponent")
                if (turn != s) throw Fail(409, "Not your turn")
                when (type) {
                    "place" -> play(s, placements(b.optJSONArray("placements") ?: JSONArray(), seats[s]))
                    "pass" -> scoreless(s, "passed")
                    else -> swap(s, b.optJSONArray("tiles") ?: JSONArray())
                }
                while (status == "active" && seats[turn].acc == null) botTurn()
            }
            else -> throw Fail(400, "Unknown move: $type")
        }
    }

    private fun placements(a: JSONArray, seat: Seat): Map<Int, Tile> = (0 until a.length()).associate { i ->
        val o = a.getJSONObject(i)
        val r = o.optInt("r"); val c = o.optInt("c")
        if (r !in 0 until BoardLayout.SIZE || c !in 0 until BoardLayout.SIZE) throw Fail(400, "Off the board")
        r * BoardLayout.SIZE + c to Tile(o.optString("letter").uppercase().first(), o.optBoolean("blank"), seat.acc?.skin ?: "WOOD")
    }

    private fun play(s: Int, tiles: Map<Int, Tile>) {
        val seat = seats[s]
        val left = seat.rack.toMutableList()
        val cells = cells().toMutableList()
        for ((i, t) in tiles) {
            if (cells[i].tile != null) throw Fail(400, "That square is taken")
            if (!left.remove(if (t.blank) '*' else t.letter)) throw Fail(400, "${t.letter} is not on your rack")
            cells[i] = cells[i].copy(tile = t.tile)
        }
        val m = ScoreCalculator.evaluate(cells, tiles.keys)
            ?: throw Fail(400, "Place the tiles in one line, joined to the board (the first word through the centre)")
        m.words.firstOrNull { it !in WORDS }?.let { throw Fail(400, "Not a word: $it") }
        board.putAll(tiles)
        seat.rack.clear(); seat.rack += left
        seat.score += m.score
        seat.acc?.let { server.played(it, m.words) }
        passes = 0
        last(s, "played ${m.words.first()} for ${m.score}", tiles.keys.toList())
        deal(seat)
        if (seat.rack.isEmpty()) finish() else next()
    }

    private fun swap(s: Int, a: JSONArray) {
        val seat = seats[s]
        val out = (0 until a.length()).map { a.optString(it).uppercase().first() }
        if (out.isEmpty() || out.size > bag.size) throw Fail(400, "Not enough tiles in the bag to swap")
        val left = seat.rack.toMutableList()
        out.forEach { if (!left.remove(it)) throw Fail(400, "$it is not on your rack") }
        seat.rack.clear(); seat.rack += left
        deal(seat)
        bag += out; bag.shuffle()
        scoreless(s, "swapped ${out.size} tiles")
    }

    // A pass or a swap; after two of them by each player in a row the game ends.
    private fun scoreless(s: Int, text: String) {
        last(s, text, emptyList())
        if (++passes >= 2 * seats.size) finish() else next()
    }

    private fun last(s: Int, text: String, cells: List<Int>) {
        lastBy = s; lastText = "${seats[s].name} $text"; lastCells = cells
    }

    private fun next() {
        turn = (turn + 1) % seats.size
        turnStart = System.currentTimeMillis()
        version++
    }

    // The bot plays the best word that WordFinder finds, or passes.
    private fun botTurn() {
        val f = WordFinder.best(cells(), seats[turn].rack, WORDS.keys)
        if (f == null) scoreless(turn, "passed")
        else play(turn, f.tiles.mapValues { (i, t) -> Tile(t.letter, i in f.blanks, "WOOD") })
    }

    /** Ends the game; [win] is the winning seat, by default the higher score (-1 on a tie). */
    fun finish(win: Int = leader()) {
        status = "finished"; winner = win; endBy = -1
        version++
        if (seats.size == 2) seats.forEachIndexed { k, seat ->
            val a = seat.acc ?: return@forEachIndexed
            a.games++
            a.best = maxOf(a.best, seat.score)
            if (k == win) { a.wins++; a.streak++ } else { a.streak = 0; if (win >= 0) a.losses++ }
        }
    }

    private fun leader(): Int {
        val top = seats.maxOfOrNull { it.score } ?: return -1
        return if (seats.count { it.score == top } == 1) seats.indexOfFirst { it.score == top } else -1
    }

    /** The room as ApiClient.parseState reads it, seen by [v]. */
    fun json(v: Account): JSONObject {
        val me = seatOf(v)
        val now = System.currentTimeMillis()
        fun cell(i: Int) = JSONObject().put("r", i / BoardLayout.SIZE).put("c", i % BoardLayout.SIZE)
        return JSONObject().put("code", code).put("version", version).put("status", status).put("finished", finished)
            .put("winner", if (winner >= 0) seats[winner].name else JSONObject.NULL)
            .put("you_won", if (finished && me >= 0) winner == me else JSONObject.NULL)
            .put("language", language).put("your_turn", yourTurn(me))
            .put("tiles_in_bag", bag.size)
            .put("board", JSONArray(board.map { (i, t) -> cell(i).put("letter", "${t.letter}").put("blank", t.blank).put("skin", t.skin) }))
            .put("players", JSONArray(seats.mapIndexed { k, p ->
                JSONObject().put("name", p.name).put("avatar", p.avatar).put("score", p.score).put("is_bot", p.acc == null).put("is_you", k == me)
            }))
            .put("your_rack", JSONArray(seats.getOrNull(me)?.rack?.map { "$it" } ?: emptyList<String>()))
            .put("no_hints", noHints)
            .put("last_move", JSONObject().put("by_you", lastBy >= 0 && lastBy == me).put("cells", JSONArray(lastCells.map(::cell))))
            .put("last_move_text", lastText ?: JSONObject.NULL)
            .put("last_reaction", reaction ?: JSONObject.NULL)
            .put("end_request", JSONObject().put("pending", endBy >= 0).put("by_you", endBy >= 0 && endBy == me))
            .put("turn_seconds_left", maxOf(0L, turnSeconds - (now - turnStart) / 1000))
            .put("match_seconds", matchSeconds)
            .put("match_seconds_left", if (matchSeconds > 0) maxOf(0L, matchSeconds - (now - started) / 1000) else 0)
    }
}
