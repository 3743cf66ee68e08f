/*
 * Paints each run of unselected text in colors chosen by case-insensitive patterns, tried in
 * priority order: critical, exception, warning, good, then login and prompt. drawUnselectedText
 * hands the remaining text to the check methods; the first match returns a StyleRegion, scanning
 * resumes after it, and the regions are then drawn left to right. A keyword match styles
 * everything from the scan point to the end of the run, while a prompt match styles only up to the
 * prompt's end. The attribute sets are shared by all views and filled once in the static block.
 */
package com.lanlarex.supporter.ui;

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

public class JniorSyntaxView extends PlainView
{
	private static final Logger LOGGER = RollingLog.getLogger( "JniorSyntaxView" );

	/**
	 * Any of these words anywhere in the checked text marks it critical; matching is
	 * case-insensitive and ignores word boundaries, so "Dump" and "dumped" count too.
	 */
	private static final String CRITICAL_PATTERN_STRING = "assertion|terminating|dump|reformatted";
	private static final Pattern CRITICAL_PATTERN = Pattern.compile( CRITICAL_PATTERN_STRING, Pattern.CASE_INSENSITIVE );
	private static final SimpleAttributeSet CRITICAL_ATTRIBUTES = new SimpleAttributeSet();

	/**
	 * Tried after critical, so text holding both "assertion" and "error" gets the critical style.
	 */
	private static final String EXCEPTION_PATTERN_STRING = "exception|error";
	private static final Pattern EXCEPTION_PATTERN = Pattern.compile( EXCEPTION_PATTERN_STRING, Pattern.CASE_INSENSITIVE );
	private static final SimpleAttributeSet EXCEPTION_ATTRIBUTES = new SimpleAttributeSet();

	private static final String WARNING_PATTERN_STRING = "warn(ing)?|failed|login incorrect|unable to start";
	private static final Pattern WARNING_PATTERN = Pattern.compile( WARNING_PATTERN_STRING, Pattern.CASE_INSENSITIVE );
	private static final SimpleAttributeSet WARNING_ATTRIBUTES = new SimpleAttributeSet();

	private static final String GOOD_PATTERN_STRING = "initialized|256-bit encrypted connection|keys generated|certificate updated";
	private static final Pattern GOOD_PATTERN = Pattern.compile( GOOD_PATTERN_STRING, Pattern.CASE_INSENSITIVE );
	private static final SimpleAttributeSet GOOD_ATTRIBUTES = new SimpleAttributeSet();

	/**
	 * Has no attribute set of its own; a login match is drawn with PROMPT_ATTRIBUTES and is tried
	 * before PROMPT_PATTERN.
	 */
	private static final String LOGIN_PATTERN_STRING = "login: |password: ";
	private static final Pattern LOGIN_PATTERN = Pattern.compile( LOGIN_PATTERN_STRING, Pattern.CASE_INSENSITIVE );

	/**
	 * Without MULTILINE, ^ anchors to the current scan point; a word of letters, digits,
	 * underscores or hyphens, a space, one or more slash-led segments and > must follow, so "abc
	 * /flash>" matches and "abc /flash" does not.
	 */
	private static final String PROMPT_PATTERN_STRING = "^\\b[\\w-]+ (\\/\\w*)+>";
	private static final Pattern PROMPT_PATTERN = Pattern.compile( PROMPT_PATTERN_STRING, Pattern.CASE_INSENSITIVE );
	private static final SimpleAttributeSet PROMPT_ATTRIBUTES = new SimpleAttributeSet();

	private static final Color SALMON_COLOR = Color.decode( "#fa8072" );
	private static final Color PALE_GREEN_COLOR = Color.decode( "#98FB98" );
	private static final Color ALMOST_YELLOW_COLOR = Color.decode( "#ffff40" );

	/**
	 * Gives each shared set a foreground color and bold weight, the only two attributes
	 * drawUnselectedText reads.
	 */
	static
	{
		StyleConstants.setForeground( CRITICAL_ATTRIBUTES, SALMON_COLOR );
		StyleConstants.setBold( CRITICAL_ATTRIBUTES, true );

		StyleConstants.setForeground( EXCEPTION_ATTRIBUTES, Color.ORANGE );
		StyleConstants.setBold( EXCEPTION_ATTRIBUTES, true );

		StyleConstants.setForeground( WARNING_ATTRIBUTES, ALMOST_YELLOW_COLOR );
		StyleConstants.setBold( WARNING_ATTRIBUTES, true );

		StyleConstants.setForeground( GOOD_ATTRIBUTES, PALE_GREEN_COLOR );
		StyleConstants.setBold( GOOD_ATTRIBUTES, true );

		StyleConstants.setForeground( PROMPT_ATTRIBUTES, Color.CYAN );
		StyleConstants.setBold( PROMPT_ATTRIBUTES, true );
	}

