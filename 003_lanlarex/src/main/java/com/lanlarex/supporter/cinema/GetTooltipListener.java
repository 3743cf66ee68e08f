/*
 * Callback contract that returns tooltip text for an item at an integer index.
 */
package com.lanlarex.supporter.cinema;

public interface GetTooltipListener
{
    String getTooltip(int index);
}
