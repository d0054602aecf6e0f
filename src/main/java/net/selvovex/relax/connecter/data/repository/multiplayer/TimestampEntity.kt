/*
 * Wraps a Date, which Firestore fills with the server's time on write when it is null.
 */
package net.selvovex.relax.connecter.data.repository.multiplayer

import com.google.firebase.firestore.ServerTimestamp

import java.util.Date

data class TimestampEntity(@ServerTimestamp var timestamp: Date? = null)
