/*
 * Keeps menu entries in insertion order plus a map for lookup. findItem looks up by the menu
 * item's title, so each entry's key must equal its title.
 */
package com.velronex.GfxEngine.Control;

import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MenuRegistry
{
	private List items = new ArrayList();
	private Map itemsByTitle = new HashMap();

	public final KeyValuePair findItem(MenuItem target)
	{
		return (KeyValuePair)itemsByTitle.get(target.getTitle());
	}

	public final List getItems()
	{
		return items;
	}

	public final void add(KeyValuePair info)
	{
		items.add(info);
		// A duplicate key replaces the map entry but appears twice in the list.
		itemsByTitle.put(info.getKey(), info);
	}

	public final void clear()
	{
		if (!items.isEmpty())
			items.clear();
		if (!itemsByTitle.isEmpty())
			itemsByTitle.clear();
	}
}
