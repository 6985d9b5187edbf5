/*
 * Registers PlayerRepository and PlayerRepositoryHelper as Koin singletons, each built with one
 * dependency resolved by get().
 */
package app.tv.shared.core.di

import org.koin.dsl.module
import player.repository.PlayerRepository
import player.repository.PlayerRepositoryHelper

val DataModule = module {
    single { PlayerRepository(get()) }
    single { PlayerRepositoryHelper(get()) }
}
