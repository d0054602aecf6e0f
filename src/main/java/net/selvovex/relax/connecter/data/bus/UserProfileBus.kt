/*
 * Nests an open UserProfile base and an OnKeysValueChanged class outside its hierarchy.
 */
package net.selvovex.relax.connecter.data.bus

object UserProfileBus {
    open class UserProfile
    class OnKeysValueChanged
}
