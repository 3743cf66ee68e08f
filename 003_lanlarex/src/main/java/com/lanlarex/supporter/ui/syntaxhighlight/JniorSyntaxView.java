/*
 * Draws log or console text in a Swing text component and colors the parts that match keyword
 * patterns. For each run of unselected text, drawUnselectedText tries five checks in a fixed
 * order: critical, exception, warning, good, then prompt. The first check that matches decides the
 * region's style. All regions are collected first and then painted left to right, with text
 * between and after them drawn plain in the component's foreground. Patterns and attribute sets
 * are static, shared by every view, and filled once by the static block.
 */
package com.lanlarex.supporter.ui.syntaxhighlight;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.RollingLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;

/**
 * Only drawUnselectedText is overridden, so selected text keeps PlainView's own drawing.
 */
public class JniorSyntaxView extends PlainView {

    private static final Logger LOGGER = RollingLog.getLogger("JniorSyntaxView");

    /**
     * Matches anywhere in the text with no word boundaries, so "dumped" also counts; case is
     * ignored, as for every pattern here.
     */
    private static final String CRITICAL_PATTERN_STRING = "assertion|terminating|dump|reformatted";
    private final static Pattern CRITICAL_PATTERN = Pattern.compile(CRITICAL_PATTERN_STRING,
            Pattern.CASE_INSENSITIVE);
    private final static SimpleAttributeSet CRITICAL_ATTRIBUTES = new SimpleAttributeSet();

    private static final String EXCEPTION_PATTERN_STRING = "exception|error";
    private final static Pattern EXCEPTION_PATTERN = Pattern.compile(EXCEPTION_PATTERN_STRING,
            Pattern.CASE_INSENSITIVE);
    private final static SimpleAttributeSet EXCEPTION_ATTRIBUTES = new SimpleAttributeSet();

    private static final String WARNING_PATTERN_STRING = "warn(ing)?|failed|login incorrect|unable to start";
    private final static Pattern WARNING_PATTERN = Pattern.compile(WARNING_PATTERN_STRING,
            Pattern.CASE_INSENSITIVE);
    private final static SimpleAttributeSet WARNING_ATTRIBUTES = new SimpleAttributeSet();

    private static final String GOOD_PATTERN_STRING = "initialized|256-bit encrypted connection|keys generated|certificate updated";
    private final static Pattern GOOD_PATTERN = Pattern.compile(GOOD_PATTERN_STRING,
            Pattern.CASE_INSENSITIVE);
    private final static SimpleAttributeSet GOOD_ATTRIBUTES = new SimpleAttributeSet();

    /**
     * Each alternative includes its colon and trailing space, so "login:" at the very end of the
     * text, with no space after it, does not match.
     */
    private static final String LOGIN_PATTERN_STRING = "login: |password: ";
    private static final Pattern LOGIN_PATTERN = Pattern.compile(LOGIN_PATTERN_STRING,
            Pattern.CASE_INSENSITIVE);

    /**
     * Matches only at the start of the text: a run of letters, digits, underscores or hyphens, one
     * space, one or more path parts each starting with a slash, then ">". For "host /temp> ls" it
     * matches "host /temp>", which ends at offset 11.
     */
    private static final String PROMPT_PATTERN_STRING = "^\\b[\\w-]+ (\\/\\w*)+>";
    private static final Pattern PROMPT_PATTERN = Pattern.compile(PROMPT_PATTERN_STRING,
            Pattern.CASE_INSENSITIVE);
    private static final SimpleAttributeSet PROMPT_ATTRIBUTES = new SimpleAttributeSet();

    private static final Color SALMON_COLOR = Color.decode("#fa8072");
    private static final Color PALE_GREEN_COLOR = Color.decode("#98FB98");
    private static final Color ALMOST_YELLOW_COLOR = Color.decode("#ffff40");

    static {
        // Every style sets a color and bold; none sets a font size, family or background.
        StyleConstants.setForeground(CRITICAL_ATTRIBUTES, SALMON_COLOR);
        StyleConstants.setBold(CRITICAL_ATTRIBUTES, true);

        StyleConstants.setForeground(EXCEPTION_ATTRIBUTES, Color.ORANGE);
        StyleConstants.setBold(EXCEPTION_ATTRIBUTES, true);

        StyleConstants.setForeground(WARNING_ATTRIBUTES, ALMOST_YELLOW_COLOR);
        StyleConstants.setBold(WARNING_ATTRIBUTES, true);

        StyleConstants.setForeground(GOOD_ATTRIBUTES, PALE_GREEN_COLOR);
        StyleConstants.setBold(GOOD_ATTRIBUTES, true);

        StyleConstants.setForeground(PROMPT_ATTRIBUTES, Color.CYAN);
        StyleConstants.setBold(PROMPT_ATTRIBUTES, true);
    }

