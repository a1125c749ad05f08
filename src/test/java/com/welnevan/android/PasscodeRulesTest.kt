/*
 * Unit tests for passcode storage and checking. They cover hashing, the signed and sealed stored
 * data, refusing an empty passcode, and how the presenter's routes change after wrong and right
 * entries. Every test shares one PasscodeHandler registered with AppSession, with a refresh token
 * set, and io work runs synchronously.
 */
package com.welnevan.android

import android.content.Context
import android.os.Looper.getMainLooper
import androidx.test.core.app.ApplicationProvider
import app.passcode.PinEnteredSource
import auth.PinCode
import auth.Route
import com.welnevan.android.auth.model.authentication.AppSession
import com.welnevan.android.auth.model.authentication.AuthCrypto
import com.welnevan.android.auth.model.authentication.PasscodeHasher
import com.welnevan.android.auth.presenter.PasscodePresenterImp
import com.welnevan.android.session.PasscodeHandler
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.security.GeneralSecurityException

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApplication::class)
class PasscodeRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val handler = PasscodeHandler(context, AppSession)

    @Before
    fun setUp() {
        // Io-scheduled work runs on the calling thread, so blockingFirst and test() see their
        // results without waiting.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        AppSession.setStorage(handler)
        // A known token, so storedPasscodeIsSignedAndTheTokenSealed can check that it comes back
        // after being cleared.
        AppSession.setRefreshToken("sdk-token")
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun hashDependsOnPasscodeAndSalt() {
        val salt = ByteArray(32) { 1 }
        assertEquals(PasscodeHasher.hash("1357", salt), PasscodeHasher.hash("1357", salt))
        assertNotEquals(PasscodeHasher.hash("1357", salt), PasscodeHasher.hash("1358", salt))
        // The same passcode with a different salt must also give a different hash.
        assertNotEquals(PasscodeHasher.hash("1357", salt), PasscodeHasher.hash("1357", ByteArray(32)))
    }

    @Test
    fun storedPasscodeIsSignedAndTheTokenSealed() {
        assertTrue(handler.setPasscode("1357").blockingFirst())
        // Cleared so the assertions below show that verifyPasscode restores the token from the
        // stored data.
        AppSession.setRefreshToken("")

        assertFalse(handler.verifyPasscode("2468").blockingFirst())
        assertTrue(handler.verifyPasscode("1357").blockingFirst())
        assertEquals("sdk-token", AppSession.getRefreshToken())

        // a signature the key store did not make is refused
        val prefs = context.getSharedPreferences("PasscodeHandler", Context.MODE_PRIVATE)
        // Overwrites the first four characters of the stored auth_data and keeps the rest, so even
        // the right passcode must now fail.
        prefs.edit().putString("auth_data", "AAAA" + prefs.getString("auth_data", "")!!.drop(4)).commit()
        assertFalse(handler.verifyPasscode("1357").blockingFirst())

        // cipher text under another key fails its MAC
        val sealed = AuthCrypto.encrypt("secret", AuthCrypto.deriveKey("a", ByteArray(32)))
        // The two keys are derived from different passwords with the same salt, so decrypting must
        // throw GeneralSecurityException.
        val thrown = runCatching { AuthCrypto.decrypt(AuthCrypto.CipherText(sealed.toString()), AuthCrypto.deriveKey("b", ByteArray(32))) }
        assertTrue(thrown.exceptionOrNull() is GeneralSecurityException)
    }

    @Test
    fun anEmptyPasscodeStoresNothingAndAWrongOneLeavesNoKeyToStoreUnder() {
        handler.setPasscode("").test().assertError(IllegalArgumentException::class.java)
        // The failed call leaves no auth data behind.
        assertFalse(handler.hasAuthData)

        handler.setPasscode("1357").blockingFirst()
        // a handler as the app starts, with no key in memory
        val started = PasscodeHandler(context, AppSession)
        // A new handler can only check against the stored data. After a wrong passcode it still
        // holds no key, so storeEncrypted writes nothing under note.
        assertFalse(started.verifyPasscode("2468").blockingFirst())
        started.storeEncrypted("note", "written under a wrong passcode")
        assertFalse(context.getSharedPreferences("PasscodeHandler", Context.MODE_PRIVATE).contains("note"))
    }

    @Test
    fun threeMismatchesLockOutAndARightUnlockResetsTheCount() {
        // Starts with the stored passcode data cleared.
        handler.clear2()
        val pins = PublishSubject.create<PinCode>()
        val source = object : PinEnteredSource {
            override fun getPinEnteredStream(): Observable<PinCode> = pins
        }
        // Each entry is emitted and then the main looper is run until idle, so the presenter
        // handles it before the next one.
        val enter = { pin: String -> pins.onNext(PinCode(pin)); shadowOf(getMainLooper()).idle() }
        // Coded routes are dropped, leaving only the named routes to compare.
        val routes = PasscodePresenterImp(AppSession, source).observeEvents().filter { it !is Route.CodedRoute }.test()

        // Entries 2, 4 and 6 are 2468. The first two of these give Profile and the third gives
        // Inbox, while every 1357 gives Stream.
        listOf("1357", "2468", "1357", "2468", "1357", "2468").forEach(enter)
        assertEquals(
            listOf(Route.NamedRoute.Stream, Route.NamedRoute.Profile, Route.NamedRoute.Stream, Route.NamedRoute.Profile,
                Route.NamedRoute.Stream, Route.NamedRoute.Inbox),
            routes.values()
        )

        routes.dispose()
        handler.setPasscode("1357").blockingFirst()
        // A fresh presenter, now that 1357 is the stored passcode.
        val unlock = PasscodePresenterImp(AppSession, source).observeEvents().filter { it !is Route.CodedRoute }.test()
        // a right passcode starts the count of wrong ones again
        listOf("2468", "2468", "1357", "2468", "2468").forEach(enter)
        // Traced: wrong, wrong, right, wrong, wrong give Login, Login, Stream1, Login, Login. The
        // two wrong entries after the right one get Login again, not a different route.
        assertEquals(
            listOf(Route.NamedRoute.Login, Route.NamedRoute.Login, Route.Stream1, Route.NamedRoute.Login, Route.NamedRoute.Login),
            unlock.values()
        )
    }
}
