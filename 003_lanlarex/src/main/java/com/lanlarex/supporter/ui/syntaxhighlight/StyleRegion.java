/*
 * Holds one styled span: a start offset, an exclusive end offset, and the attributes to draw it
 * with. The caller that builds it decides where the offsets are measured from.
 */
package com.lanlarex.supporter.ui.syntaxhighlight;

import javax.swing.text.SimpleAttributeSet;

public class StyleRegion {

    private final int _startPos;
    private final int _endPos;
    private final SimpleAttributeSet _attributeSet;

    public StyleRegion(int startPos, int endPos, SimpleAttributeSet attributeSet) {
        _startPos = startPos;
        _endPos = endPos;
        _attributeSet = attributeSet;
    }

    public int getStartPos() {
        return _startPos;
    }

    public int getEndPos() {
        return _endPos;
    }

    public SimpleAttributeSet getAttributeSet() {
        return _attributeSet;
    }

    @Override
    public String toString() {
        return String.format("StyleRegion: %d:%d %s", _startPos, _endPos, _attributeSet);
    }
}
