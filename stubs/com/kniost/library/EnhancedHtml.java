// Stand-in for kniost's EnhancedHtml (HTML/LaTeX library, not served by the registry), under the build-renamed
// names the app calls. a(...) hands the HTML on to android.text.Html; unlike Html it gives the image getter (b_2)
// and the tag handler (d_2) the attributes of the tag, and applies the HtmlConfig to images and text colour.
// LaTeX is not rendered: formulas stay as their source text.
package com.kniost.library;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public final class EnhancedHtml {

    /** Supplies the drawable of an img tag. */
    public interface b_2 {
        Drawable a(String source, Attributes attributes);
    }

    /** Told of each tag Html does not handle itself. */
    public interface d_2 {
        void a(boolean opening, String tag, Attributes attributes, Editable output, XMLReader reader);
    }

    /** An unknown tag put first, so the handler is in place before the first real tag is read. */
    private static final String START_TAG = "enhanced-html-start";

    private EnhancedHtml() {
    }

    public static Spanned a(Context context, String source, int flags, final b_2 imageGetter,
                            final d_2 tagHandler, HtmlConfig config, int maxWidth) {
        final AttributeTracker tracker = new AttributeTracker();
        Html.ImageGetter getter = imageGetter == null ? null : new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String src) {
                return imageGetter.a(src, tracker.last);
            }
        };
        Html.TagHandler handler = new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader reader) {
                if (START_TAG.equalsIgnoreCase(tag)) {
                    tracker.install(reader);
                } else if (tagHandler != null) {
                    tagHandler.a(opening, tag, tracker.last, output, reader);
                }
            }
        };
        String html = "<" + START_TAG + "></" + START_TAG + ">" + (source == null ? "" : source);
        SpannableStringBuilder out = new SpannableStringBuilder(Html.fromHtml(html, flags, getter, handler));
        applyImages(context, out, config, maxWidth);
        if (config != null && config.textColor != null) {
            out.setSpan(new ForegroundColorSpan(config.textColor), 0, out.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return out;
    }

    /** Sizes images the getter left unsized, keeps every image within maxWidth and aligns it as configured. */
    private static void applyImages(Context context, SpannableStringBuilder text, HtmlConfig config, int maxWidth) {
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            Drawable drawable = span.getDrawable();
            if (drawable == null) {
                continue;
            }
            Rect bounds = drawable.getBounds();
            if (bounds.isEmpty() && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                float scale = 1f;
                if (config != null) {
                    scale = config.scaleType == HtmlConfig.ScaleType.CUSTOM
                            ? config.imageScale : context.getResources().getDisplayMetrics().density;
                }
                drawable.setBounds(0, 0, Math.round(drawable.getIntrinsicWidth() * scale),
                        Math.round(drawable.getIntrinsicHeight() * scale));
                bounds = drawable.getBounds();
            }
            if (maxWidth > 0 && bounds.width() > maxWidth) {
                int height = Math.round(bounds.height() * (float) maxWidth / bounds.width());
                drawable.setBounds(bounds.left, bounds.top, bounds.left + maxWidth, bounds.top + height);
            }
            if (config != null && config.imageAlignment == HtmlConfig.ImgAlignment.VERTICAL_CENTER) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                int spanFlags = text.getSpanFlags(span);
                text.removeSpan(span);
                text.setSpan(new ImageSpan(drawable, span.getSource(), DynamicDrawableSpan.ALIGN_CENTER), start, end, spanFlags);
            }
        }
    }

    /**
     * Sits between the HTML reader and Html's own converter and keeps the attributes of the latest
     * opening tag, which Html does not hand to its image getter or tag handler.
     */
    private static final class AttributeTracker implements ContentHandler {
        private ContentHandler target;
        Attributes last = new AttributesImpl();

        void install(XMLReader reader) {
            if (target == null) {
                target = reader.getContentHandler();
                reader.setContentHandler(this);
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            last = new AttributesImpl(atts);
            target.startElement(uri, localName, qName, atts);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            target.endElement(uri, localName, qName);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            target.characters(ch, start, length);
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
            target.ignorableWhitespace(ch, start, length);
        }

        @Override
        public void setDocumentLocator(Locator locator) {
            target.setDocumentLocator(locator);
        }

        @Override
        public void startDocument() throws SAXException {
            target.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            target.endDocument();
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) throws SAXException {
            target.startPrefixMapping(prefix, uri);
        }

        @Override
        public void endPrefixMapping(String prefix) throws SAXException {
            target.endPrefixMapping(prefix);
        }

        @Override
        public void processingInstruction(String piTarget, String data) throws SAXException {
            target.processingInstruction(piTarget, data);
        }

        @Override
        public void skippedEntity(String name) throws SAXException {
            target.skippedEntity(name);
        }
    }
}
