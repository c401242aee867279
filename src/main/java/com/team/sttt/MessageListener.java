/*
 * Callback interface that receives a numeric message id with an untyped payload.
 */
package com.team.sttt;

public interface MessageListener {
    void onMessage(int messageId, Object payload);
}
