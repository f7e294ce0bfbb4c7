/*
 * Renders an XHTML file to a PDF file with Flying Saucer's ITextRenderer, taking the input and
 * output paths from the command line. renderXHTML turns the input path into a file URL, registers
 * whichever Arial font files exist under ./fonts, installs a custom replaced-element factory, then
 * lays the document out and writes the PDF.
 */
package privivel;

import com.lowagie.text.DocumentException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xhtmlrenderer.pdf.ITextRenderer;

public class PriviVel {
    public static void renderXHTML(String html, String destination)
            throws IOException, DocumentException {
        // html : HTML File Path
        // destination : Output PDF File Path
        String fileUrl = new File(html).toURI().toURL().toString();

        // Font paths are relative to the working directory, not to the HTML file; Identity-H with
        // embedding set to true stores the glyphs in the PDF.
        ITextRenderer renderer = new ITextRenderer();

        // Fonts -- Custom, each loaded only if present
        if (new File("./fonts/arial.ttf").exists())
            renderer.getFontResolver().addFont("./fonts/arial.ttf", "Identity-H", true);
        if (new File("./fonts/arialbd.ttf").exists())
            renderer.getFontResolver().addFont("./fonts/arialbd.ttf", "Identity-H", true);
        if (new File("./fonts/arialbi.ttf").exists())
            renderer.getFontResolver().addFont("./fonts/arialbi.ttf", "Identity-H", true);
        if (new File("./fonts/ariali.ttf").exists())
            renderer.getFontResolver().addFont("./fonts/ariali.ttf", "Identity-H", true);
        if (new File("./fonts/ARIALN.TTF").exists())
            renderer.getFontResolver().addFont("./fonts/ARIALN.TTF", "Identity-H", true);
        if (new File("./fonts/ARIALNB.TTF").exists())
            renderer.getFontResolver().addFont("./fonts/ARIALNB.TTF", "Identity-H", true);
        if (new File("./fonts/ARIALNBI.TTF").exists())
            renderer.getFontResolver().addFont("./fonts/ARIALNBI.TTF", "Identity-H", true);
        if (new File("./fonts/ARIALNI.TTF").exists())
            renderer.getFontResolver().addFont("./fonts/ARIALNI.TTF", "Identity-H", true);

        // Installed before setDocument and layout, so replaced elements such as images met during
        // layout come from this factory.
        renderer.getSharedContext().setReplacedElementFactory(new B64ImgReplacedElementFactory());

        // Setup output PDF &create
        renderer.setDocument(fileUrl);
        renderer.layout();
        // Opened only after layout, so a failed parse leaves no file.
        try (OutputStream os = new FileOutputStream(destination)) {
            renderer.createPDF(os);
        }
    }

    private static String readFileAsString(String filePath) throws IOException {
        byte[] buffer = new byte[(int) new File(filePath).length()];
        BufferedInputStream f = null;
        try {
            f = new BufferedInputStream(new FileInputStream(filePath));
            f.read(buffer);
        } finally {
            if (f != null) {
                try {
                    // A close failure is swallowed so it cannot hide an exception thrown by read.
                    f.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Bytes are decoded with the platform default charset.
        return new String(buffer);
    }

    public static void main(String[] args) {
        try {
            // With fewer than two arguments this throws, and the failure is handled like any
            // other.
            renderXHTML(args[0], args[1]);
        } catch (Exception e) {
            // Only the message is printed, then exit status 1 signals failure to the caller.
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}
