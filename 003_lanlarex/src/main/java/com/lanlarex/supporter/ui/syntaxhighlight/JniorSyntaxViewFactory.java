/*
 * Builds a new JniorSyntaxView for each element a text component asks it to display.
 */
package com.lanlarex.supporter.ui.syntaxhighlight;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class JniorSyntaxViewFactory implements ViewFactory {

    @Override
    public View create(Element element) {
        return new JniorSyntaxView(element);
    }
}
