/*
 * Answer to sending device info, of which only the status is read.
 */
package com.jalvodex.message.repository.net.response;

public class SendDeviceInfoResponse extends BaseResponse {
}
