/*
 * Shows one exercise's details and a row of related exercises, on top of ExerciseBaseFragment.
 * attachContent caches the views of the inflated content layout, and onHeaderChanged fills muscle
 * group, equipment, tips and icon from the header's exercise. Once the activity is created, loader
 * 1 fetches related exercises for arg_local_id and inflates a clickable row for each one. A click
 * passes that exercise's localId to the host through ExerciseDetailsCallbacks, which onAttach
 * requires.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.CircleTransform;
import com.dralerex.android.analytics.MuscleGroupStyles;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.ui.views.ExerciseDetails;
import com.dralerex.android.ui.widget.ExerciseSubLinearLayout;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ExerciseDetailsFragment extends ExerciseBaseFragment {

    /**
     * Holds the inflated related rows and is cleared before each refill.
     */
    LinearLayout relatedContainer;

    ExerciseDetailsCallbacks callbacks;

    /**
     * Wrapper around relatedContainer, made visible once a non-empty related list arrives.
     */
    ViewGroup relatedSection;

    private ImageView muscleIcon;

    private ExerciseSubLinearLayout contentLayout2;

    private TextView descriptionView;

    private TextView muscleNameView;

    private TextView equipmentNameView;

    private ViewGroup tipsContainer;

    /**
     * Loader callbacks for the related-exercises list, registered in onActivityCreated under id 1.
     */
    private LoaderCallbacks<List<Exercise>> relatedLoaderCallbacks = new LoaderCallbacks<List<Exercise>>() {
        @Override
        public final void onLoadFinished(Loader<List<Exercise>> loader,
                List<Exercise> data) {
            new StringBuilder("onLoadFinished data = ").append(
                    Arrays.toString(data.toArray()));
            // An empty list changes nothing, so the footer stays visible and the related section
            // keeps its earlier state.
            if (!data.isEmpty()) {
                getView().findViewById(R.id.footer).setVisibility(View.GONE);
                // Clearing first keeps a reload from appending duplicate rows.
                relatedContainer.removeAllViews();
                relatedSection.setVisibility(View.VISIBLE);
                FragmentActivity activity = getActivity();
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                // The muscle-group icon map is fetched once for the whole list.
                HashMap<MuscleGroup, Integer> iconMap = MuscleGroupStyles
                        .getIconMap();
                for (Exercise exercise : data) {
                    View view = layoutInflater.inflate(
                            R.layout.item_explore_exercises, relatedContainer,
                            false);
                    // Rebuilds the params from the inflated row's width and height with weight
                    // 1.0, so the rows divide the container's space equally.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            view.getLayoutParams().width,
                            view.getLayoutParams().height, 1.0F);
                    relatedContainer.addView(view, layoutParams);
                    // The tag carries the exercise to the click listener, which reads it back from
                    // the clicked view and reports its localId.
                    view.setTag(exercise);
                    view.setBackgroundResource(R.drawable.selector_list_item);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Exercise exercise = (Exercise) view.getTag();
                            if (exercise != null) {
                                callbacks
                                        .onExerciseSelected(exercise.localId);
                            }
                        }
                    });
                    ImageView imageView = (ImageView) view
                            .findViewById(android.R.id.icon);
                    ViewGroup.LayoutParams params = imageView
                            .getLayoutParams();
                    // The icon is forced square at the keyline_thumb dimension.
                    params.width = params.height = getResources()
                            .getDimensionPixelOffset(R.dimen.keyline_thumb);
                    imageView.setLayoutParams(params);
                    Integer muscleGroupIcon = iconMap
                            .get(exercise.muscleGroup);
                    int muscleGroupIconResourceId;
                    // Muscle groups without an entry in the map fall back to ic_muscle_other.
                    if (muscleGroupIcon != null) {
                        muscleGroupIconResourceId = muscleGroupIcon.intValue();
                    } else {
                        muscleGroupIconResourceId = R.drawable.ic_muscle_other;
                    }
                    RequestCreator requestCreator = Picasso.with(activity)
                            .load(muscleGroupIconResourceId);
                    requestCreator.fit();
                    // Uses centerCrop, unlike the centerInside used for the header icon.
                    requestCreator.centerCrop().transform(new CircleTransform())
                            .into(imageView, null);
                    ((TextView) view.findViewById(android.R.id.text1))
                            .setText(exercise.name);
                    ((TextView) view.findViewById(android.R.id.text2))
                            .setText(exercise.equipment.getName());
                    ((ImageView) view.findViewById(R.id.user_avatar))
                            .setVisibility(exercise.global ? 8 : 0);
                    ((ImageButton) view.findViewById(android.R.id.button1))
                            .setVisibility(View.GONE);
                }
            }
        }

        @Override
        public final void onLoaderReset(Loader<List<Exercise>> loader) {

        }

        @Override
        public final Loader<List<Exercise>> onCreateLoader(int id, Bundle args) {
            new StringBuilder("onCreateLoader id = ").append(
                    args.getInt("arg_local_id"));
            // Related exercises are loaded for the id stored under arg_local_id in the bundle
            // passed to initLoader.
            return new RelatedExercisesLoader(getActivity(),
                    args.getInt("arg_local_id"));
        }
    };

    @Override
    protected final ExerciseSubLinearLayout createContentLayout(
            LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup) {
        // The cast requires the root of fragment_exercise_details to be an
        // ExerciseSubLinearLayout.
        return (ExerciseSubLinearLayout) paramLayoutInflater.inflate(
                R.layout.fragment_exercise_details, paramViewGroup, false);
    }

    @Override
    public final void attachContent(ViewGroup paramViewGroup) {
        // Caches the content views; onHeaderChanged and the related loader callbacks dereference
        // these fields, so this must run before either of them.
        this.contentLayout2 = (ExerciseSubLinearLayout) paramViewGroup
                .findViewById(R.id.content);
        this.contentLayout2.removeProgress();
        this.muscleIcon = ((ImageView) paramViewGroup
                .findViewById(R.id.icon_muscle));
        this.muscleNameView = ((TextView) paramViewGroup
                .findViewById(R.id.muscle_name));
        this.equipmentNameView = ((TextView) paramViewGroup
                .findViewById(R.id.equipment_name));
        this.descriptionView = ((TextView) paramViewGroup
                .findViewById(R.id.description));
        this.tipsContainer = ((ViewGroup) paramViewGroup
                .findViewById(R.id.tips));
        this.relatedSection = ((ViewGroup) paramViewGroup
                .findViewById(R.id.related));
        this.relatedContainer = ((LinearLayout) paramViewGroup
                .findViewById(R.id.related_container));
    }

    @Override
    public final void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        // The fragment arguments are passed through so onCreateLoader can read arg_local_id.
        getLoaderManager().initLoader(1, getArguments(),
                this.relatedLoaderCallbacks);
    }

    @Override
    public final void onAttach(Activity paramActivity) {
        super.onAttach(paramActivity);
        try {
            // A host that does not implement ExerciseDetailsCallbacks fails here, at attach time,
            // rather than on the first click.
            this.callbacks = ((ExerciseDetailsCallbacks) paramActivity);
            return;
        } catch (ClassCastException localClassCastException) {
            throw new ClassCastException(paramActivity.toString()
                    + " must implement ExerciseDetailsFragment.Callbacks.");
        }
    }

    @Override
    protected final void onHeaderChanged() {
        FragmentActivity localFragmentActivity = getActivity();
        ExerciseDetails localExerciseDetails = this.header;
        // Skips every update while detached or while the header has no exercise yet.
        if ((localFragmentActivity != null) && (localExerciseDetails != null)
                && (localExerciseDetails.exercise != null)) {
            String str1 = localExerciseDetails.exercise.muscleGroup.getName();
            this.muscleNameView.setText(str1);
            String str2 = localExerciseDetails.exercise.equipment.getName();
            this.equipmentNameView.setText(str2);
            // Tips are shown only for a non-empty description; an empty one leaves the tips
            // container and its text as they were.
            if (!TextUtils.isEmpty(localExerciseDetails.exercise.description)) {
                this.tipsContainer.setVisibility(View.VISIBLE);
                this.descriptionView
                        .setText(localExerciseDetails.exercise.description);
            }
            Integer localInteger = MuscleGroupStyles.getIconMap().get(
                    localExerciseDetails.exercise.muscleGroup);
            int i;
            // Same icon lookup and ic_muscle_other fallback as the related rows.
            if (localInteger != null)
                i = localInteger.intValue();
            else
                i = R.drawable.ic_muscle_other;
            RequestCreator localRequestCreator = Picasso
                    .with(localFragmentActivity).load(i);
            localRequestCreator.fit();
            localRequestCreator.centerInside().transform(new CircleTransform())
                    .into(this.muscleIcon, null);
        }
    }

    public static ExerciseDetailsFragment newInstance(int paramInt1,
            int paramInt2, int paramInt3, int paramInt4) {
        ExerciseDetailsFragment localExerciseDetailsFragment = new ExerciseDetailsFragment();
        // The four ints are stored through putArguments, inherited from ExerciseBaseFragment.
        localExerciseDetailsFragment.putArguments(paramInt1, paramInt2,
                paramInt3, paramInt4);
        return localExerciseDetailsFragment;
    }

    @Override
    public final String createIntentFilter() {
        return "Exercise Details";
    }

}
