/*
 * Supervisor account record with login, verification and mute flags, plus a nested Suggestion
 * holding address, full and domain strings. The inner class is not static, so a Suggestion built
 * directly needs an enclosing Supervisor instance.
 */
package me.mapit.honda.objects;

public class Supervisor {
    public String id;
    public String detail;
    public String email;
    public boolean mute;
    public boolean verified;
    public String code;
    public String password;
    public String created;
    public String name;
    public String login;
    public int fast;
    public boolean exists;
    public Suggestion suggestion;

    public class Suggestion {
        public String address;
        public String full;
        public String domain;
    }
}
