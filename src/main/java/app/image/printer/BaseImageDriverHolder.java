/*
 * Shares an output writer with subclasses and holds a driver slot that their getDriver fills once
 * and then reuses.
 */
package app.image.printer;

import driver.DriverProvider;
import driver.ImageDriver;

import output.OutputWriter;

public abstract class BaseImageDriverHolder implements DriverProvider {
    public ImageDriver cached = null;
    public OutputWriter writer;

    public BaseImageDriverHolder(OutputWriter writer) {
        this.writer = writer;
    }
}
