package com.lanlarex.janoslib.net.beacon;

import com.lanlarex.janoslib.net.beacon.commands.RebootCommand;

/**
 * used to make sure a unit gets rebooted
 */
public class BeaconRebooter implements BeaconListener
{
	private static final int TIMEOUT = 30000;

	private final JniorInfo _jniorInfo;
	private volatile boolean _rebooting = false;

	public BeaconRebooter(JniorInfo jniorInfo)
	{
		_jniorInfo = jniorInfo;
	}

	/**
	 * used to make sure a unit gets rebooted
	 *
	 * @return true if the unit rebooted before the timeout
	 */
	public boolean reboot()
	{
		try
		{
			// listen for our unit
			Beacon.getInstance().addBeaconListener(this);
			// make it so
			Beacon.getInstance().broadcastCommand(new RebootCommand(_jniorInfo));
			// update our unit so its status will show
			Beacon.getInstance().getBeaconNotifier().fireUnitUpdated(_jniorInfo);
			// time
			long rebootTimeout = System.currentTimeMillis() + TIMEOUT;
			// wait for updated or timeout
			while(!_rebooting && System.currentTimeMillis() <= rebootTimeout){}	
		}
		finally
		{
			// no longer care
			Beacon.getInstance().removeBeaconListener(this);
		}
		return _rebooting;
	}

	/**
	 * callback from beacon updated
	 * @param jniorInfo the updated unit
	 */
	@Override
	public void unitUpdated(JniorInfo jniorInfo)
	{
		// we care only about the unit we rebooted
		if(_jniorInfo.getSerialNumber() == jniorInfo.getSerialNumber())
		{
			// confirmation that it's rebooting
			if(JniorInfo.REBOOTING == jniorInfo.Status)
			{
				_rebooting = true;
				System.out.println(jniorInfo.getSerialNumber()+" is rebooting...");				
			}
		}
	}

}
