package privivel;

import com.lowagie.text.Image;

import java.util.Base64;

import org.w3c.dom.Element;
import org.xhtmlrenderer.extend.FSImage;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.extend.ReplacedElementFactory;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.pdf.ITextFSImage;
import org.xhtmlrenderer.pdf.ITextImageElement;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.simple.extend.FormSubmissionListener;

/**
 * Puts every img into the PDF: a base64 data URI is decoded here, any other src is loaded through
 * the renderer's user agent, so it resolves against the HTML's own folder.
 */
public class B64ImgReplacedElementFactory implements ReplacedElementFactory {
    public ReplacedElement createReplacedElement(LayoutContext c, BlockBox box,
            UserAgentCallback uac, int cssWidth, int cssHeight) {
        Element e = box.getElement();
        if (e == null || !e.getNodeName().equals("img"))
            return null;
        String src = e.getAttribute("src");
        FSImage image;
        if (src.startsWith("data:")) {
            // data:image/png;base64,... -- the bytes follow the first comma
            try {
                image = new ITextFSImage(Image.getInstance(
                        Base64.getMimeDecoder().decode(src.substring(src.indexOf(',') + 1))));
            } catch (Exception ex) {
                return null;
            }
            // Pixels to output dots, as the renderer scales its own images
            image.scale(image.getWidth() * c.getDotsPerPixel(),
                    image.getHeight() * c.getDotsPerPixel());
        } else {
            image = uac.getImageResource(src).getImage();
            if (image == null)
                return null;
        }
        if (cssWidth != -1 || cssHeight != -1)
            image.scale(cssWidth, cssHeight);
        return new ITextImageElement(image);
    }

    public void reset() {
    }

    public void remove(Element e) {
    }

    public void setFormSubmissionListener(FormSubmissionListener listener) {
    }
}