	/**
	 * PlainView reads the document's "tabSize" property to space tab stops, so every view built on
	 * a document sets it to 4.
	 */
	public JniorSyntaxView(Element element)
	{
		super( element );
		Document document = getDocument();
		document.putProperty( "tabSize", 4 );
	}

	/**
	 * Returns a region over the whole [startPos, endPos) range when a critical word occurs
	 * anywhere in it, else null; calls over 10 ms print their time in seconds, e.g. 25 ms prints
	 * 0.025.
	 */
	private StyleRegion checkForCritical( final String line, final int startPos, final int endPos )
	{
		long startTime = System.currentTimeMillis();
		StyleRegion styleRegion = null;

		final Matcher matcher = CRITICAL_PATTERN.matcher( line.substring( startPos, endPos ) );
		if ( matcher.find() )
		{
			styleRegion = new StyleRegion( startPos, endPos, CRITICAL_ATTRIBUTES );
		}

		long totalElapsed = System.currentTimeMillis() - startTime;
		if ( 10 < totalElapsed )
			System.out.println( "checkForCritical took " + totalElapsed / 1000. );

		return styleRegion;
	}

	/**
	 * Same as checkForCritical with the exception pattern and style.
	 */
	private StyleRegion checkForException( final String line, final int startPos, final int endPos )
	{
		long startTime = System.currentTimeMillis();
		StyleRegion styleRegion = null;

		final Matcher matcher = EXCEPTION_PATTERN.matcher( line.substring( startPos, endPos ) );
		if ( matcher.find() )
		{
			styleRegion = new StyleRegion( startPos, endPos, EXCEPTION_ATTRIBUTES );
		}

		long totalElapsed = System.currentTimeMillis() - startTime;
		if ( 10 < totalElapsed )
			System.out.println( "checkForException took " + totalElapsed / 1000. );

		return styleRegion;
	}

	/**
	 * Same as checkForCritical with the warning pattern and style.
	 */
	private StyleRegion checkForWarning( final String line, final int startPos, final int endPos )
	{
		long startTime = System.currentTimeMillis();
		StyleRegion styleRegion = null;

		final Matcher matcher = WARNING_PATTERN.matcher( line.substring( startPos, endPos ) );
		if ( matcher.find() )
		{
			styleRegion = new StyleRegion( startPos, endPos, WARNING_ATTRIBUTES );
		}

		long totalElapsed = System.currentTimeMillis() - startTime;
		if ( 10 < totalElapsed )
			System.out.println( "checkForWarning took " + totalElapsed / 1000. );

		return styleRegion;
	}

	/**
	 * Same as checkForCritical with the good pattern and style.
	 */
	private StyleRegion checkForGood( final String line, final int startPos, final int endPos )
	{
		long startTime = System.currentTimeMillis();
		StyleRegion styleRegion = null;

		final Matcher matcher = GOOD_PATTERN.matcher( line.substring( startPos, endPos ) );
		if ( matcher.find() )
		{
			styleRegion = new StyleRegion( startPos, endPos, GOOD_ATTRIBUTES );
		}

		long totalElapsed = System.currentTimeMillis() - startTime;
		if ( 10 < totalElapsed )
			System.out.println( "checkForGood took " + totalElapsed / 1000. );

		return styleRegion;
	}

	/**
	 * Unlike the keyword checks, the region ends at the match end, so for "login: admin" only [0,
	 * 7) is styled and the rest is scanned again by the caller. The end comes from a matcher over
	 * the substring, so it indexes line only when startPos is 0, as every caller here passes.
	 */
	private StyleRegion checkForPrompt( final String line, final int startPos, final int endPos )
	{
		long startTime = System.currentTimeMillis();
		StyleRegion styleRegion = null;

		Matcher matcher = LOGIN_PATTERN.matcher( line.substring( startPos, endPos ) );
		if ( matcher.find() )
		{
			styleRegion = new StyleRegion( startPos, matcher.end( 0 ), PROMPT_ATTRIBUTES );
		}

		if ( null == styleRegion )
		{
			matcher = PROMPT_PATTERN.matcher( line.substring( startPos, endPos ) );
			if ( matcher.find() )
			{
				styleRegion = new StyleRegion( startPos, matcher.end( 0 ), PROMPT_ATTRIBUTES );
			}
		}

		long totalElapsed = System.currentTimeMillis() - startTime;
		if ( 10 < totalElapsed )
			System.out.println( "checkForPrompt took " + totalElapsed / 1000. );

		return styleRegion;
	}

