package session;

import androidx.lifecycle.LifecycleObserver;
import app.events.AppAction;
import app.events.ChatState;
import app.events.MessagingEvent;
import app.events.ProfileState;
import app.events.StreamUpdate;
import com.welnevan.androidsdk.CirrusEvents;
import com.welnevan.androidsdk.data.Dependent;
import com.welnevan.androidsdk.data.Encounter;
import com.welnevan.androidsdk.data.PayorPlan;
import com.welnevan.androidsdk.data.Stream;
import com.welnevan.androidsdk.settings.model.Customer;
import com.welnevan.androidsdk.settings.model.SaveProfileResult;
import com.welnevan.androidsdk.shared.data.UserProfile;
import io.reactivex.Observable;
import java.util.List;
import storage.DataStore;

/**
 * Shared session state and event streams used across messaging, profile and registration.
 * A Java interface, so that callers may read its getters as properties as well as call them.
 */
public interface Session2 extends LifecycleObserver {
    // Properties
    List<String> getUnreadIds();
    String getHost();
    String getEnvironment();
    String getClientId();
    String getAppName();
    String getAccountId();

    String getSdkId();
    DataStore getDataStore();

    String getBaseUrl();

    // Event subject streams
    Observable<ProfileState> observeNotifications();
    Observable<AppAction> observeActions();

    void postNotification(ProfileState state);
    void dispatchAction(AppAction action);

    void setCustomer(Customer customer);

    /**
     * Plan, dependent and customer are null until the profile, a dependent and the customer are loaded.
     */
    PayorPlan getPayorPlan();
    Dependent getDependent();
    Customer getCustomer();

    void postProfileSaved(SaveProfileResult result);
    Observable<SaveProfileResult> observeProfileSaved();
    /**
     * Active encounter and stream are mutable session state, replaced as the conversation changes.
     */
    void setSdkId(String value);
    MessageList getStreamData();
    void setApiRootUrl(String value);

    Stream getStream();
    void setStream(Stream stream);

    void setEncounter(Encounter value);

    void setState(ChatState value);
    Observable<ChatState> getState();

    Observable<CirrusEvents> observeEvents();
    void postEvent(CirrusEvents event);

    String getAuthToken();
    String getDependentId();
    /**
     * Accepts null to clear the selection.
     */
    void setSelectedId(String id);

    void markMessageRead(String id);
    void setActiveStream(Stream stream);
    void setOnline(boolean value);
    boolean isActive();

    /**
     * The status flag defaults to false when not passed.
     */
    void setUserProfile(UserProfile profile, Boolean status);
    default void setUserProfile(UserProfile profile) {
        setUserProfile(profile, false);
    }
    Boolean getFlag();
    UserProfile getCurrentUser();
    Integer getCount();
    String getApiKey();

    void dispatchStreamEvent(MessagingEvent event);
    Observable<MessagingEvent> observeStreamEvents();
    Observable<StreamUpdate> observeStreamData();

    void setWebsocketRootUrl(String value);
    void postStreamData(StreamUpdate model);
}
