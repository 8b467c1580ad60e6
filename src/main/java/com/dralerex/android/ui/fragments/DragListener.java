package com.dralerex.android.ui.fragments;

import android.os.CountDownTimer;

import com.dralerex.android.ui.adapters.DraggableExerciseAdapter;

/**
 * Turns DragSortListView drop and remove callbacks into adapter changes. A drop reorders rows. A
 * removal becomes a pending deletion, committed after 7 s or on the next removal, drop, scroll or
 * pause.
 */
public final class DragListener implements com.mobeta.android.dslv.DragSortListView.DragSortListener {

    private CountDownTimer timer;
    final DragSortListFragment fragment;

    protected DragListener(DragSortListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    //called when an item is dropped
    @Override
    public void drop(int from, int to) {
        new StringBuilder("DragListener drop: from = ").append(from).append(", to = ").append(to);
        // The id is read before anything is reordered.
        long withId = fragment.getDragSortListView().getItemIdAtPosition(from);
        if(to != from) {
            // The new positions are persisted before the adapter's own lists are reordered.
            fragment.onItemDragged(fragment.getDragSortListView(), from, to, withId);
        }
        try {
            DraggableExerciseAdapter adapter = (DraggableExerciseAdapter) fragment.getListAdapter();
            //item being moved
            Object item = adapter.getItem(from);
            //if there is a pending delete, delete it, accounting for position shift
            final int pendingRemovalPosition = adapter.pendingRemovalPosition;
            if(pendingRemovalPosition >= 0) {
                fragment.deletePending();
                // Committing the pending row shifts later rows up. For example, pending at 2 and a
                // drop at 5 means the item belongs at 4.
                if (pendingRemovalPosition < to) {
                    to--;
                }
            }
            //if item was dropped on itself, do nothing else
            if(to != from) {
                //remove it
                adapter.remove(item);
                //and insert at the correct location
                if(to < adapter.getCount()) {
                    // Both lists are changed under the adapter's lock, and originalItems only
                    // when it is set. Notifying is left to the adapter's notifyOnChange flag.
                    synchronized (adapter.lock) {
                        if (adapter.originalItems != null) {
                            adapter.originalItems.add(to, item);
                        }
                        adapter.items.add(to, item);
                    }
                    if (adapter.notifyOnChange) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    //they're inserting at the very end of the list
                    synchronized (adapter.lock) {
                        if (adapter.originalItems != null) {
                            adapter.originalItems.add(item);
                        }
                        adapter.items.add(item);
                    }
                    if (adapter.notifyOnChange) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch(ClassCastException e) {
            //adapter does not support reordering
        }
    }

    //called when an item is removed
    @Override
    public void remove(int position) {
        // Only one countdown runs at a time. A new removal cancels the old timer and commits the
        // earlier pending item at once.
        if(timer != null) {
            timer.cancel();
        }
        //if the pending removal was above this position, the position shifts down by one
        final int pendingRemovalPosition = fragment.deletePending();
        // For example, pending at 1 and a removal at 3 means the removed row is now at 2 once the
        // earlier row is gone.
        if(pendingRemovalPosition >= 0 && pendingRemovalPosition < position) {
            position--;
        }
        fragment.pendingDeletionId = fragment.getDragSortListView().getItemIdAtPosition(position);
        try {
            DraggableExerciseAdapter adapter = (DraggableExerciseAdapter) fragment.getListAdapter();
            adapter.setPendingRemovalPosition(position);
        } catch(ClassCastException e) {
            //adapter does not support pending removal
        }
        onListItemRemove(position, fragment.pendingDeletionId);
    }

    //called while an item is dragged; nothing to do until it is dropped
    @Override
    public void drag(int from, int to) {
    }

    protected void onListItemRemove(int position, long withId) {
        new StringBuilder("onListItemRemove position = ").append(position).append(", id = ").append(withId);
        fragment.getListAdapter();

        // After 7000 ms the pending item is committed; the 500 ms ticks do nothing.
        timer = new CountDownTimer(7000, 500) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                //allow fragment to react to the deletion
                fragment.deletePending();
            }
        }.start();
    }
}
