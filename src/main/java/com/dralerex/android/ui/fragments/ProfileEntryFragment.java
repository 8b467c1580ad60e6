/*
 * Edits or creates the profile stats entry for one date. The date comes from saved state or the
 * arguments, a loader fetches any stored entry for it, and a loaded entry overwrites the weight,
 * date and photo on screen. Weight and date are picked in child dialogs that call back into
 * onWeightPicked and onDateSelected. Picking a date restarts the loader, so the form switches
 * between edit and new-entry mode. Delete, photo-source and view requests go to the host activity
 * through ProgressProfileEntryCallbacks, which it must implement.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.data.ProfileStatsEntry;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

public final class ProfileEntryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ProfileStatsEntry>,
        View.OnClickListener,
        View.OnFocusChangeListener,
        WeightPickedListener,
        PhotoSourceListener,
        DateSelectionListener {

    /**
     * Set in onAttach from the host activity; every forwarded action goes through it.
     */
    public ProgressProfileEntryCallbacks callbacks;

    private static final String ARG_DATE = "date";

    private static final String STATE_PHOTOURI = "state_photo_uri";

    private static final String STATE_WEIGHT = "state_weight";
    private static final String STATE_DATE = "state_date";

    private static final int ID_PROFILESTAT_ENTRY_LOADER = 0;

    public TextView dateView;
    /**
     * Date id of the entry being edited. onCreateLoader reads it, so it must be set before
     * initLoader or restartLoader runs.
     */
    public Integer date;

    /**
     * Weight in display units. Zero means nothing has been picked or loaded, and the weight text
     * is left unchanged.
     */
    public int weight;
    public TextView weightView;
    /**
     * Either a remote address or a local file path; loadPhoto tells them apart.
     */
    public String photoUri;

    private TextView addPhotoView;
    private View removePhotoView;
    private ImageView photoView;
    /**
     * True only while the current date has a stored entry. It is not saved with the instance
     * state, so after recreation it stays false until the loader delivers.
     */
    private boolean entryLoaded;

    public static ProfileEntryFragment newInstance(Integer date) {
        ProfileEntryFragment fragment = new ProfileEntryFragment();

        Bundle args = new Bundle();
        // A null date means a new entry for today, so the loader then looks up today's entry.
        if (date == null) {
            args.putSerializable(ARG_DATE, DateHelper.today());
        } else {
            args.putSerializable(ARG_DATE, date);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Saved state takes precedence over the arguments, so a date or weight picked before
        // recreation survives it.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getString(STATE_PHOTOURI);
            date = (Integer) savedInstanceState.getSerializable(STATE_DATE);
            weight = savedInstanceState.getInt(STATE_WEIGHT);
        } else {
            date = (Integer) getArguments().getSerializable(ARG_DATE);
        }

        // Uses the date set just above; a loader kept across recreation is reused rather than
        // rebuilt.
        getLoaderManager().initLoader(ID_PROFILESTAT_ENTRY_LOADER, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the callbacks fails at once with a descriptive
            // ClassCastException.
            callbacks = (ProgressProfileEntryCallbacks) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString()
                    + " must implement ProgressProfileEntryFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        weightView = (TextView) view.findViewById(R.id.weight);
        weightView.setOnClickListener(this);
        weightView.setOnFocusChangeListener(this);
        // Weight text is filled before the date views are looked up; updateWeightText only needs
        // weightView.
        updateWeightText();

        dateView = (TextView) view.findViewById(R.id.date);
        dateView.setOnClickListener(this);
        dateView.setOnFocusChangeListener(this);
        updateDateText();

        addPhotoView = (TextView) view.findViewById(R.id.add_photo);
        addPhotoView.setOnClickListener(this);

        removePhotoView = getView().findViewById(R.id.remove_photo);
        removePhotoView.setOnClickListener(this);

        photoView = (ImageView) view.findViewById(R.id.photo);
        photoView.setOnClickListener(this);

        // Runs last because loadPhoto needs photoView and addPhotoView to be assigned.
        if (photoUri != null) {
            loadPhoto(photoUri);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_PHOTOURI, photoUri);

        outState.putInt(STATE_WEIGHT, weight);
        // The date is stored as a Serializable so a null date survives the round trip.
        outState.putSerializable(STATE_DATE, date);
    }

    @Override
    public Loader<ProfileStatsEntry> onCreateLoader(int id, Bundle args) {
        // The loader takes the date at creation, so a later date change needs restartLoader.
        return new ProfileStatsEntryLoader(getActivity(), date);
    }

    @Override
    public void onLoadFinished(Loader<ProfileStatsEntry> loader, ProfileStatsEntry entry) {
        // A null entry means no stored entry for the date, including when the query failed.
        if (entry != null) {
            // edit entry
            entryLoaded = true;
            date = entry.date;

            // The stored weight is converted to display units and truncated, e.g. 80.6 becomes 80.
            weight = (int) WeightUnits.toDisplayWeight(getActivity(), Float.valueOf(entry.weight));

            // Replaces any photo chosen earlier; an empty path leaves the previous image on
            // screen.
            photoUri = entry.getCorrectedPhotoPath();

            // header
            getActivity().setTitle(R.string.edit_profile_entry);

            updateWeightText();
            updateDateText();

            if (!TextUtils.isEmpty(photoUri)) {
                loadPhoto(photoUri);
            }

        } else {
            // new entry
            if (entryLoaded) {
                // Reached when the previous load found an entry but the new date has none; the old
                // photo is cleared while weight and date stay as they were.
                photoUri = null;
                photoView.setImageResource(0);
            }
            entryLoaded = false;

            getActivity().setTitle(R.string.new_profile_entry);
        }

        // Makes onPrepareOptionsMenu run again, so the delete group follows the new entryLoaded
        // and date.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<ProfileStatsEntry> profileStatsEntryLoader) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.popup_profile_photo, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // disable deleting if this is today or a new entry
        final boolean editingPastEntry = date != null && entryLoaded && !DateHelper.isToday(date);
        // Group 0 is the default group, so every item added without an explicit group is toggled
        // together.
        menu.setGroupVisible(0, editingPastEntry);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.delete:
                // The host gets the date and photo path and carries out the deletion.
                callbacks.onDeleteEntry(date, photoUri);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weight:
                showWeightDialog();
                break;
            case R.id.date:
                showDatePicker();
                break;
            case R.id.add_photo:
            case R.id.photo:
                // The photo and the add-photo label open the same source chooser; its choice
                // returns through onPhotoSourceSelected.
                PhotoSourceFragment.newInstance().show(getChildFragmentManager(), "ChoosePhotoPromptDialogFragment");
                break;
            case R.id.remove_photo:
                // Only the image and the path are cleared; the photo view stays visible and the
                // label keeps its text.
                photoView.setImageResource(0);
                photoUri = null;
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.weight:
                if (hasFocus) {
                    // Focus gain opens the same dialogs as a click, so focus navigation can reach
                    // the pickers too.
                    showWeightDialog();
                }
                break;
            case R.id.date:
                if (hasFocus) {
                    showDatePicker();
                }
                break;
        }
    }

    @Override
    public void onWeightPicked(int weight) {
        // A picked value of zero or less is stored, but updateWeightText leaves the old text
        // showing.
        this.weight = weight;
        updateWeightText();
    }

    @Override
    public void onDateSelected(int dateId) {
        this.date = dateId;
        updateDateText();
        // Reloads for the new date; the result switches the form to edit or new mode.
        getLoaderManager().restartLoader(ID_PROFILESTAT_ENTRY_LOADER, null, this);
    }

    @Override
    public void onPhotoSourceSelected(int action) {
        switch (action) {
            case 0:
                // Action 0 goes to onPrimaryAction and 1 to onEntryViewRequested; other values are
                // ignored.
                callbacks.onPrimaryAction(date);
                break;
            case 1:
                callbacks.onEntryViewRequested(date);
                break;
        }
    }

    public void loadPhoto(String path) {
        photoUri = path;

        photoView.setVisibility(View.VISIBLE);
        final RequestCreator photoRequestCreator;
        // Any path containing "http" is loaded as a URL string, everything else as a local File.
        if (photoUri.contains("http")) {
            photoRequestCreator = Picasso.with(getActivity())
                    .load(photoUri)
                    .centerCrop();
        } else {
            photoRequestCreator = Picasso.with(getActivity())
                    .load(new File(photoUri))
                    .centerCrop();
        }
        // fit() scales to the view's measured size, and centerCrop fills it, cropping any
        // overflow.
        photoRequestCreator.fit();
        photoRequestCreator.into(photoView, null);

        // Once a photo is shown, the add label reads as an edit label.
        addPhotoView.setText(R.string.edit_photo);
    }

    private void showDatePicker() {
        new DatePickerFragment().show(getChildFragmentManager(), "frag_date_picker");
    }

    private void showWeightDialog() {
        // The tag lookup keeps a second weight dialog from opening while one is already showing.
        Fragment dialog = getChildFragmentManager().findFragmentByTag("BodyWeightDialog");
        if (dialog == null) {
            // Starts from the current weight; the picked value returns through onWeightPicked.
            WeightPickerFragment newDialog = WeightPickerFragment.newInstanceWithWeight(weight);
            newDialog.weightListener = this;
            newDialog.show(getChildFragmentManager(), "BodyWeightDialog");
        }
    }

    private void updateWeightText() {
        // For example weight 75 gives "75 " followed by the unit label from WeightUnits.
        if (weight > 0) {
            String weightText = weight + " " + WeightUnits.getWeightUnitLabel(getActivity());
            weightView.setText(weightText);
        }
    }

    private void updateDateText() {
        Calendar calendar = DateHelper.toCalendar(date);
        // Today's date shows the localized "today" string; other dates use the default locale's
        // medium date format.
        dateView.setText(DateUtils.isToday(calendar.getTimeInMillis()) ? getString(R.string.today)
                : DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime()));
    }
}
