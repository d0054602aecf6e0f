/*
 * Defines sign-in state event classes, all open subclasses of PlayGames carrying no data.
 */
package net.selvovex.relax.connecter.data.bus

object PlayGamesBus {
    open class PlayGames
    open class SignedOutPlayGames : PlayGames()
    open class SignedInPlayGames : PlayGames()
    open class SignedInFirebase : PlayGames()
    open class SignInCanceled : PlayGames()
}
