/*
 * Three fixed constants naming why sending a message failed.
 */
package com.welnevan.androidsdk.data

enum class SendMessageFailureReason {
    EMPTY,
    PLAN_OUT_OF_SERVICE_HOURS,
    UNKNOWN,
}
