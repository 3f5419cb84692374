package app.report;

import g.d_2;
import g.l_2;
import g.z_2;

public class WrappedTextItem extends d_2 {

    public final int wrapWidth;

    public WrappedTextItem(l_2 font, String value, int wrapWidth) {
        super(font, value);
        this.wrapWidth = wrapWidth;
    }

    /**
     * The text is wrapped to wrapWidth each time it is read, so height and drawing both work on
     * wrapped lines.
     */
    @Override
    public String j() {
        return TextWrapper.wrap(super.j(), wrapWidth);
    }

    /**
     * Height is a.b() per line plus g and h. For example, three lines give 3 * a.b() + g + h. Null
     * or single-line text counts as one line.
     */
    @Override
    public float g() {
        String text = j();
        if (text == null) return a.b() + g + h;

        // The line count relies on the wrapped text using the system line separator.
        String values[] = text.split(System.getProperty("line.separator"));
        if (values.length > 1) {
            return ((a.b()) * values.length) + g + h;
        } else {
            return a.b() + g + h;
        }
    }

    public final void drawTextLines(z_2 dc, float x, float y, float row_size) {
        String values[] = TextWrapper.wrap(super.j(), wrapWidth).split(System.getProperty("line.separator"));
        // The first line is offset by a.a() plus g, and each following line moves down by a.b().
        float ty = y + a.a() + g;
        float tx = x + i;
        for (String value : values) {
            dc.w(a, value, tx, ty);
            ty += a.b();
        }
    }

    // border flags: 65536 top, 131072 bottom, 262144 left, 524288 right
    public final void drawBorders(z_2 dc, float x, float y, float drow_nr_width, float row_size) {
        // With all four flags set, one rectangle call replaces the four separate lines.
        if (d(65536) && d(131072) && d(262144) && d(524288)) {
            dc.s(x, y,
                    drow_nr_width, row_size);
            return;
        }

        if (d(65536)) {
            dc.G(x, y);
            dc.E(x + drow_nr_width, y);
            dc.S();
        }
        if (d(131072)) {
            dc.G(x, y + row_size);
            dc.E(x + drow_nr_width, y + row_size);
            dc.S();
        }
        if (d(262144)) {
            dc.G(x, y);
            dc.E(x, y + row_size);
            dc.S();
        }
        if (d(524288)) {
            dc.G(x + drow_nr_width, y);
            dc.E(x + drow_nr_width, y + row_size);
            dc.S();
        }
    }

    @Override
    public void n(z_2 dc, float x, float y, float drow_nr_width, float row_size) {
        dc.N(h());
        dc.O(l);

        // Borders are drawn before the text lines.
        drawBorders(dc, x, y, drow_nr_width, row_size);
        drawTextLines(dc, x, y, drow_nr_width);
    }
}
