/*
 * Implements PersistentFileSystem through Context.getDir, which returns an app-private directory
 * and creates it if it does not exist yet.
 */
package com.pelvidor.app.utils;

import android.content.Context;

import com.pelvidor.api.PersistentFileSystem;

import java.io.File;

public class PrevaApiPersistentFileSystem implements PersistentFileSystem {
    private Context m_context;

    public PrevaApiPersistentFileSystem(Context context) {
        this.m_context = context;
    }

    @Override
    public File getDir(String name) {
        return m_context.getDir(name, Context.MODE_PRIVATE);
    }
}
