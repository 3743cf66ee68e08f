/*
 * Tree node that displays a macro by the name it had at construction and keeps the macro itself
 * for later lookup.
 */
package com.lanlarex.supporter.cinema.macro;

import javax.swing.tree.DefaultMutableTreeNode;

public class MacroTreeNode extends DefaultMutableTreeNode {
    /* Class Fields */
    private final Macro _macro;

    /* Constructor */
    public MacroTreeNode(Macro macro) {
        super(macro.getName());
        _macro = macro;
    }

    /* Return the macro */
    public Macro getMacro() {
        return _macro;
    }
}
