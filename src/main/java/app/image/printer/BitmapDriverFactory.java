/*
 * Supplies an EscPosImageDriver bound to the holder's writer, creating it on the first getDriver
 * call and returning that same instance afterwards.
 */
package app.image.printer;

import driver.ImageDriver;

import output.OutputWriter;

public class BitmapDriverFactory extends BaseImageDriverHolder {

    public BitmapDriverFactory(OutputWriter writer) {
        super(writer);
    }

    @Override
    public ImageDriver getDriver() {
        if(cached == null) {
            cached = new EscPosImageDriver(writer);
        }
        return cached;
    }
}
