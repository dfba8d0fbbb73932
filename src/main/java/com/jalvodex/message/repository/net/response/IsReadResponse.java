/*
 * Answer with nothing beyond the status every response carries.
 */
package com.jalvodex.message.repository.net.response;

public class IsReadResponse extends BaseResponse {
}
