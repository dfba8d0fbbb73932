/*
 * Answer to a delivery confirmation, carrying only the inherited status.
 */
package com.jalvodex.message.repository.net.response;

public class ConfirmMessageDeliveryResponse extends BaseResponse {
}
