/*
 * Adds a contact-customer-service notification to the resupply result callbacks.
 */
package com.lanrato.riversdk.core;

public interface ContactServiceCallback<T> extends ResupplyCallback <T>{
    /**
     * 联系客服操作之后的回调
     */
    void onContactService();
}
