import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box that wraps its text at '|' and at the box width, shows as many lines as fit its
 * height, and scrolls by lines.
 */
public class TextBox {
    public int textColor;

    private Font font;
    private String text;
    private int x;
    private int y;
    private int width;
    private int height;
    private Vector lines = new Vector();
    // first line shown
    private int top;

    public TextBox(Font font) {
        this.font = font;
    }

    /**
     * Sets the text and the box. The same text at the same width keeps its lines and scroll
     * position, so callers may set it on every repaint.
     */
    public void setText(String s, int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.height = h;
        // Only the box position and height are updated before this return, so the same text at the
        // same width keeps its wrapped lines and scroll position while the box moves. The first
        // call always wraps, because text starts as null.
        if (s.equals(text) && w == width) {
            return;
        }
        text = s;
        width = w;
        top = 0;
        lines.removeAllElements();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '|') {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
                continue;
            }
            int cw = font.charWidth(c);
            // The length check puts a character wider than the whole box on a line of its own, so
            // every line has at least one character. With w = 10 and 4-pixel characters, "abc"
            // wraps to "ab" and "c".
            if (lineWidth + cw > w && line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
            }
            line.append(c);
            lineWidth += cw;
        }
        // The last line is always added, so an empty string gives one empty line and a trailing
        // '|' gives an empty last line.
        lines.addElement(line.toString());
    }

    private int visibleLines() {
        // Integer division means a partly fitting line is not shown. A height of 50 with a
        // 12-pixel font gives 4 lines.
        return height / font.getHeight();
    }

    public void scrollUp() {
        if (top > 0) {
            top--;
        }
    }

    public void scrollDown() {
        // When the lines fit the box, the bound is zero or negative, so the text never scrolls.
        if (top < lines.size() - visibleLines()) {
            top++;
        }
    }

    public void draw(Graphics g) {
        g.setFont(font);
        g.setColor(textColor);
        for (int i = 0; i < visibleLines() && top + i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(top + i), x, y + i * font.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
