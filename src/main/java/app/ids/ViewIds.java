/*
 * Holds one int view identifier, which the static initializer assigns once.
 */
package app.ids;

public final class ViewIds {
    public static final int viewId;

    static {
        viewId = 2131297286;
    }
}
