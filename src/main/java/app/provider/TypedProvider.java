/*
 * Declares a source of Z values that reports its type and scope and can be disposed.
 */
package app.provider;

public interface TypedProvider<Z> {
    Class<Z> getValueType();

    int getScope();

    Z get();

    void dispose();
}
