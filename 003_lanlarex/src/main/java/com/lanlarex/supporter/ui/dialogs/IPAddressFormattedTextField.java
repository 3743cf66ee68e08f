package com.lanlarex.supporter.ui.dialogs;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DocumentFilter;

/**
 * Text field for a dotted IPv4 address. Only digits and dots can be entered, up to the 15
 * characters of "255.255.255.255"; the text is read and written as a plain String.
 */
public class IPAddressFormattedTextField extends JFormattedTextField {
    private static final int MAX_LENGTH = 15;

    public IPAddressFormattedTextField() {
        super(new IPAddressFormatter());
        setColumns(MAX_LENGTH);
    }

    private static class IPAddressFormatter extends DefaultFormatter {
        private final DocumentFilter _filter = new IPAddressFilter();

        IPAddressFormatter() {
            // Typed characters are inserted rather than replacing the ones after the caret.
            setOverwriteMode(false);
        }

        @Override
        protected DocumentFilter getDocumentFilter() {
            return _filter;
        }
    }

    private static class IPAddressFilter extends DocumentFilter {
        @Override
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
            replace(fb, offset, 0, text, attr);
        }

        /**
         * A change that would leave anything but digits and dots, or more than 15 characters, is
         * dropped.
         */
        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            String insert = (null == text) ? "" : text;
            int newLength = fb.getDocument().getLength() - length + insert.length();
            if (insert.matches("[0-9.]*") && MAX_LENGTH >= newLength) {
                fb.replace(offset, length, insert, attrs);
            }
        }
    }
}
