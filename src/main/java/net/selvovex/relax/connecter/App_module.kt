/*
 * Declares a Koin module that provides one shared DatabaseRepo and one shared ProfileRepo, each
 * built from the Android application, and wraps it in the list connectApp.
 */
package net.selvovex.relax.connecter

import net.selvovex.relax.connecter.data.repository.DatabaseRepo
import net.selvovex.relax.connecter.data.repository.ProfileRepo
import net.selvovex.relax.connecter.data.repository.ProfileRepoImpl
import net.selvovex.relax.connecter.data.repository.RoomDatabaseRepoImpl

import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val connectModule = module {
    single<DatabaseRepo> { RoomDatabaseRepoImpl(androidApplication()) }
    single<ProfileRepo> { ProfileRepoImpl(androidApplication()) }
}

val connectApp = listOf(
    connectModule
)
