/*
 * Exception that keeps the offending XML step element and builds its message on demand from that
 * element's xsi:type attribute, as "Unknown Step: <type>".
 */
package com.lanlarex.supporter.updater.steps;

import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class UnknownStepException extends Exception
{
    private final Element _xmlElement;

    public UnknownStepException(Element xmlElement)
    {
        _xmlElement = xmlElement;
    }
    
    @Override
    public String getMessage()
    {
        final String type = _xmlElement.getAttribute("xsi:type");
        return String.format("Unknown Step: %s", type);
    }
}
