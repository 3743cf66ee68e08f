/*
 * Placeholder step built from an XML element; it does nothing, execute always returns false, and
 * its label is prefixed "UNKNOWN Step:".
 */
package com.lanlarex.supporter.updater.steps;

import org.w3c.dom.Element;

public class UnknownStep extends ProjectStep
{

    public UnknownStep(Element xmlElement) {
        super(xmlElement);
    }

    @Override
    public boolean execute() throws InterruptedException
    {
        return false;
    }
    
    @Override
    public String toString()
    {
        return "UNKNOWN Step: " + getName();
    }
}
