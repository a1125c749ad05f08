/*
 * Gives a metadata item's id and type as non-null strings.
 */
package session

interface MetaData {
    fun getId(): String
    fun getType(): String
}
