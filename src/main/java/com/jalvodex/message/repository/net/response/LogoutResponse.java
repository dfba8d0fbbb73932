/*
 * Logout answer, carrying only the inherited response status.
 */
package com.jalvodex.message.repository.net.response;

public class LogoutResponse extends BaseResponse {
}
