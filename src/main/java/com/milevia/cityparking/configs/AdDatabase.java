/*
 * Provides one process-wide Room database, stored in ad.db, that exposes AdDao. getInstance builds
 * it lazily on the first call, and the database permits queries on the main thread.
 */
package com.milevia.cityparking.configs;

import android.content.Context;

import dao.AdDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 广告数据库
 */
public abstract class AdDatabase extends RoomDatabase {
    /**
     * volatile so that the double-checked read in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile AdDatabase INSTANCE;

    public abstract AdDao getAdDao();

    private static AdDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context, AdDatabase.class, "ad.db")
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        super.onCreate(db);
                    }

                    @Override
                    public void onDestructiveMigration(SupportSQLiteDatabase db) {
                        super.onDestructiveMigration(db);
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                })
                .allowMainThreadQueries().build();
    }

    public static AdDatabase getInstance(Context context) {
        // The unlocked check skips locking once the database is built; the second check inside the
        // lock stops two racing threads from building two databases. Only the first caller's
        // context is used.
        if (INSTANCE == null) {
            synchronized (AdDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context);
                }
            }
        }
        return INSTANCE;
    }

}
