/*
 * Declares the Koin module localDataModule, which registers no definitions.
 */
package net.selvovex.relax.connecter

import org.koin.dsl.module

val localDataModule = module {
}
