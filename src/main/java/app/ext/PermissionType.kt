/*
 * Names the features whose permission sets the permission helpers look up.
 */
package app.ext

enum class PermissionType {
    VIDEO, IMAGE
}
