/*
 * Base list fragment for a DragSortListView that supports drag reordering, swipe removal with a
 * delayed delete, and multi-select deletion through an action mode. DragListener reports drops to
 * onItemDragged, which computes the new position of every shifted row and hands the map to the
 * subclass's applyPositionChanges. A swiped row is held as the adapter's pendingRemovalPosition
 * plus pendingDeletionId, and deletePending commits it on scroll, pause, a later swipe or drop, or
 * when the timer ends. Multi-select turns dragging off while its action mode is open and routes
 * deletion through ConfirmDeleteDialogFragment to onRemoveItems.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralerex.android.R;
import com.dralerex.android.ui.adapters.DraggableExerciseAdapter;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DragSortListFragment extends BaseListFragment
        implements AbsListView.MultiChoiceModeListener, AbsListView.OnScrollListener {

    private DragSortListHost host;
    /**
     * Current action mode, read by ConfirmDeleteDialogFragment to finish it after deleting; null
     * when no selection is active.
     */
    ActionMode actionMode;

    //item awaiting deletion after a swipe-remove
    long pendingDeletionId = -1;
    /**
     * Restored from saved state and pushed into the adapter; deletePending and DragListener read
     * the adapter's own pendingRemovalPosition instead.
     */
    private int pendingRemovalPosition = -1;

    public ListView getListView() {
        return getDragSortListView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_base_dragsortlistview;
    }

    /**
     * Casts the current list view object to a DragSortListView
     * @return current list view cast to DragSortListView. null if there is no current list view
     * created.
     */
    public final DragSortListView getDragSortListView() {
        ListView view = super.getListView();
        return view != null ? (DragSortListView) view : null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            host = (DragSortListHost) activity;
        } catch(ClassCastException e) {
            //no-op
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DragSortListView dslv = getDragSortListView();
        // Dragging stays on except while the multi-select action mode is open.
        dslv.setDragEnabled(true);
        dslv.setDragSortListener(new DragListener(this));

        dslv = getDragSortListView();
        // Modal multiple choice starts the action mode on long press, which drives the
        // MultiChoiceModeListener callbacks below.
        dslv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        dslv.setMultiChoiceModeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!(getDragSortListView() instanceof DragSortListView)) {
            throw new ClassCastException("Cannot use this class with a regular ListView, only DragSortListView.");
        }

        // A pending swipe removal is restored only when the adapter is already set, and the cast
        // requires a DraggableExerciseAdapter.
        if(savedInstanceState != null && getListAdapter() != null) {
            pendingDeletionId = savedInstanceState.getLong("pending_deletion");
            pendingRemovalPosition = savedInstanceState.getInt("pending_removal");
            DraggableExerciseAdapter adapter = (DraggableExerciseAdapter)getListAdapter();
            adapter.setPendingRemovalPosition(pendingRemovalPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Commits any pending swipe deletion when the fragment pauses, so it is not left waiting
        // for the timer.
        if(pendingDeletionId >= 0) {
            deletePending();
        }
    }

    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("pending_removal", pendingRemovalPosition);
        state.putLong("pending_deletion", pendingDeletionId);
    }

    public void onItemDragged(ListView lv, int from, int to, long withId) {
        if(from != to) {
            //assemble map of items that need updating
            Map<Integer, Integer> changes = new HashMap<Integer, Integer>();

            // Example: dragging from 1 to 3 maps the row at 1 to 3 and the rows at 2 and 3 to 1
            // and 2; dragging from 3 to 1 maps row 3 to 1 and rows 1 and 2 to 2 and 3.
            // DragListener calls this before it reorders the adapter, so ids are read at their old
            // positions.
            changes.put(getIdForPosition(from), to);
            //dragging up
            if(from > to) {
                //the items between to and from move down one position
                for(int aboveToPos = to; aboveToPos < from; aboveToPos++) {
                    changes.put(getIdForPosition(aboveToPos), aboveToPos + 1);
                }
            } else {
                //dragging down
                //the items between from and to move up one position
                for(int belowFromPos = from + 1; belowFromPos <= to; belowFromPos++) {
                    changes.put(getIdForPosition(belowFromPos), belowFromPos - 1);
                }
            }
            applyPositionChanges(changes);
        }
    }

    /**
     * The subclass stores each id-to-new-position pair.
     */
    abstract void applyPositionChanges(Map<Integer, Integer> changes);

    /**
     * Maps a list position to the id used as the key in the changes map.
     */
    abstract int getIdForPosition(int position);

    /**
     * Subclasses implement this to delete the item whose pending deletion has expired.
     * @param id the id of the deleted item
     */
    public void onPendingDeletionExpired(long id) {}

    /**
     * Removes the pending removal item from the adapter and hands its id to
     * {@link #onPendingDeletionExpired(long)}.
     * @return position of the removed item, or -1 if nothing was pending
     */
    public final int deletePending() {
        new StringBuilder("deletePending mPendingDeleteId = ").append(pendingDeletionId);
        ListAdapter adapter = getListAdapter();
        if(adapter != null && adapter instanceof DraggableExerciseAdapter) {
            // The pending position comes from the adapter, not from this fragment's field.
            int positionToDelete = ((DraggableExerciseAdapter) adapter).pendingRemovalPosition;

            if(positionToDelete >= 0) {
                DraggableExerciseAdapter draggableAdapter = (DraggableExerciseAdapter) adapter;
                if(draggableAdapter.pendingRemovalPosition >= 0) {
                    new StringBuilder("removePendingRemovalItem position = ").append(draggableAdapter.pendingRemovalPosition);
                    Object item = draggableAdapter.getItem(draggableAdapter.pendingRemovalPosition);
                    // Cleared before the row is removed, so a repeated call finds nothing pending
                    // and returns -1.
                    draggableAdapter.pendingRemovalPosition = -1;
                    draggableAdapter.remove(item);
                }

                if(pendingDeletionId >= 0) {
                    onPendingDeletionExpired(pendingDeletionId);
                }
                pendingDeletionId = -1;
                // The subclass callback fires only when an id was recorded, but the row leaves the
                // adapter either way. The old position is returned so DragListener can shift later
                // positions down by one.
                return positionToDelete;
            }
        }
        return -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Starting to scroll, by touch or fling, commits the pending deletion; returning to idle
        // does nothing.
        if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            deletePending();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if(getDragSortListView() != null) {
            // The scroll listener is attached on every resume, so the scroll-triggered commit
            // works.
            getDragSortListView().setOnScrollListener(this);
        }
    }

    /**
     * Called by ConfirmDeleteDialogFragment with the checked ids; does nothing unless a subclass
     * overrides it.
     */
    protected void onRemoveItems(List<Integer> positions) {}

    ////////////////////////////////////////////////////
    //// MULTI-SELECTION CALLBACKS
    ////////////////////////////////////////////////////

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                          boolean checked) {
        this.actionMode = mode;
        updateTitle(mode);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        this.actionMode = mode;
        switch(item.getItemId()) {
            case R.id.menu_remove:
                // Checked ids are longs and are narrowed to int for the dialog's integer list.
                long[] ids = getDragSortListView().getCheckedItemIds();
                List<Integer> idList = new ArrayList<Integer>(ids.length);
                for(int i = 0; i < ids.length; i++) {
                    idList.add(i, (int)ids[i]);
                }

                ConfirmDeleteDialogFragment dialog = ConfirmDeleteDialogFragment.newInstance(idList);
                dialog.show(getChildFragmentManager(), "confirm_dialog");
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.actionMode = mode;
        // Dragging is turned off while rows are being selected and turned back on in
        // onDestroyActionMode.
        getDragSortListView().setDragEnabled(false);
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.context_dslv, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        getDragSortListView().setDragEnabled(true);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        this.actionMode = mode;
        updateTitle(mode);
        return true;
    }

    private void updateTitle(ActionMode mode) {
        // The title shows how many rows are checked, refreshed on every check change and prepare.
        mode.setTitle(getString(R.string.n_selected, getDragSortListView().getCheckedItemCount()));
    }
}
