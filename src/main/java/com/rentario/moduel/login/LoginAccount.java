/*
 * Mutable record of one stored login: account name, password, auto-login token and a flag.
 */
package com.rentario.moduel.login;

public class LoginAccount {
    public String account;
    public String password;
    public String token;
    public int flag;
}
