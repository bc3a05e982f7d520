/*
 * The contract for a named bridge handler: it gets the message's data as text and answers through
 * the CallBackFunction.
 */
package com.caltanix.sdk.webview;

/** Handles one message that the page sends through the bridge. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
