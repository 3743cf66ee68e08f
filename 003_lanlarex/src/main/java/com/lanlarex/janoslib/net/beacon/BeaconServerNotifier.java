/*
 * Announces server readiness to registered BeaconServerListener instances through the inherited
 * notifyListeners helper.
 */
package com.lanlarex.janoslib.net.beacon;

import com.lanlarex.janoslib.EventListenerNotifier;

public class BeaconServerNotifier extends EventListenerNotifier<BeaconServerListener>
{
	public void fireServerReady()
	{
		notifyListeners((BeaconServerListener t) ->
		{
			t.serverReady();
		});
	}
}
