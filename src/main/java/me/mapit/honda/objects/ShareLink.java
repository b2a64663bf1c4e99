/*
 * Share link whose full URL is the link text with the token appended.
 */
package me.mapit.honda.objects;

public class ShareLink {

    private String link;
    private String token;

    /**
     * If either part is null, it appears as the text "null" in the joined string.
     */
    public String getLink() {
        return link + token;
    }

}
