/*
 * Immutable span of text positions paired with the attribute set used to draw it; JniorSyntaxView
 * builds these from pattern matches and paints each one.
 */
package com.lanlarex.supporter.ui;

import javax.swing.text.SimpleAttributeSet;

public class StyleRegion
{
	private final int _startPos;
	private final int _endPos;
	private final SimpleAttributeSet _attributeSet;

	/**
	 * Positions are stored as given; the view treats the end as exclusive and shifts both by a
	 * base offset.
	 */
	public StyleRegion(int startPos, int endPos, SimpleAttributeSet attributeSet)
	{
		_startPos = startPos;
		_endPos = endPos;
		_attributeSet = attributeSet;
	}

	public int getStartPos()
	{
		return _startPos;
	}

	public int getEndPos()
	{
		return _endPos;
	}

	public SimpleAttributeSet getAttributeSet()
	{
		return _attributeSet;
	}

	@Override
	public String toString()
	{
		return String.format( "StyleRegion: %d:%d %s", _startPos, _endPos, _attributeSet );
	}
}
