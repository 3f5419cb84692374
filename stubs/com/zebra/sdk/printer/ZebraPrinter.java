// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: a small
// working replacement with only the parts this app uses.
package com.zebra.sdk.printer;

import com.zebra.sdk.graphics.GraphicsUtil;

public interface ZebraPrinter {
    GraphicsUtil getGraphicsUtil();
}
