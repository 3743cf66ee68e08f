/*
 * Renders an action data cell of a macro action table. The default label text is kept unless the
 * row's action needs no data, in which case the text is blanked, and the device's help text for
 * the action becomes the tooltip.
 */
package com.lanlarex.supporter.cinema.renderers;

import com.lanlarex.supporter.cinema.GetTooltipListener;
import com.lanlarex.supporter.cinema.devices.CinemaDevice;
import com.lanlarex.supporter.cinema.models.MacroAction;
import com.lanlarex.supporter.cinema.models.MacroActionModel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ActionDataCellRenderer extends DefaultTableCellRenderer
{
   private GetTooltipListener _listener;

   public void setGetTooltipListener(GetTooltipListener listener)
   {
      _listener = listener;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      JLabel label = ((JLabel) c);

      // The table model must be a MacroActionModel. Any exception here, including a failed cast,
      // is printed, and the label is returned with its default text.
      try
      {
         MacroActionModel macroActionModel = (MacroActionModel) table.getModel();
         MacroAction macroAction = macroActionModel.getMacroActionAtRow(row);
         if (null != macroAction)
         {
            CinemaDevice cinemaDevice = macroAction.getDevice();
            if (null != cinemaDevice)
            {
               String action = macroAction.getAction();
               System.out.println("action = " + action);
               boolean requiresData = cinemaDevice.requiresData(action);
               System.out.println("requiresData = " + requiresData);
               if (!requiresData)
               {
                  label.setText("");
               }

               // The stored action is mapped through getActionByValue first, and the result is the
               // key for the help lookup. A null help leaves the tooltip as it was.
               action = cinemaDevice.getActionByValue(action);
               String help = cinemaDevice.getHelpForAction(action);
               if (null != help)
               {
                  label.setToolTipText(help);
               }
            }
         }
      } catch (Exception ex)
      {
         ex.printStackTrace();
      }

      return label;
   }
}
