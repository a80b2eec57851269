/*
 * Runs once when the process starts. It registers a file system built on the application context
 * with AccountManager, then starts the weekly reminder service and the account event listener
 * service.
 */
package com.pelvidor.app;

import android.app.Application;
import android.content.Intent;

import com.pelvidor.api.AccountManager;
import com.pelvidor.app.services.AccountEventListenerService;
import com.pelvidor.app.services.WeeklyReminderService;
import com.pelvidor.app.utils.PrevaApiPersistentFileSystem;

public class PrevaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before either service is started, so it is already in place when they begin.
        AccountManager.setPersistentFileSystem(
                new PrevaApiPersistentFileSystem(getApplicationContext()));

        startService(new Intent(this, WeeklyReminderService.class));
        startService(new Intent(this, AccountEventListenerService.class));
    }
}
