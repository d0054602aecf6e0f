/*
 * Declares a view model with no state or behaviour of its own.
 */
package net.selvovex.relax.connecter.viewmodel

import androidx.lifecycle.ViewModel

class FreePlayColumnsSelectorViewModel : ViewModel() {
}
