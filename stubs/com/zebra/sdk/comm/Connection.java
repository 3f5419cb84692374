// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: a small
// working replacement with only the parts this app uses.
package com.zebra.sdk.comm;

/**
 * A link to a printer that takes the bytes of printer commands.
 */
public interface Connection {
    void write(byte[] data) throws ConnectionException;
}
