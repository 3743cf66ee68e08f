/*
 * Behaves exactly like RawEthernetDevice, reporting that name and its data-taking Send action.
 */
package com.lanlarex.supporter.cinema.devices;

public class PreshowClientDevice extends RawEthernetDevice
{
}