	/**
	 * Builds the list of styled regions first, then draws gaps and regions in order, returning the
	 * x position after the last drawn text. For the run "abc /flash> ps" the prompt check yields
	 * [0, 11), the pass over " ps" finds nothing, so the prompt is drawn cyan and " ps" plain.
	 */
	@Override
	protected int drawUnselectedText( Graphics graphics, int xOffset, int yOffset, int startOffset, int endOffset ) throws BadLocationException
	{
		long startTime = System.currentTimeMillis();
		Document document = getDocument();
		// Fetched outside the try so the finally block can report it; its length bounds the
		// trailing plain run. A BadLocationException here reaches the caller, not the catch below.
		final String wholeText = document.getText( startOffset, endOffset - startOffset );
		try
		{
			try
			{
				Segment text = new Segment();
				ArrayList<StyleRegion> styleRegionList = new ArrayList<>();
				for ( int offset = startOffset; endOffset > offset; )
				{
					// Each pass sees only text from offset to the run's end, so the ^ in the
					// prompt pattern tests the current scan point.
					document.getText( offset, endOffset - offset, text );

					final String line = text.toString();
					StyleRegion styleRegion = null;
					// The checks run inside the condition; || stops at the first non-null result,
					// so that check's region wins and later checks are skipped, leaving the body
					// empty.
					if ( null != ( styleRegion = checkForCritical( line, 0, line.length() ) ) || //
							null != ( styleRegion = checkForException( line, 0, line.length() ) ) || //
							null != ( styleRegion = checkForWarning( line, 0, line.length() ) ) || //
							null != ( styleRegion = checkForGood( line, 0, line.length() ) ) || //
							null != ( styleRegion = checkForPrompt( line, 0, line.length() ) ) )
					{
					}

					if ( null != styleRegion )
					{
						//	Region positions are relative to the current offset; store them relative to startOffset
						int regionBase = offset - startOffset;
						styleRegionList.add( new StyleRegion( regionBase + styleRegion.getStartPos(), regionBase + styleRegion.getEndPos(), styleRegion.getAttributeSet() ) );
						// Every region ends after offset, so offset moves forward on each pass and
						// the loop cannot spin on the same region.
						offset = startOffset + regionBase + styleRegion.getEndPos();
					}
					else
					{
						// Nothing matched the remainder, so scanning stops and that tail is drawn
						// plain after the loop.
						offset = endOffset;
					}
				}

				if ( 0 < styleRegionList.size() )
					System.out.println( "styleRegionList.size() = " + styleRegionList.size() );

				int currentOffset = 0;
				for ( StyleRegion styleRegion : styleRegionList )
				{
					int startPos = styleRegion.getStartPos();
					int endPos = styleRegion.getEndPos();

					// Draws the unstyled text before this region in the component's foreground
					// color with a plain font of the current size.
					if ( currentOffset < startPos )
					{
						final JTextComponent tc = ( JTextComponent ) getContainer();
						final Color foregroundColor = tc.getForeground();
						graphics.setColor( foregroundColor );

						Font font = graphics.getFont();
						font = new Font( font.getFamily(), Font.PLAIN, font.getSize() );
						graphics.setFont( font );

						document.getText( startOffset + currentOffset, startPos - currentOffset, text );
						xOffset = Utilities.drawTabbedText( text, xOffset, yOffset, graphics, this, currentOffset );
					}

					SimpleAttributeSet attributeSet = styleRegion.getAttributeSet();
					final int fontWeight = StyleConstants.isBold( attributeSet ) ? Font.BOLD : Font.PLAIN;
					// None of the attribute sets sets a size, so highlighted text uses the
					// component's font size.
					final int fontSize = getContainer().getFont().getSize();
					Font font = graphics.getFont();
					font = new Font( font.getFamily(), fontWeight, fontSize );
					graphics.setFont( font );

					// Moved past this region before drawing, so the next gap or the trailing run
					// starts right after it.
					currentOffset = endPos;
					document.getText( startOffset + startPos, currentOffset - startPos, text );
					graphics.setColor( StyleConstants.getForeground( attributeSet ) );
					xOffset = Utilities.drawTabbedText( text, xOffset, yOffset, graphics, this, startPos );
				}

				// Draws whatever follows the last region, or the whole run when no region was
				// found, in plain style.
				if ( currentOffset < wholeText.length() )
				{
					final JTextComponent tc = ( JTextComponent ) getContainer();
					final Color foregroundColor = tc.getForeground();
					graphics.setColor( foregroundColor );

					Font font = graphics.getFont();
					font = new Font( font.getFamily(), Font.PLAIN, font.getSize() );
					graphics.setFont( font );

					document.getText( startOffset + currentOffset, wholeText.length() - currentOffset, text );
					xOffset = Utilities.drawTabbedText( text, xOffset, yOffset, graphics, this, currentOffset );
				}
			}
			catch ( Exception ex )
			{
				// Drawing stops at the failing piece; the method still returns the x position
				// reached by pieces already drawn.
				LOGGER.severe( ExceptionUtils.getStackTrace( ex ) );
			}
		}
		finally
		{
			// Runs over 10 ms are printed with their text and over 50 ms also logged; 60 ms prints
			// and logs "took 0.06".
			long totalElapsed = System.currentTimeMillis() - startTime;
			if ( 10 < totalElapsed )
			{
				final String message = String.format( "took %.2f to process unselected text: %s", totalElapsed / 1000., wholeText );
				System.out.println( message );
				if ( 50 < totalElapsed )
					LOGGER.info( message );
			}
		}

		return xOffset;
	}
}
