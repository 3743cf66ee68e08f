/*
 * Supplies a StyledEditorKit whose views come from JniorSyntaxViewFactory, so text is drawn by
 * JniorSyntaxView; it reports its content type as text/xml.
 */
package com.lanlarex.supporter.ui;

import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

public class JniorSyntaxEditorKit extends StyledEditorKit
{
	private static final long serialVersionUID = 2969169649596107757L;

	private ViewFactory xmlViewFactory;

	public JniorSyntaxEditorKit()
	{
		super();
		xmlViewFactory = new JniorSyntaxViewFactory();
	}

	@Override
	public ViewFactory getViewFactory()
	{
		return xmlViewFactory;
	}

	@Override
	public String getContentType()
	{
		return "text/xml";
	}
}
