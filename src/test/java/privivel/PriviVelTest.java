/*
 * Converts small HTML, CSS and PNG files written to a temporary folder with PriviVel.renderXHTML,
 * then searches the first page's drawing operators and the raw PDF for expected text, image sizes
 * and an embedded font. The error case runs as a separate process so its output and exit status
 * can be checked.
 */
package privivel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PriviVelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Converts body beside an 8x4 a.png (B64 stands for its base64) and s.css;
    // returns the page's drawing operators, then the raw PDF.
    private String convert(String body) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Files.write(tmp.newFile("a.png").toPath(), png.toByteArray());
        Files.writeString(tmp.newFile("s.css").toPath(), ".s{width:40px;height:8px}");
        // Only a.html is created here; a.pdf must be written by the conversion.
        File html = tmp.newFile("a.html"), pdf = new File(tmp.getRoot(), "a.pdf");
        Files.writeString(html.toPath(),
                "<html><head><link rel='stylesheet' href='s.css'/></head><body>"
                + body.replace("B64", Base64.getEncoder().encodeToString(png.toByteArray()))
                + "</body></html>");
        PriviVel.renderXHTML(html.getPath(), pdf.getPath());
        try (PDDocument doc = PDDocument.load(pdf)) {
            // Joining the decoded content stream with the raw file lets one contains() check both
            // drawing operators and font names.
            return new String(doc.getPage(0).getContents().readAllBytes())
                    + new String(Files.readAllBytes(pdf.toPath()));
        }
    }

    @Test
    public void convertsTextStylesheetAndRelativeImage() throws Exception {
        String out = convert("<p>Hello</p><img class='s' src='a.png'/>");
        // The image matrix 30 by 6 is the CSS size in points: 40 px and 8 px times 0.75 give 30
        // and 6, so the relatively linked stylesheet and image were both used.
        assertTrue(out.contains("(Hello)Tj") && out.contains("q 30 0 0 6 "));
    }

    @Test
    public void drawsBase64ImageAtItsOwnOrCssSize() throws Exception {
        String out = convert("<img src='data:image/png;base64,B64'/>"
                + "<img class='s' src='data:image/png;base64,B64'/>");
        // Without CSS the 8x4 pixel image is drawn at 6 by 3 points.
        assertTrue(out.contains("q 6 0 0 3 ") && out.contains("q 30 0 0 6 "));
    }

    @Test
    public void embedsFontFromFontsFolder() throws Exception {
        // The font goes in fonts under the working directory, and the finally block removes it and
        // the folder.
        File font = new File("fonts/arial.ttf");
        font.getParentFile().mkdir();
        Files.copy(PDDocument.class.getResourceAsStream(
                "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"), font.toPath());
        try {
            // a subset tag such as ABCDEF+ marks an embedded font
            assertTrue(convert("<p style=\"font-family:'Liberation Sans'\">Hi</p>")
                    .contains("+LiberationSans"));
        } finally {
            font.delete();
            font.getParentFile().delete();
        }
    }

    @Test
    public void missingInputPrintsItsMessageAndFails() throws Exception {
        // PriviVel's main runs in its own JVM on this test's class path so its output and exit
        // status can be read.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "privivel.PriviVel", "missing.html",
                tmp.getRoot() + "/a.pdf").start();
        assertTrue(new String(p.getInputStream().readAllBytes())
                .startsWith("Can't load the XML resource") && p.waitFor() == 1);
        // A failed conversion is expected to leave no a.pdf behind.
        assertFalse(new File(tmp.getRoot(), "a.pdf").exists());
    }
}
