/*
 * Single-method callback that delivers items, batches or messages to consumers.
 */
package app.uuid;

public interface Callback<T> {
    void accept(T t);
}
