// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: a small
// working replacement with only the parts this app uses.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.graphics.GraphicsUtil;
import com.zebra.sdk.graphics.ZplGraphicsUtil;

public class ZebraPrinterFactory {

    private ZebraPrinterFactory() {
    }

    /**
     * A printer of the given language on the given connection; only ZPL is known here.
     */
    public static ZebraPrinter getInstance(PrinterLanguage language, final Connection connection) {
        return new ZebraPrinter() {
            @Override
            public GraphicsUtil getGraphicsUtil() {
                return new ZplGraphicsUtil(connection);
            }
        };
    }
}
