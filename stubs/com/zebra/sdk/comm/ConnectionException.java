// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: a small
// working replacement with only the parts this app uses.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
