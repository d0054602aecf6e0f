/*
 * Top-level functions that each forward one call to a library object and return its result
 * unchanged, with no state of their own. One passes autofill virtual structure handling to a
 * TextInputLayout. The six Boolean functions read isDone from the RxJava jdk8 first, last and
 * single stage observers and subscribers, both Observable and Flowable.
 */
package com.google.firebase

import android.view.ViewStructure
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.rxjava3.internal.jdk8.FlowableFirstStageSubscriber
import io.reactivex.rxjava3.internal.jdk8.FlowableLastStageSubscriber
import io.reactivex.rxjava3.internal.jdk8.FlowableSingleStageSubscriber
import io.reactivex.rxjava3.internal.jdk8.ObservableFirstStageObserver
import io.reactivex.rxjava3.internal.jdk8.ObservableLastStageObserver
import io.reactivex.rxjava3.internal.jdk8.ObservableSingleStageObserver

/**
 * The structure and flags go to the layout unchanged, so the layout fills in the structure.
 */
fun provideAutofillVirtualStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
    layout.onProvideAutofillVirtualStructure(structure, flags)
}

/**
 * The stage observers and subscribers in this file are CompletableFuture-based, so isDone also
 * turns true on error or cancellation, not only on a delivered value.
 */
fun isObservableSingleStageDone(observer: ObservableSingleStageObserver<*>): Boolean = observer.isDone

fun isFlowableSingleStageDone(subscriber: FlowableSingleStageSubscriber<*>): Boolean = subscriber.isDone

fun isObservableLastStageDone(observer: ObservableLastStageObserver<*>): Boolean = observer.isDone

fun isFlowableLastStageDone(subscriber: FlowableLastStageSubscriber<*>): Boolean = subscriber.isDone

fun isObservableFirstStageDone(observer: ObservableFirstStageObserver<*>): Boolean = observer.isDone

fun isFlowableFirstStageDone(subscriber: FlowableFirstStageSubscriber<*>): Boolean = subscriber.isDone
