/*
 * Login payload with email, password and token strings.
 */
package me.mapit.honda.objects;

@SuppressWarnings("unused")
public class Login {
    public String email;
    public String password;
    public String token;
}
