/*
 * Defines the Room database that holds level progress and hands out one shared instance per
 * process. getDatabase reads the volatile field first, then checks it again inside the lock, so
 * concurrent first calls build only one database.
 */
package net.selvovex.relax.connecter.data.room

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import net.selvovex.relax.connecter.data.room.dao.LevelProgressDao
import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity

@Database(entities = [(LevelProgressEntity::class)], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun levelProgressDao(): LevelProgressDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase =
            instance
                ?: synchronized(this) {
                    instance ?: buildDatabase(context).also { instance = it }
                }

        /**
         * With fallbackToDestructiveMigration, a version change that has no migration drops and
         * recreates the tables, which loses saved level progress.
         */
        private fun buildDatabase(appContext: Context) =
            Room.databaseBuilder(
                    appContext,
                    AppDatabase::class.java,
                    "connect"
                ).fallbackToDestructiveMigration()
                .build()

    }
}
