/*
 * Declares an empty singleton object with no members or state.
 */
package net.selvovex.relax.connecter.data.bus

object CloseActivityBus
