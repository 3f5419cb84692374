package app.printer.api;

import app.printer.connection.PrinterConnection;

/**
 * Implementations decide whether repeated calls return the same PrinterConnection instance.
 */
public interface ConnectionProvider {
    PrinterConnection getConnection();
}
