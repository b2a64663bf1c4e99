/*
 * Request body pairing a user id with a mute flag for sharing a container.
 */
package me.mapit.honda.objects;

@SuppressWarnings("unused")
public class ContainerShare {
    public String userId;
    public boolean mute;

    public ContainerShare(String userId, boolean mute) {
        this.userId = userId;
        this.mute = mute;
    }
}
