// Stand-in for Braze's legacy com.appboy.AppboyUser (not served from Maven): holds the user id.
package com.appboy;

public class AppboyUser {
  String userId;

  public String getUserId() {
    return userId;
  }
}
