/*
 * Edits a minutes-and-seconds cell with a date spinner formatted as m:ss that steps by seconds; a
 * fresh model and editor are set on every edit, and the committed value is the spinner's Date
 * rather than text.
 */
package com.lanlarex.supporter.ui.celleditors;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.table.TableCellEditor;

public class TimingCellEditor extends AbstractCellEditor implements TableCellEditor
{
    private final JSpinner _spinner;
    private JSpinner.DateEditor _dateEditor;

    public TimingCellEditor() 
    {
        _spinner = new JSpinner ( new SpinnerDateModel() );
    }

    @Override
    public JComponent getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // The cell value must be a String containing a colon; anything else throws here or in the
        // substring calls.
        String timingString = (String)value;
        String minutesString = timingString.substring(0, timingString.indexOf(":"));
        String secondsString = timingString.substring(timingString.indexOf(":")+1);
        int minutes = Integer.parseInt( minutesString);
        int seconds = Integer.parseInt( secondsString);
        // For "3:07" this gives 3 * 60 + 7 = 187 seconds.
        seconds = (minutes * 60) + seconds;

        try
        {
            SpinnerDateModel model = new SpinnerDateModel();
            model.setCalendarField(Calendar.SECOND);
            _spinner.setModel(model);
            _spinner.setEditor(new JSpinner.DateEditor(_spinner, "m:ss"));
            // The text is parsed as m:ss into a Date, so the spinner shows the same minutes and
            // seconds.
            _spinner.setValue( new SimpleDateFormat("m:ss").parse(timingString));
        }
        catch( ParseException ex)
        {
            
        }
        
        return _spinner;
    }

    @Override
    public Object getCellEditorValue()
    {
        return _spinner.getValue();
    }
}
