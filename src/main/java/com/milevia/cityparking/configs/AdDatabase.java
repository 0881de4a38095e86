package com.milevia.cityparking.configs;

import android.content.Context;

import dao.AdDao;

import f0.h0_2;
import f0.i0_2;

import j0.i_2;

/**
 * 广告数据库
 */
public abstract class AdDatabase extends i0_2 {
    /**
     * Volatile, so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile AdDatabase INSTANCE;

    public abstract AdDao getAdDao();

    private static AdDatabase buildDatabase(Context context) {
        return (AdDatabase) h0_2.a(context, AdDatabase.class, "ad.db")
                .a(new i0_2.b_2() {
                    @Override
                    public void a(i_2 db) {
                        super.a(db);
                    }

                    @Override
                    public void b(i_2 db) {
                        super.b(db);
                    }

                    @Override
                    public void c(i_2 db) {
                        super.c(db);
                    }
                })
                .b().c();
    }

    /**
     * Builds one shared database on first use. Only the first caller's context is used and later
     * contexts are ignored.
     */
    public static AdDatabase getInstance(Context context) {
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
