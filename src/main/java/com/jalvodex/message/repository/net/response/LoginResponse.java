/*
 * Login answer: the account data plus a token.
 */
package com.jalvodex.message.repository.net.response;

public class LoginResponse extends AccountInfoResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
