// Stand-in for Braze's legacy com.appboy.configuration.AppboyConfig (not served from Maven): the
// settings BrazeHandler passes, held as given.
package com.appboy.configuration;

public class AppboyConfig {
  public final String apiKey;
  public final String customEndpoint;
  public final String senderId;
  public final boolean firebaseMessagingEnabled;
  public final boolean admMessagingEnabled;
  public final boolean handlePushDeepLinks;

  private AppboyConfig(Builder builder) {
    apiKey = builder.apiKey;
    customEndpoint = builder.customEndpoint;
    senderId = builder.senderId;
    firebaseMessagingEnabled = builder.firebaseMessagingEnabled;
    admMessagingEnabled = builder.admMessagingEnabled;
    handlePushDeepLinks = builder.handlePushDeepLinks;
  }

  public static class Builder {
    private String apiKey;
    private String customEndpoint;
    private String senderId;
    private boolean firebaseMessagingEnabled;
    private boolean admMessagingEnabled;
    private boolean handlePushDeepLinks;

    public Builder setApiKey(String apiKey) {
      this.apiKey = apiKey;
      return this;
    }

    public Builder setCustomEndpoint(String customEndpoint) {
      this.customEndpoint = customEndpoint;
      return this;
    }

    public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
      this.firebaseMessagingEnabled = enabled;
      return this;
    }

    public Builder setFirebaseCloudMessagingSenderIdKey(String senderId) {
      this.senderId = senderId;
      return this;
    }

    public Builder setAdmMessagingRegistrationEnabled(boolean enabled) {
      this.admMessagingEnabled = enabled;
      return this;
    }

    public Builder setHandlePushDeepLinksAutomatically(boolean enabled) {
      this.handlePushDeepLinks = enabled;
      return this;
    }

    public AppboyConfig build() {
      return new AppboyConfig(this);
    }
  }
}
