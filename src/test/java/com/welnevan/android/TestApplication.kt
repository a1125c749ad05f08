/*
 * Installs FakeAndroidKeyStore before the app's own onCreate runs, so key-store use during app
 * start-up finds it.
 */
package com.welnevan.android

import com.welnevan.android.main.WelneVanApplication

/**
 * The app's own Application, with the in-memory key store installed first.
 */
class TestApplication : WelneVanApplication() {
    override fun onCreate() {
        FakeAndroidKeyStore.install()
        super.onCreate()
    }
}
