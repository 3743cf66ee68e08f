/*
 * Wraps a JniorInfo like its parent and adds a public selection flag and a messages text, returned
 * as stored.
 */
package com.lanlarex.supporter;

import com.lanlarex.beacon.JniorInfo;

public class SelectedJniorItem extends JniorItem
{
    public boolean Selected;
    private String _messages;

    public SelectedJniorItem(JniorInfo jniorInfo)
    {
        super(jniorInfo);
    }

    public void setMessagesText()
    {
    }

    public String getMessagesText()
    {
        return _messages;
    }
}