    public JniorSyntaxView(Element element) {
        super(element);
        // PlainView reads the document's tabSize property when it expands tabs, so tab stops fall
        // every four columns. Each new view sets the property again on the shared document.
        getDocument().putProperty("tabSize", 4);
    }

    /**
     * Returns a region covering the whole range from startPos to endPos if the pattern occurs
     * anywhere in it, or null if it does not; the next three checks work the same way with their
     * own pattern and style.
     */
    private StyleRegion checkForCritical(String text, int startPos, int endPos) {
        long startTime = System.currentTimeMillis();
        StyleRegion styleRegion = null;
        Matcher match = CRITICAL_PATTERN.matcher(text.substring(startPos, endPos));
        if (match.find()) {
            styleRegion = new StyleRegion(startPos, endPos, CRITICAL_ATTRIBUTES);
        }
        long elapsedTime = System.currentTimeMillis() - startTime;
        // Only runs slower than 10 ms are printed, with the time in seconds.
        if (10 < elapsedTime) {
            System.out.println("checkForCritical took " + elapsedTime / 1000.0);
        }

        return styleRegion;
    }

    private StyleRegion checkForException(String text, int startPos, int endPos) {
        long startTime = System.currentTimeMillis();
        StyleRegion styleRegion = null;
        Matcher match = EXCEPTION_PATTERN.matcher(text.substring(startPos, endPos));
        if (match.find()) {
            styleRegion = new StyleRegion(startPos, endPos, EXCEPTION_ATTRIBUTES);
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        if (10 < elapsedTime) {
            System.out.println("checkForException took " + elapsedTime / 1000.0);
        }

        return styleRegion;
    }

    private StyleRegion checkForWarning(String text, int startPos, int endPos) {
        long startTime = System.currentTimeMillis();
        StyleRegion styleRegion = null;
        Matcher match = WARNING_PATTERN.matcher(text.substring(startPos, endPos));
        if (match.find()) {
            styleRegion = new StyleRegion(startPos, endPos, WARNING_ATTRIBUTES);
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        if (10 < elapsedTime) {
            System.out.println("checkForWarning took " + elapsedTime / 1000.0);
        }

        return styleRegion;
    }

    private StyleRegion checkForGood(String text, int startPos, int endPos) {
        long startTime = System.currentTimeMillis();
        StyleRegion styleRegion = null;
        Matcher match = GOOD_PATTERN.matcher(text.substring(startPos, endPos));
        if (match.find()) {
            styleRegion = new StyleRegion(startPos, endPos, GOOD_ATTRIBUTES);
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        if (10 < elapsedTime) {
            System.out.println("checkForGood took " + elapsedTime / 1000.0);
        }

        return styleRegion;
    }

    /**
     * Unlike the other checks, this region runs from startPos only to the end of the match, so the
     * text after a prompt is checked separately. The login pattern is tried first, and the prompt
     * pattern only when it does not match.
     */
    private StyleRegion checkForPrompt(String text, int startPos, int endPos) {
        long startTime = System.currentTimeMillis();
        StyleRegion styleRegion = null;
        Matcher match = LOGIN_PATTERN.matcher(text.substring(startPos, endPos));
        if (match.find()) {
            // match.end(0) is relative to the substring; it lines up with offsets in text because
            // every caller passes a startPos of 0.
            styleRegion = new StyleRegion(startPos, match.end(0), PROMPT_ATTRIBUTES);
        }

        if (null == styleRegion) {
            match = PROMPT_PATTERN.matcher(text.substring(startPos, endPos));
            if (match.find()) {
                styleRegion = new StyleRegion(startPos, match.end(0), PROMPT_ATTRIBUTES);
            }
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        if (10 < elapsedTime) {
            System.out.println("checkForPrompt took " + elapsedTime / 1000.0);
        }

        return styleRegion;
    }

    /**
     * Returns the x position after the last drawn character so the caller can continue drawing
     * from there.
     */
    @Override
    protected int drawUnselectedText(Graphics graphics, int x, int y, int p0, int p1)
            throws BadLocationException {

        long startTime = System.currentTimeMillis();
        Document doc = getDocument();
        // Kept for its length, p1 - p0, which bounds the tail drawn at the end, and for the
        // slow-run message.
        String text = doc.getText(p0, p1 - p0);
        try {
            Segment segment = new Segment();
            ArrayList<StyleRegion> styleRegionList = new ArrayList<StyleRegion>();
            // The first pass finds style regions, stored as offsets from p0. A match on the whole
            // remainder ends the pass at once, but a prompt match covers only its prefix, so the
            // scan continues past it. Example: with p0 = 100 and the text "host /temp> ls", the
            // prompt check gives a region from 0 to 11 and pos moves to 111. The remaining " ls"
            // matches nothing, so pos jumps to p1.
            for (int pos = p0; pos < p1;) {
                // Reads everything from pos to p1, so line holds the whole rest of the range and
                // not a single line.
                doc.getText(pos, p1 - pos, segment);
                String line = segment.toString();
                StyleRegion styleRegion = null;

                // the first matching check decides the style of the region
                if (null != (styleRegion = checkForCritical(line, 0, line.length()))
                        || null != (styleRegion = checkForException(line, 0, line.length()))
                        || null != (styleRegion = checkForWarning(line, 0, line.length()))
                        || null != (styleRegion = checkForGood(line, 0, line.length()))
                        || null != (styleRegion = checkForPrompt(line, 0, line.length()))) {
                }

                // If the rest of the range has no match, no later region can exist either, so the
                // scan stops.
                if (null == styleRegion) {
                    pos = p1;
                    continue;
                }

                // The checks return offsets relative to pos; the list holds offsets relative to p0.
                styleRegion = new StyleRegion(pos - p0 + styleRegion.getStartPos(),
                        pos - p0 + styleRegion.getEndPos(), styleRegion.getAttributeSet());
                styleRegionList.add(styleRegion);
                // Every region ends after pos, so pos moves forward on each pass and the loop
                // cannot spin on the same region.
                pos = p0 + styleRegion.getEndPos();
            }
            // In the second pass, drawnEnd is how far text has been drawn, measured from p0, and
            // each region is drawn after any plain gap before it.
            int drawnEnd = 0;
            for (StyleRegion styleRegion : styleRegionList) {
                int start = styleRegion.getStartPos();
                int end = styleRegion.getEndPos();

                // Gap text before a region is drawn in the component's foreground with a plain
                // font of the current family and size.
                if (drawnEnd < start) {
                    JTextComponent tc = (JTextComponent) getContainer();
                    Color foregroundColor = tc.getForeground();
                    graphics.setColor(foregroundColor);
                    Font font = graphics.getFont();
                    font = new Font(font.getFamily(), Font.PLAIN, font.getSize());
                    graphics.setFont(font);
                    doc.getText(p0 + drawnEnd, start - drawnEnd, segment);
                    // drawTabbedText returns the x position after the drawn text, which becomes
                    // the start for the next piece.
                    x = Utilities.drawTabbedText(segment, x, y, graphics, this, drawnEnd);
                }

                SimpleAttributeSet attributeSet = styleRegion.getAttributeSet();
                int fontStyle = StyleConstants.isBold(attributeSet) ? Font.BOLD : Font.PLAIN;
                // None of the attribute sets here specify a size, so the size of the current
                // font is kept.
                int fontSize = graphics.getFont().getSize();
                Font font = graphics.getFont();
                font = new Font(font.getFamily(), fontStyle, fontSize);
                graphics.setFont(font);
                drawnEnd = end;
                doc.getText(p0 + start, drawnEnd - start, segment);
                // The region's font and color stay set on graphics until the next piece resets
                // them.
                graphics.setColor(StyleConstants.getForeground(attributeSet));
                x = Utilities.drawTabbedText(segment, x, y, graphics, this, start);
            }

            // Draws any text after the last region in plain style, or the whole range when nothing
            // matched; in the example above this is " ls", from 11 to 14.
            if (drawnEnd < text.length()) {
                JTextComponent tc = (JTextComponent) getContainer();
                Color foregroundColor = tc.getForeground();
                graphics.setColor(foregroundColor);
                Font font = graphics.getFont();
                font = new Font(font.getFamily(), Font.PLAIN, font.getSize());
                graphics.setFont(font);
                doc.getText(p0 + drawnEnd, text.length() - drawnEnd, segment);
                x = Utilities.drawTabbedText(segment, x, y, graphics, this, drawnEnd);
            }

        } catch (Exception ex) {
            // A failure while drawing is logged and not rethrown, so the method returns x as far
            // as it got and the rest of the text stays undrawn.
            LOGGER.severe(ExceptionUtils.getStackTrace(ex));
        } finally {
            // Runs over 10 ms print their time and text, and runs over 50 ms are also written to
            // the log.
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (10 < elapsedTime) {
                String logString = String.format("took %.2f to process unselected text: %s",
                        elapsedTime / 1000.0, text);
                System.out.println(logString);
                if (50 < elapsedTime) {
                    LOGGER.info(logString);
                }
            }
        }

        return x;
    }
}
