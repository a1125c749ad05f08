/*
 * Adapts a stream id and event string to MetaData, returning them as its id and type.
 */
package com.welnevan.androidsdk

import session.MetaData

class StreamEventMetaData internal constructor(
	private var streamId: String,
	private var event: String,
) : MetaData {

	override fun getId(): String {
		return streamId
	}

	override fun getType(): String {
		return event
	}
}
