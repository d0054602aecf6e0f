/*
 * Shared contract for tiles: report the shown type and turn their state into an entity.
 */
package net.selvovex.relax.connecter.view.views

interface IConnectView {
    fun getCurrentType(): Int
    fun toEntity(): ConnectEntity?

}
