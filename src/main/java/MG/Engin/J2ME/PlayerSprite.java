/*
 * Abstract base for the player-controlled sprite: KeyPressed and KeyReleased queue key codes as
 * strings. procKey and procKeyR each handle only the first queued code and then drop the whole
 * queue, and do nothing while isRunTemRule is set. checkKeyEvent picks which event of collitionNpc
 * to start. Subclasses decide when keys are accepted and what a key does.
 */
package MG.Engin.J2ME;

import java.util.Vector;

/**
 * 主角
 */
public abstract class PlayerSprite
		extends MGSprite
{

	protected Vector actionKey = new Vector();
	protected Vector releaseKey = new Vector();

	protected Vector items = new Vector();

	// 释放按键
	public abstract void releasKey();

	public boolean checkKeyEvent()
	{
		if (collitionNpc != null)
		{
			// Runs as soon as collitionNpc is set, even when no event ends up started.
			this.releasKey();

			MGEventInfo[] infos = collitionNpc.getEventInfo();
			if (infos != null)
			{
				Vector vector = new Vector();
				for (int i = 0; i < infos.length; i++)
				{
					if (MGCanvas.checkMissioinIsOpen(infos[i]))
					{
						vector.addElement(infos[i]);
					}
				}
				if (vector.size() == 0)
				{
					return false;
				}
				else if (vector.size() == 1)
				{
					MGCanvas.startEvent((MGEventInfo) vector.elementAt(0));
					return true;
				}
				else
				{

					// With several open events, the first one needing items wins, and its needed
					// item is removed from MGWorld.bags once per needed count; otherwise the first
					// one needing a mission starts; otherwise none starts.
					for (int i = 0; i < vector.size(); i++)
					{
						MGEventInfo info = (MGEventInfo) vector
								.elementAt(i);
						if (info.getNeedItemCount() > 0)
						{
							for (int j = 0; j < info.getNeedItemCount(); j++)
							{
								MGWorld.bags.deleteItemById(info
										.getNeedItem());
							}
							MGCanvas.startEvent(info);
							return true;
						}

					}

					for (int i = 0; i < vector.size(); i++)
					{
						MGEventInfo info = (MGEventInfo) vector
								.elementAt(i);
						if (info.getNeedMission() > 0)
						{
							MGCanvas.startEvent(info);
							return true;
						}
					}

				}
			}
		}
		return false;
	}

	public void KeyReleased(int keyCode)
	{
		releaseKey.addElement(String.valueOf(keyCode));
	}

	/**
	 * Returns the first event needing this item, without the open-mission check that checkKeyEvent
	 * applies.
	 */
	public MGEventInfo getUseItemEvent(int itemID)
	{
		if (collitionNpc == null)
		{
			return null;
		}
		MGEventInfo[] infos = collitionNpc.getEventInfo();
		if (infos != null)
		{
			for (int i = 0; i < infos.length; i++)
			{
				if (infos[i].getNeedItem() == itemID)
				{
					return infos[i];
				}
			}
		}
		return null;
	}

	public abstract boolean checkIsAllowKey();

	public void KeyPressed(int key)
	{
		if (checkIsAllowKey())
		{
			actionKey.addElement(String.valueOf(key));
		}
	}

	public abstract void procKeyPressed(int key);

	public abstract void procKeyReleased(int key);

	public void procKey()
	{
		if (!isRunTemRule)
		{

			if (actionKey.size() > 0)
			{
				int key = Integer.parseInt(String.valueOf(actionKey
						.elementAt(0)));
				procKeyPressed(key);
				// Keys queued since the last call are discarded, so of several presses between
				// calls only the first is handled.
				actionKey.removeAllElements();
			}
		}
	}

	public void procKeyR()
	{
		if (!isRunTemRule)
		{

			if (releaseKey.size() > 0)
			{
				int key = Integer.parseInt(String.valueOf(releaseKey
						.elementAt(0)));
				procKeyReleased(key);
				releaseKey.removeAllElements();
			}
		}
	}
}
