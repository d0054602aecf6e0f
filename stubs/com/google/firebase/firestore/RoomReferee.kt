// Stand-in for Cloud Firestore: the room referee, the match logic the game's server ran on
// "multiplayer_rooms" documents. When a room has had no write for STEP_DELAY_MS it looks at the room and
// makes at most one atomic update: start (all slots filled, or everyone asked for a rematch after the
// game was over) or end (every player reported a time). Each step is its own later commit.
package com.google.firebase.firestore

import kotlin.random.Random

internal object RoomReferee {

    private const val ROOMS = "multiplayer_rooms"
    const val STEP_DELAY_MS = 1000L

    /** Count of writes per room, so a step runs only when the room was quiet for STEP_DELAY_MS. */
    private val writes = HashMap<String, Int>()

    /** Called by Store.commit under the store lock. */
    fun onWrite(path: String, id: String) {
        if (path != ROOMS) return
        val count = (writes[id] ?: 0) + 1
        writes[id] = count
        Store.post(STEP_DELAY_MS) { step(id, count) }
    }

    private fun step(id: String, count: Int): Unit = synchronized(Store) {
        if (writes[id] != count) return
        val room = Store.read(ROOMS, id) ?: return
        val maxPlayers = room["maxPlayers"] as? Long ?: return
        val slots = (1..4).filter { room["player${it}Uid"] != null }
        val changes = when {
            room["isPlaying"] != true && room["isGameOver"] != true && slots.size.toLong() == maxPlayers -> start(room)
            room["isPlaying"] == true && slots.all { room["player${it}CompletedTime"] != null } -> end(room, slots)
            room["isGameOver"] == true && slots.isNotEmpty() && slots.all { room["player${it}RequestRematch"] == true } -> start(room)
            else -> return
        }
        Store.commit(listOf(Write(ROOMS, id, changes, true)))
    }

    /** A new round on a random 4x4 relax level, with times, results and rematch flags cleared. */
    private fun start(room: Map<String, Any?>) = hashMapOf<String, Any?>(
            "isFull" to true,
            "levelId" to "relax_4x4_${Random.nextInt(1, 171)}",
            "secondsToPlay" to 60L,
            "isPlaying" to true,
            "isGameOver" to false,
            "nrOfGames" to (room["nrOfGames"] as? Long ?: 0L) + 1).apply {
        for (n in 1..4) for (key in listOf("CompletedTime", "Won", "RequestRematch")) put("player$n$key", null)
    }

    /** The smallest time above 0 wins (ties share the win); no finisher means a draw. */
    private fun end(room: Map<String, Any?>, slots: List<Int>): Map<String, Any?> {
        val times = slots.associateWith { (room["player${it}CompletedTime"] as Number).toLong() }
        val best = times.values.filter { it > 0 }.minOrNull()
        val changes = hashMapOf<String, Any?>("isPlaying" to false, "isGameOver" to true)
        for ((n, time) in times) {
            changes["player${n}Won"] = time == best
            if (time == best) changes["player${n}RoomWins"] = (room["player${n}RoomWins"] as? Long ?: 0L) + 1
        }
        return changes
    }
}
