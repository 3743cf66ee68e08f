/*
 * Installs JniorSyntaxViewFactory so a text component using this kit draws its text with
 * JniorSyntaxView, and reports its content type as "text/xml".
 */
package com.lanlarex.supporter.ui.syntaxhighlight;

import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

public class JniorSyntaxEditorKit extends StyledEditorKit {

    private static final long serialVersionUID = 2969169649596107757L;

    private ViewFactory xmlViewFactory = new JniorSyntaxViewFactory();

    @Override
    public ViewFactory getViewFactory() {
        return xmlViewFactory;
    }

    @Override
    public String getContentType() {
        return "text/xml";
    }
}
