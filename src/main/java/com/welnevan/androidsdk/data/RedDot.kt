/*
 * Holds unread markers: one overall flag plus one flag per id, with no rule tying the two
 * together.
 */
package com.welnevan.androidsdk.data

/**
 * Unread state carried by ChatState.Unread: whether anything is unread, and per patient (the user
 * or a dependent, by id) whether one of their streams has unread messages.
 */
data class RedDot(val redDot: Boolean, val items: List<RedDotItem>)

data class RedDotItem(val id: String, val redDot: Boolean)
