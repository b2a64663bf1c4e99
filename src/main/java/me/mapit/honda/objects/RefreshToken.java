/*
 * Gson payload that swaps an old push token for a new one and carries the token version.
 */
package me.mapit.honda.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**Token de actualización
 */
public class RefreshToken {
    @Expose
    @SerializedName("old")
    public String old;

    /**
     * Bound to the JSON key "new"; new is a Java keyword, so the field cannot take that name.
     */
    @Expose
    @SerializedName("new")
    public String newToken;

    @Expose
    @SerializedName("tokenVersion")
    public Integer tokenVersion;

    public RefreshToken(String oldToken, String newToken, Integer tokenVersion) {
        this.old = oldToken;
        this.newToken = newToken;
        this.tokenVersion = tokenVersion;
    }
}
