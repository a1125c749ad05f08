/*
 * A single stateless object signals that the patient list changed.
 */
package com.welnevan.androidsdk.streampicker.data

/**
 * The patient selector's list of people changed; it carries no position.
 */
sealed class PatientSelectorDataEvent {
    object DataChanged : PatientSelectorDataEvent()
}
