/*
 * Shows a rollover menu button. init reads every applet parameter into fields once, blocking until
 * each image has loaded. Mouse enter and exit flip the hovered flag, play or stop the sound and
 * repaint, so paint shows image2 instead of image1 while the cursor is over the area. A click
 * opens the link resolved against the page. The text is wrapped and centred on the first paint and
 * kept in lines and textY for later paints. When the author parameter does not equal a fixed
 * string, init stops early and paint fills only the fallback colour.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Vector;

public class ArtistscopeMenu extends Applet {
    Image backImage;
    Image image1;
    Image image2;
    /**
     * Null means no background fill; init sets it to null when backcolor is absent, and update
     * then clears the area instead.
     */
    Color backColor = Color.black;
    Color fallbackColor = Color.pink;
    String text;
    String fontName = "Dialog";
    String fontStyle;
    int fontSize = 10;
    Color textColor = Color.black;
    Font font;
    AudioClip sound;
    String link;
    String targetFrame;
    String statusText = "Brightleaf Menu";
    /**
     * Filled once by paint, because wrapping needs font metrics, which come from a Graphics
     * context.
     */
    String[] lines;
    int textY;
    boolean hovered = false;
    boolean layoutDone = false;
    /**
     * Captured once in init from size(); tiling, wrapping and centring all use these values.
     */
    int width;
    int height;
    /**
     * Set only in init. When true, paint, mouseEnter and mouseDown take their own early paths, and
     * the other fields keep their declared defaults.
     */
    boolean authorMissing = false;

    /**
     * Waits for image to load.
     */
    private void waitForImage(Image image) {
        // waitForAll blocks the calling thread until the image has loaded or failed, so paint can
        // read its size. An interruption is only logged, and the image may then be incomplete.
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            tracker.waitForAll();
        } catch (Exception e) {
            logMessage("waitForImage: " + e);
        }
    }

    /**
     * Paints the applet area using the specified the graphics context.
     */
    public void update(Graphics g) {
        // Overridden so the default clearing step is skipped when paint fills the whole area itself
        // with the background colour, so nothing flashes between frames. Without that colour the
        // area is cleared first, so no earlier image or text shows through.
        if (backColor == null) {
            g.clearRect(0, 0, width, height);
        }
        paint(g);
    }
    /**
     * Splits string s at occurences of character c.
     */
    private String[] split(String s, char c) {
        // Separators are kept as boundaries only, so empty tokens survive: "Home  Page" with two
        // spaces gives ["Home", "", "Page"], and an empty string gives [""].
        Vector v = new Vector();
        int pos1 = 0;
        int pos2 = s.indexOf(c);

        while (pos2 >= 0) {
            String token = s.substring(pos1, pos2);
            v.addElement(token);
            pos1 = pos2 + 1;
            pos2 = s.indexOf(c, pos1);
        }

        // The text after the last separator is always added, so the result has at least one
        // element and a trailing separator yields an empty last token.
        String last = s.substring(pos1, s.length());
        v.addElement(last);

        String[] result = new String[v.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) v.elementAt(i);
        }

        return result;
    }
    /**
     * Paints the applet area using the specified the graphics context.
     */
    public void paint(Graphics g) {

        if (authorMissing) {
            g.setColor(fallbackColor);
            g.fillRect(0, 0, width, height);
            return;
        }
        // Drawing order is fill, tiled background, rollover image, then text, so each layer covers
        // the one before.
        if (backColor != null) {
            g.setColor(backColor);
            g.fillRect(0, 0, width, height);
        }

        if (backImage != null) {
            int iWidth = backImage.getWidth(this);
            int iHeight = backImage.getHeight(this);
            // An image that failed to load reports a non-positive size
            if (iWidth > 0 && iHeight > 0) {
                // Tiles from the top-left corner: with a width of 100 and a tile width of 30,
                // tiles start at x = 0, 30, 60 and 90, and the last one is clipped.
                for (int x = 0; x < width; x += iWidth) {
                    for (int y = 0; y < height; y += iHeight) {
                        g.drawImage(backImage, x, y, this);
                    }
                }
            }
        }

        if (hovered == false) {
            if (image1 != null) {
                g.drawImage(image1, 0, 0, this);
            }
        } else {
            if (image2 != null) {
                g.drawImage(image2, 0, 0, this);
            }
        }

        if (text != null) {
            g.setColor(textColor);
            g.setFont(font);
            FontMetrics metrics = g.getFontMetrics();
            int lineHeight = metrics.getAscent() + metrics.getDescent();

            // Runs only once, so the wrapped lines and vertical position stay fixed after the
            // first paint.
            if (!layoutDone) {
                layoutDone = true;
                lines = wrapText(text, metrics);
                // Centres the block vertically, then moves to the first baseline: height 40,
                // lineHeight 12 and two lines give (40 - 24) / 2 = 8, plus an ascent of 10 gives
                // 18.
                textY = (height - lineHeight * lines.length) / 2;
                textY += metrics.getAscent();
            }

            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    // Each line is centred on its own measured width, so lines of different length
                    // share one centre.
                    int x = (width - metrics.stringWidth(lines[i])) / 2;
                    int y = textY + lineHeight * i;
                    g.drawString(lines[i], x, y);
                }
            }
        }
    }
    /**
     * Called when the cursor leaves the applet area.
     */
    public boolean mouseExit(Event evt, int x, int y) {
        // Stopping the sound here pairs with play in mouseEnter, so the clip does not run on after
        // the cursor leaves.
        hovered = false;
        if (sound != null) {
            sound.stop();
        }
        repaint();
        return true;
    }
    /**
     * Called when the cursor enters the applet area.
     */
    public boolean mouseEnter(Event evt, int x, int y) {
        // hovered is set before the author check, but paint returns early in that state, so the
        // rollover image is never shown.
        hovered = true;

        if (authorMissing) {
            showStatus("Missing 'author' tag in the applet parameters, copyright Brightleaf 2000");
            return true;
        }

        showStatus(statusText);

        if (sound != null) {
            sound.play();
        }
        repaint();
        return true;
    }
    /**
     * Called when the mouse button is pressed
     */
    public boolean mouseDown(Event evt, int x, int y) {

        // Opens a fixed address in place of the configured link; any failure is ignored.
        if (authorMissing) {
            try {
                URL url = new URL("http://www.brightleaf.example");
                getAppletContext().showDocument(url);
            } catch (Exception e) {
            }
            return true;
        }

        // A missing or empty link still consumes the click, but nothing opens.
        if (link == null) {
            return true;
        }
        if (link.length() <= 0) {
            return true;
        }

        try {
            // Relative links resolve against the page's address, while absolute ones replace it.
            // An empty or missing target frame uses the default showDocument.
            URL url = new URL(getDocumentBase(), link);
            if (targetFrame == null) {
                getAppletContext().showDocument(url);
            } else if (targetFrame.length() == 0) {
                getAppletContext().showDocument(url);
            } else {
                getAppletContext().showDocument(url, targetFrame);
            }
        } catch (Exception e) {
            logMessage("Link: " + e);
        }
        return true;
    }
    /**
     * Log a information message
     */
    private void logMessage(String m) {
        // A null message is dropped rather than printed as "null".
        if (m == null) {
            return;
        }
        System.out.println(m);
    }

    /**
     * Called to initialize the applet.
     */
    public void init() {

        logMessage("---------------------");
        logMessage("RollOver (Build: 005)");

        System.out.println("Operating System: " + System.getProperty("os.name"));
        System.out.println("Java Provider   : " + System.getProperty("java.vendor"));
        System.out.println("Java Version    : " + System.getProperty("java.version"));

        width = size().width;
        height = size().height;

        String s1 = getParameter("author");
        // Only an exact, case-sensitive match with the expected string clears the flag; an absent
        // or empty parameter sets it.
        if ((s1 != null) && (s1.length() > 0)) {
            if (s1.equals("Copyright Artistscope 2000"))
                authorMissing = false;
            else
                authorMissing = true;
        } else
            authorMissing = true;

        if (authorMissing) {
            // Without a valid author tag nothing else is configured
            repaint();
            return;
        }

        s1 = getParameter("backcolor");
        // Reads the value as hexadecimal with an optional leading '#': "#FF0000" becomes 0xFF0000,
        // which is red.
        if ((s1 != null) && (s1.length() > 0))
            backColor = new Color(Integer.parseInt(s1.startsWith("#") ? s1.substring(1) : s1, 16));
        else
            backColor = null;

        s1 = getParameter("backimage");
        if ((s1 != null) && (s1.length() > 0)) {
            try {
                URL url = new URL(getDocumentBase(), s1);
                backImage = Toolkit.getDefaultToolkit().getImage(url);
                // A failed URL is logged and leaves the field at its default null, and paint then
                // skips that image.
                waitForImage(backImage);
            } catch (Exception e) {
                logMessage("BackImage : " + e);
            }
        } else
            backImage = null;

        s1 = getParameter("image1");
        if ((s1 != null) && (s1.length() > 0)) {
            try {
                URL url = new URL(getDocumentBase(), s1);
                image1 = Toolkit.getDefaultToolkit().getImage(url);
                waitForImage(image1);
            } catch (Exception e) {
                logMessage("Image1 : " + e);
            }
        } else
            image1 = null;

        s1 = getParameter("image2");
        if ((s1 != null) && (s1.length() > 0)) {
            try {
                URL url = new URL(getDocumentBase(), s1);
                image2 = Toolkit.getDefaultToolkit().getImage(url);
                waitForImage(image2);
            } catch (Exception e) {
                logMessage("Image2 : " + e);
            }
        } else
            image2 = null;

        s1 = getParameter("text");
        if ((s1 != null) && (s1.length() > 0))
            text = s1;
        else
            text = null;

        s1 = getParameter("fontName");
        if ((s1 != null) && (s1.length() > 0))
            fontName = s1;
        else
            fontName = "Dialog";

        s1 = getParameter("fontSize");
        if ((s1 != null) && (s1.length() > 0)) {
            try {
                // getIntParameter reads the parameter again; a non-numeric value is logged and
                // leaves fontSize at 10.
                fontSize = getIntParameter("fontSize");
            } catch (NumberFormatException e) {
                logMessage("fontSize : " + e);
            }
        } else
            fontSize = 10;

        s1 = getParameter("fontStyle");
        if ((s1 != null) && (s1.length() > 0))
            fontStyle = s1;
        else
            fontStyle = null;

        s1 = getParameter("textColor");
        if ((s1 != null) && (s1.length() > 0))
            textColor = new Color(Integer.parseInt(s1.startsWith("#") ? s1.substring(1) : s1, 16));
        else
            textColor = Color.black;

        s1 = getParameter("sound");
        if ((s1 != null) && (s1.length() > 0)) {
            try {
                URL url = new URL(getDocumentBase(), s1);
                sound = getAudioClip(url);
            } catch (Exception e) {
                logMessage("sound : " + e);
            }
        } else
            sound = null;

        s1 = getParameter("link");
        if ((s1 != null) && (s1.length() > 0))
            link = s1;
        else
            link = null;

        s1 = getParameter("targetframe");
        if ((s1 != null) && (s1.length() > 0))
            targetFrame = s1;
        else
            targetFrame = null;

        s1 = getParameter("status");
        if ((s1 != null) && (s1.length() > 0))
            statusText = s1;
        else
            statusText = "Brightleaf Menu";

        if (fontName == null)
            font = new Font("Dialog", Font.PLAIN, 10);
        else {
            int style;
            // Matching is exact and lowercase: "Bold", "bolditalic" or any other value gives a
            // plain font.
            if (fontStyle == null)
                style = Font.PLAIN;
            else if (fontStyle.equals("bold"))
                style = Font.BOLD;
            else if (fontStyle.equals("italic"))
                style = Font.ITALIC;
            else
                style = Font.PLAIN;
            font = new Font(fontName, style, fontSize);
        }

        // With no layout manager, nothing is arranged automatically; all drawing happens in paint.
        setLayout(null);
        repaint();
    }
    /**
     * Returns parameter converted to an integer.
     */
    public int getIntParameter(String param) {
        // Returns -1 when the parameter is absent. A malformed value throws NumberFormatException
        // to the caller, which init catches.
        String s = getParameter(param);

        int result = -1;
        if (s != null)
            result = Integer.parseInt(s);
        return result;
    }
    /**
     * Word wraps a string into seperate lines according to the specified
     * font metrics.
     */
    private String[] wrapText(String s, FontMetrics metrics) {
        Vector vector = new Vector();

        if (s == null) {
            return null;
        }
        // Words are the space-separated tokens from split, so repeated spaces produce empty tokens
        // that are still joined with single spaces.
        String[] tokens = split(s, ' ');
        if (tokens == null) {
            return null;
        }

        String line = "";
        for (int i = 0; i < tokens.length; i++) {
            String nextLine;

            if (line == "") {
                nextLine = line + tokens[i];
            } else {
                nextLine = line + " " + tokens[i];
            }

            int nextLineWidth = metrics.stringWidth(nextLine);
            // Breaks when the candidate reaches the width less a 10-pixel margin: with a width of
            // 100, "Our Products" measuring 95 against 90 leaves "Our" and starts a new line with
            // "Products". Because the check needs a non-empty line, a word wider than the limit
            // stays alone on its own line.
            if (nextLineWidth >= (width - 10) && line.length() > 0) {
                vector.addElement(line);
                line = tokens[i];
            } else {
                line = nextLine;
            }
        }
        // The last line is always added, so the result holds at least one line, even when it is
        // empty.
        vector.addElement(line);

        String[] result = new String[vector.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) vector.elementAt(i);
        }
        return result;
    }
}
