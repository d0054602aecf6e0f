/*
 * Relays each published object to the listeners subscribed at that moment, filtered by class with
 * subclasses included; nothing is replayed to later subscribers.
 */
package net.selvovex.relax.connecter.data.bus

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

object RxBus {
    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    fun <T : Any> listen(eventType: Class<T>): Observable<T> =
        publisher.ofType(eventType)
}
