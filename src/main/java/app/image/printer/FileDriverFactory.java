/*
 * Supplies a FileImageDriver bound to the holder's writer, creating it on the first getDriver call
 * and returning that same instance afterwards.
 */
package app.image.printer;

import driver.ImageDriver;

import output.OutputWriter;

public class FileDriverFactory extends BaseImageDriverHolder {

    public FileDriverFactory(OutputWriter writer) {
        super(writer);
    }

    @Override
    public ImageDriver getDriver() {
        if(cached == null) {
            cached = new FileImageDriver(writer);
        }
        return cached;
    }
}
