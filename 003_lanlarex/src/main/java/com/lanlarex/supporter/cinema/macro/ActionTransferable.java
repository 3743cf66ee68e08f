/*
 * Carries a list of Action objects through Swing data transfer under a single JVM-local flavor, so
 * the receiver gets the same list object rather than a serialized copy.
 */
package com.lanlarex.supporter.cinema.macro;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

public class ActionTransferable implements Transferable
{

    /**
     * The JVM-local MIME type with class=java.util.ArrayList only has meaning inside this JVM.
     * DataFlavor equality compares the MIME type and the representation class.
     */
    private static final DataFlavor ArrayListDataFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.ArrayList", "ArrayList");
    private final ArrayList<Action> _actions;
    private final DataFlavor[] flavors;

    public ActionTransferable(ArrayList macroActions)
    {
        _actions = macroActions;
        flavors = new DataFlavor[]
            {
                ArrayListDataFlavor
            };
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return ArrayListDataFlavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        if(isDataFlavorSupported(flavor))
            return _actions;
        return null;
    }

}
