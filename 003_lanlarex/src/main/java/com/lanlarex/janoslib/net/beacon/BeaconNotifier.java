/*
 * Passes an updated unit to each registered BeaconListener in index order, printing timing for
 * slow listeners.
 */
package com.lanlarex.janoslib.net.beacon;

import com.lanlarex.janoslib.EventListenerNotifier;

public class BeaconNotifier extends EventListenerNotifier<BeaconListener>
{
	public void fireUnitUpdated(JniorInfo jniorInfo)
	{
		final boolean DEBUG = true;
		long start = System.currentTimeMillis();
		long last = start;
		// The listener count is read once, before any callback runs.
		int count = super.size();
		for (int i = 0; i < count; i++)
		{
			BeaconListener o = super.get(i);
			o.unitUpdated(jniorInfo);
			if(DEBUG)
			{
				long since = System.currentTimeMillis()-start;
				long elapsed = System.currentTimeMillis()-last;
				last = System.currentTimeMillis();
				// Only a call over 1000 ms is printed; for example, a 1500 ms call prints elapsed
				// 1500.
				if(1000L < elapsed)
				{
					System.out.println(String.format("  listener: %s, since: %d, elapsed: %d", o.toString(), since, elapsed));
				}
			}
		}
	}
}
