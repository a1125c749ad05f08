/*
 * Enumerates the gender values Male, Female and Other.
 */
package com.welnevan.androidsdk.data

enum class Gender {
    Male,
    Female,
    Other
}
