/*
 * Body of an OAuth client token request, where client_id and client_secret are filled from the
 * companion functions whenever an instance is created and scope defaults to null.
 */
package com.welnevan.android.auth.model.pojo.oauth

/**
 * POJO object for OAuth client token requests.
 */
open class ClientTokenRequest(grantType:String, scope:String? = null) {
   var grant_type: String? = grantType
   var scope        = scope
   var client_id    = id()
   var client_secret = secret()

   companion object {
       fun id():String {
           return "YOUR_CLIENT_ID"
       }

       fun secret():String {
           return "YOUR_CLIENT_SECRET"
       }
   }
}
