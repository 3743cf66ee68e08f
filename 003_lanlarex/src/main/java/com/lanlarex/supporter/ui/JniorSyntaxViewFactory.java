/*
 * Creates a new JniorSyntaxView for every element the editor asks to render.
 */
package com.lanlarex.supporter.ui;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class JniorSyntaxViewFactory implements ViewFactory
{
	@Override
	public View create( Element element )
	{
		return new JniorSyntaxView( element );
	}
}
