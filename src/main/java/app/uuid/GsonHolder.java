/*
 * Shares one Gson instance with default settings across the program.
 */
package app.uuid;

import com.google.gson.Gson;

public final class GsonHolder {
    public static final Gson GSON = new Gson().newBuilder().create();
}
