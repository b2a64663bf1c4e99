/*
 * License record linked to a container by id, with its dates, duration and detail all kept as
 * unparsed strings.
 */
package me.mapit.honda.objects;

@SuppressWarnings("unused")
public class License {
    public String comment;
    public String duration;
    public String containerId;
    public String id;
    public String created;
    public String expires;
    public String activated;
    public String detail;
}
