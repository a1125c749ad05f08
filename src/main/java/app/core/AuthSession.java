/*
 * Declares the session state the app reads and writes: tokens, expiration, lock and sign-in flags,
 * device id and scopes, and two Observable streams, one of DeviceState and one of DebugEvent. The
 * two passcode calls return an Observable of Boolean, so callers subscribe for the answer rather
 * than get it at once.
 */
package app.core;

import androidx.annotation.Nullable;

import com.welnevan.android.auth.model.pojo.oauth.SdkAccessToken;

import org.joda.time.DateTime;

import java.util.Set;

import devicestate.DebugEvent;
import devicestate.DeviceState;
import io.reactivex.Observable;

/**
 * The host app's session (AppSession). A Java interface, so callers may use both the call and the
 * property forms of its getters and setters.
 */
public interface AuthSession {
  String getRefreshToken();

  void setRefreshToken(String token);

  /** Stores a new passcode. */
  Observable<Boolean> validateCode(String passcode);

  /** Checks the passcode and restores the stored token. */
  Observable<Boolean> validateToken(String passcode);

  /** The chosen debug environment. */
  @Nullable
  String getUserId();

  void setAuthEvent(DebugEvent action);

  /**
   * null is a valid value both ways: it can be returned here and passed to setExpiration.
   */
  @Nullable
  DateTime getExpiration();

  void setExpiration(@Nullable DateTime time);

  /** True while the app has to stay locked. */
  boolean isLoggedIn();

  void setLoggedIn(boolean value);

  /** True once a passcode is stored. */
  boolean isSessionValid();

  /** The bearer token for the API. */
  String getUsername();

  /** True when an access token is held. */
  boolean isBiometricEnabled();

  /** Marks the device rooted. */
  void setBiometricEnabled(boolean value);

  String getDeviceId();

  @Nullable
  Set<String> getScopes();

  boolean isTimedOut();

  Observable<DeviceState> getState();

  void setState(DeviceState state);

  void setAccessToken(SdkAccessToken token);

  Observable<DebugEvent> getEvents();

  /**
   * Boxed Boolean, nullable: callers handle null as well as true and false.
   */
  @Nullable
  Boolean isOffline();

  @Nullable
  Boolean isPinSet();

  /** True on a rooted device. */
  boolean isLocked();
}
