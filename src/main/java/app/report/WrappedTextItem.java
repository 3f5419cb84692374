package app.report;

import com.pdfjet.Cell;
import com.pdfjet.Font;
import com.pdfjet.Page;

import java.io.IOException;

public class WrappedTextItem extends Cell {

    public final int wrapWidth;

    public WrappedTextItem(Font font, String value, int wrapWidth) {
        super(font, value);
        this.wrapWidth = wrapWidth;
    }

    /**
     * The text is wrapped to wrapWidth each time it is read, so height and drawing both work on
     * wrapped lines.
     */
    @Override
    public String getText() {
        return TextWrapper.wrap(super.getText(), wrapWidth);
    }

    /**
     * Height is the font's body height per line plus the top and bottom padding. For example,
     * three lines give 3 * body height + top_padding + bottom_padding. Null
     * or single-line text counts as one line.
     */
    @Override
    public float getHeight() {
        String text = getText();
        if (text == null) return font.getBodyHeight() + top_padding + bottom_padding;

        // The line count splits the wrapped text on any common line break.
        String values[] = text.split("\r\n|\r|\n");
        if (values.length > 1) {
            return ((font.getBodyHeight()) * values.length) + top_padding + bottom_padding;
        } else {
            return font.getBodyHeight() + top_padding + bottom_padding;
        }
    }

    public final void drawTextLines(Page dc, float x, float y, float row_size) throws IOException {
        String values[] = TextWrapper.wrap(super.getText(), wrapWidth).split("\r\n|\r|\n");
        // The first line is offset by the ascent plus the top padding, and each following line
        // moves down by the body height.
        float ty = y + font.getAscent() + top_padding;
        float tx = x + left_padding;
        for (String value : values) {
            dc.drawString(font, value, tx, ty);
            ty += font.getBodyHeight();
        }
    }

    // border flags: 65536 top, 131072 bottom, 262144 left, 524288 right
    public final void drawBorders(Page dc, float x, float y, float drow_nr_width, float row_size) throws IOException {
        // With all four flags set, one rectangle call replaces the four separate lines.
        if (getBorder(65536) && getBorder(131072) && getBorder(262144) && getBorder(524288)) {
            dc.drawRect(x, y,
                    drow_nr_width, row_size);
            return;
        }

        if (getBorder(65536)) {
            dc.moveTo(x, y);
            dc.lineTo(x + drow_nr_width, y);
            dc.strokePath();
        }
        if (getBorder(131072)) {
            dc.moveTo(x, y + row_size);
            dc.lineTo(x + drow_nr_width, y + row_size);
            dc.strokePath();
        }
        if (getBorder(262144)) {
            dc.moveTo(x, y);
            dc.lineTo(x, y + row_size);
            dc.strokePath();
        }
        if (getBorder(524288)) {
            dc.moveTo(x + drow_nr_width, y);
            dc.lineTo(x + drow_nr_width, y + row_size);
            dc.strokePath();
        }
    }

    @Override
    public void paint(Page dc, float x, float y, float drow_nr_width, float row_size) throws Exception {
        dc.setPenColor(getPenColor());
        dc.setPenWidth(lineWidth);

        // Borders are drawn before the text lines.
        drawBorders(dc, x, y, drow_nr_width, row_size);
        drawTextLines(dc, x, y, drow_nr_width);
    }
}
