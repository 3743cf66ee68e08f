/*
 * Declares a DataFlavor subclass that adds no members of its own.
 */
package com.lanlarex.supporter.cinema.macro;

import java.awt.datatransfer.DataFlavor;

public class MacroActionFlavor extends DataFlavor
{
    
}
