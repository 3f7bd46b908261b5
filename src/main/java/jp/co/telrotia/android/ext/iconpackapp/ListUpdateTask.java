/*
 * Swaps a new item list into the activity's IconPackListAdapter and redraws the list; because it
 * notifies the adapter and invalidates the ListView, it has to run on the UI thread.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import java.util.List;

final class ListUpdateTask implements Runnable
{

  private ListItemsLoaderRunnable owner;

  private final List items;

  ListUpdateTask(final ListItemsLoaderRunnable owner, final List items)
  {
    this.owner = owner;
    this.items = items;
  }

  public final void run()
  {
    final IconPackListAdapter adapter = (IconPackListAdapter) this.owner.activity.getListAdapter();
    
    if (adapter != null)
    {
      synchronized (adapter)
      {
        adapter.items = this.items;
        // An empty list invalidates the adapter instead of reporting a change, and nothing happens
        // when the activity has no adapter; items must not be null.
        if (this.items.size() > 0) {
          adapter.notifyDataSetChanged();
        } else {
          adapter.notifyDataSetInvalidated();
        }
      }
      this.owner.activity.getListView().invalidate();
    }
  }

}
