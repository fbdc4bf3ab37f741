/*
 * Tests an applet by building it through start, which fills parameters, points the document and
 * code base at a temporary folder, and routes every AppletContext call into a proxy that records
 * it. Tests then either paint into an off-screen RGB image and check pixel colours, or drive mouse
 * events and compare the recorded call list. The params and calls fields persist across start
 * calls within one test, so later applets see earlier parameters and recorded calls accumulate
 * unless cleared. png writes images into the same folder, so their bare names resolve against the
 * applet's base.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the applet against a recording stub and context, and reads what it paints.
 */
public class ArtistscopeMenuTest {
    /**
     * Colours are 24-bit RGB without alpha, matching what rgb returns.
     */
    static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, YELLOW = 0xffff00, PINK = 0xffafaf;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Read by the stub's getParameter; a key never put gives null.
     */
    Map<String, String> params = new HashMap<String, String>();
    // Each call on the context or the clip, as its name and arguments, e.g. "showStatus[Home]".
    Vector calls = new Vector();

    /**
     * The stub is set before setSize and init, so init can already read parameters and reach the
     * recording context, and any size-dependent layout sees the test's size.
     */
    ArtistscopeMenu start(int width, int height) throws Exception {
        // The default applies only when no author key exists, so a test that puts "" keeps the
        // empty value.
        params.putIfAbsent("author", "Copyright Artistscope 2000");
        final URL base = folder.getRoot().toURI().toURL();
        // Every context method returns null except getAudioClip, which returns a fresh clip proxy
        // that records bare method names such as play and stop, without arguments.
        InvocationHandler recorder = (proxy, method, args) -> {
            calls.addElement(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return method.getName().equals("getAudioClip")
                    ? Proxy.newProxyInstance(null, new Class[] {AudioClip.class}, (p, m, a) -> {
                          calls.addElement(m.getName());
                          return null;
                      })
                    : null;
        };
        final AppletContext context = (AppletContext) Proxy.newProxyInstance(null,
                new Class[] {AppletContext.class}, recorder);
        ArtistscopeMenu menu = new ArtistscopeMenu();
        menu.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int width, int height) { }
        });
        menu.setSize(width, height);
        menu.init();
        return menu;
    }

    /**
     * The applet paints straight into the image, so no window is needed; the image starts black
     * wherever nothing is drawn.
     */
    static BufferedImage paint(ArtistscopeMenu menu) {
        BufferedImage image = new BufferedImage(menu.getWidth(), menu.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        menu.paint(g);
        g.dispose();
        return image;
    }

    /**
     * getRGB puts an opaque alpha byte on top, e.g. red reads as 0xffff0000, and the mask turns it
     * into 0xff0000 to match the constants.
     */
    static int rgb(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) & 0xffffff;
    }

    /**
     * The green top-left pixel marks each image's origin, so the tiling test can see where every
     * copy starts.
     */
    String png(String name, int width, int height, int color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, x == 0 && y == 0 ? GREEN : color);
        ImageIO.write(image, "png", new File(folder.getRoot(), name));
        return name;
    }

    @Test
    public void attributionTagMissingOrWrongPaintsOnlyThePlainFill() throws Exception {
        // Both an empty and a wrong author are checked; calls are cleared each pass, while params
        // carry over.
        for (String author : new String[] {"", "Copyright Someone 2000"}) {
            calls.clear();
            params.put("author", author);
            params.put("image1", png("one.png", 5, 5, RED));
            params.put("text", "Home");
            params.put("sound", "click.wav");
            params.put("link", "next.html");
            ArtistscopeMenu menu = start(40, 20);
            BufferedImage image = paint(menu);
            for (int x = 0; x < 40; x++)
                for (int y = 0; y < 20; y++)
                    assertEquals(author, PINK, rgb(image, x, y));
            menu.mouseEnter(null, 1, 1);
            menu.mouseDown(null, 1, 1);
            // Hover shows a fixed notice instead of a status, the click opens a fixed address
            // instead of link, and no getAudioClip, play or stop appears although sound is set.
            assertEquals(Arrays.asList(
                    "showStatus[Missing 'author' tag in the applet parameters, copyright Brightleaf 2000]",
                    "showDocument[http://www.brightleaf.example]"), calls);
        }
    }

    @Test
    public void backgroundIsFilledWithBackcolorAndTiledWithBackimage() throws Exception {
        params.put("backcolor", "0000ff");
        BufferedImage image = paint(start(10, 7));
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 7; y++)
                assertEquals(BLUE, rgb(image, x, y));

        // With a 4x3 tile on a 10x7 area, green must appear at x 0, 4, 8 and y 0, 3, 6, so tiles
        // start at the corner and repeat without gaps or offset.
        params.put("backimage", png("tile.png", 4, 3, RED));
        image = paint(start(10, 7));
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 7; y++)
                assertEquals(x + "," + y, x % 4 == 0 && y % 3 == 0 ? GREEN : RED, rgb(image, x, y));
    }

    @Test
    public void rolloverShowsImage2OnlyWhileHovered() throws Exception {
        params.put("backcolor", "0000ff");
        params.put("image1", png("one.png", 5, 5, RED));
        params.put("image2", png("two.png", 5, 5, YELLOW));
        ArtistscopeMenu menu = start(10, 10);
        // Pixel 2,2 lies inside the drawn 5x5 image.
        assertEquals(RED, rgb(paint(menu), 2, 2));
        menu.mouseEnter(null, 1, 1);
        assertEquals(YELLOW, rgb(paint(menu), 2, 2));
        // The exit point 20,20 lies outside the 10x10 applet.
        menu.mouseExit(null, 20, 20);
        assertEquals(RED, rgb(paint(menu), 2, 2));
    }

    @Test
    public void textIsWrappedAndCentredInTextColorAndFont() throws Exception {
        Font font = new Font("Dialog", Font.PLAIN, 14);
        // Metrics come from a scratch image's Graphics, assumed to measure the same way as the
        // applet's.
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(font);
        // "mm mm mm" is just too wide for a line, so the text wraps in pairs.
        int width = metrics.stringWidth("mm mm mm") + 5, height = 90;
        params.put("backcolor", "ffffff");
        params.put("text", "mm mm mm mm mm mm");
        params.put("fontSize", "14");
        params.put("textColor", "ff0000");
        ArtistscopeMenu menu = start(width, height);
        BufferedImage image = paint(menu);
        assertEquals(font, menu.font);

        String[] lines = menu.lines;
        int lineHeight = metrics.getAscent() + metrics.getDescent();
        // Expected top of a vertically centred block, e.g. height 90, 3 lines of 17 pixels gives
        // (90 - 51) / 2 = 19.
        int top = (height - lineHeight * lines.length) / 2;
        // Wrapping only splits at spaces, so rejoining with one space restores the text.
        assertEquals(params.get("text"), String.join(" ", lines));
        // The leftmost and rightmost text pixel of each line.
        int[] left = new int[lines.length], right = new int[lines.length];
        Arrays.fill(left, width);
        Arrays.fill(right, -1);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                if (rgb(image, x, y) == RED) {
                    assertTrue(y >= top && y < top + lineHeight * lines.length);
                    // Red rows map to a line index by whole line heights from top.
                    int i = (y - top) / lineHeight;
                    left[i] = Math.min(left[i], x);
                    right[i] = Math.max(right[i], x);
                }
        for (int i = 0; i < lines.length; i++) {
            // Each line must fit within the width less 10, leaving 5 pixels per side.
            assertTrue(metrics.stringWidth(lines[i]) < width - 10);
            if (i + 1 < lines.length)
                assertTrue(metrics.stringWidth(lines[i] + " " + lines[i + 1].split(" ")[0]) >= width - 10);
            // Left and right margins may differ by at most 2 pixels, i.e. the line is horizontally
            // centred.
            assertTrue("line " + i + " at " + left[i] + ".." + right[i],
                    right[i] > left[i] && Math.abs(left[i] - (width - 1 - right[i])) <= 2);
        }

        // Style names match case-sensitively, so "Bold" falls back to plain.
        String[] styles = {"bold", "italic", "Bold"};
        int[] expected = {Font.BOLD, Font.ITALIC, Font.PLAIN};
        for (int i = 0; i < styles.length; i++) {
            params.put("fontStyle", styles[i]);
            assertEquals(styles[i], expected[i], start(width, height).font.getStyle());
        }
    }

    @Test
    public void hoverShowsStatusAndPlaysSoundUntilThePointerLeaves() throws Exception {
        // With no status parameter a default text is shown, and without sound nothing is fetched
        // or played.
        ArtistscopeMenu menu = start(10, 10);
        menu.mouseEnter(null, 1, 1);
        assertEquals(Arrays.asList("showStatus[Brightleaf Menu]"), calls);

        calls.clear();
        params.put("status", "Home page");
        params.put("sound", "click.wav");
        menu = start(10, 10);
        menu.mouseEnter(null, 1, 1);
        menu.mouseExit(null, 20, 20);
        // The clip is fetched during init, resolved against the document base; entering shows
        // status then plays, and exiting stops.
        assertEquals(Arrays.asList("getAudioClip[" + new URL(menu.getDocumentBase(), "click.wav") + "]",
                "showStatus[Home page]", "play", "stop"), calls);
    }

    @Test
    public void clickOpensTheLinkInTheTargetFrame() throws Exception {
        // Without a link parameter a click opens nothing.
        ArtistscopeMenu menu = start(10, 10);
        String url = new URL(menu.getDocumentBase(), "next.html").toString();
        menu.mouseDown(null, 1, 1);
        assertFalse(calls.toString().contains("showDocument"));

        params.put("link", "next.html");
        // Without targetframe the one-argument showDocument is used, with it the two-argument
        // form; calls are not cleared, so both applets' clicks are listed in order.
        start(10, 10).mouseDown(null, 1, 1);
        params.put("targetframe", "main");
        start(10, 10).mouseDown(null, 1, 1);
        assertEquals(Arrays.asList("showDocument[" + url + "]", "showDocument[" + url + ", main]"), calls);
    }
}
