/*
 * An eagerly created singleton list of snapshot actions. removeCompleted walks it by index and
 * drops those whose result reports completion, decrementing i after each removal so the element
 * that moves into that index is still checked.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.supporter.BackgroundAction;
import com.lanlarex.supporter.BackgroundActionCollection;

public class SnapshotProgressCollection extends BackgroundActionCollection<TakeSnapshot>
{
   private static final SnapshotProgressCollection Instance = new SnapshotProgressCollection();

   public static SnapshotProgressCollection getInstance()
   {
      return Instance;
   }

   public void addBackgroundAction(TakeSnapshot snapshot)
   {
      super.addBackgroundAction(snapshot);
   }


   public void removeCompleted()
   {
      for (int i = 0; i < super.size(); ++i)
      {
         BackgroundAction backgroundAction = super.get(i);
         if (backgroundAction.getResult().hasCompleted())
         {
            super.remove(i);
            --i;
         }
      }
   }
}
