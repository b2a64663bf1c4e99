/*
 * Push registration payload holding token, platform and sound. Both constructors stamp
 * Constants.API_TOKEN_VERSION, so every instance carries the current token version.
 */
package me.mapit.honda.objects;

import me.mapit.honda.config.Constants;

/**Detalles de la plataforma para las notificaciones push
 */
public class PlatformPushDetail {
    private String token;
    private String platform;
    private String sound;
    private Integer tokenVersion;

    /**
     * Uses empty strings rather than null for the three text fields.
     */
    public PlatformPushDetail() {
        this.token = "";
        this.platform = "";
        this.sound = "";
        this.tokenVersion = Constants.API_TOKEN_VERSION;
    }
    public PlatformPushDetail(String token, String platform, String sound) {
        this.token = token;
        this.platform = platform;
        this.sound = sound;
        this.tokenVersion = Constants.API_TOKEN_VERSION;
    }

}
