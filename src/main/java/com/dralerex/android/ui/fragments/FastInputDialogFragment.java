/*
 * Lets the user build a barbell load by tapping plate sizes in a grid, and returns the total to a
 * FloatValueListener when OK is pressed. The total is the bar weight (20 for metric, 45 otherwise)
 * plus twice each selected plate, one for each side. A starting weight, from the arguments or from
 * saved state, is split greedily into plates by fillWeights. Taps add a plate, a header click
 * posts a LastChildAnimator, and a long press clears everything. Plate views are posted through a
 * Handler, and the total display is refreshed by updateTotal.
 */
package com.dralerex.android.ui.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.analytics.AnimationEndListener;
import com.dralerex.android.analytics.WeightUnits;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class FastInputDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

	private static final String ARGS_WEIGHT = "arg_weight";
	private static final String STATE_WEIGHT = "state_weight";
	/**
	 * Plates for one side of the bar, in the order they were added; the remove animation relies on
	 * the last entry matching the last child view in barbellLayout.
	 */
	ArrayList<FastInputDialogFragment.FastWeight> selectedWeights = new ArrayList<>();
	/**
	 * Receives the total when OK is pressed; if it is null, the dialog just closes.
	 */
	FloatValueListener listener;
	Vibrator vibrator;
	/**
	 * View additions are posted through this Handler, which belongs to the thread that created the
	 * fragment.
	 */
	Handler handler = new Handler();
	LinearLayout barbellLayout;
	private DecimalFormat formatter;
	private String unitLabel;
	private TextView totalView;
	private GridView weightGrid;

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////

	public FastInputDialogFragment() {
		// Required empty public constructor
	}

	/**
	 * The starting weight is stored in the arguments, so it is still there when the fragment is
	 * re-created.
	 */
	public static FastInputDialogFragment newInstance(float weight) {
		FastInputDialogFragment fragment = new FastInputDialogFragment();
		Bundle args = new Bundle();
		args.putFloat(ARGS_WEIGHT, weight);
		fragment.setArguments(args);
		return fragment;
	}

	///////////////////////////////////////////////////////////////////////////
	// Lifecycle
	///////////////////////////////////////////////////////////////////////////

	@Override
	public String createIntentFilter() {
		return "Fast Input Weight";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Up to two decimals with no trailing zeros, so 102.5 shows as 102.5 and 100 shows as 100.
		formatter = new DecimalFormat("#.##");
		unitLabel = getString(WeightUnits.getWeightUnitResId(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fast_input, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		final FragmentActivity activity = getActivity();
		View header = view.findViewById(R.id.header);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!selectedWeights.isEmpty()) {
					handler.post(new LastChildAnimator(FastInputDialogFragment.this));
				}
			}
		});
		header.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false on an empty bar leaves the long press unconsumed.
				if (selectedWeights.isEmpty()) {
					return false;
				} else {
					// The list, the total and the views are cleared together, so they stay
					// matched.
					selectedWeights.clear();
					updateTotal();
					barbellLayout.removeAllViews();
					return true;
				}
			}
		});
		totalView = (TextView) view.findViewById(R.id.total);
		barbellLayout = (LinearLayout) view.findViewById(R.id.barbell);
		weightGrid = (GridView) view.findViewById(R.id.gridView);
		weightGrid.setAdapter(new FastWeightAdapter(activity));
		weightGrid.setOnItemClickListener(this);

		Button okButton = (Button) view.findViewById(R.id.button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The total includes the bar, so an empty bar still reports 20 or 45.
					listener.onValue(getTotalWeight());
				}
				dismiss();
			}
		});

		// Use the dialog animation style for the window
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Saved state holds only the total, so the plates are worked out again from it rather
			// than restored one by one.
			fillWeights(savedInstanceState.getFloat(STATE_WEIGHT));
		} else {
			// Screen tracking happens only on a fresh start, not on re-creation.
			float weight = getArguments().getFloat(ARGS_WEIGHT);
			fillWeights(weight);
			((HeavyApplication) getActivity().getApplication()).trackScreen("Fast Input Weight");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putFloat(STATE_WEIGHT, getTotalWeight());
	}
	///////////////////////////////////////////////////////////////////////////
	// Interface Implementations
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final FastWeight weight = (FastWeight) parent.getItemAtPosition(position);
		// The plate joins the list at once, while its view is added later through the handler.
		selectedWeights.add(weight);
		handler.post(new WeightViewAdder(this, weight, true));
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return AnimationUtils.loadAnimation(getActivity(), enter ?  R.anim.bottom_up_slow : R.anim.bottom_down);
	}

	///////////////////////////////////////////////////////////////////////////
	// Getters
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the total weight of this barbell
	 */
	public final float getTotalWeight() {
		float weight = getBarbellWeight();
		for (int i = 0; i < selectedWeights.size(); i++) {
			// Each plate counts twice, once per side: a 20 kg bar with a 10 and a 2.5 gives 20 +
			// 20 + 5 = 45.
			weight += 2 * selectedWeights.get(i).getWeight();
		}
		return weight;
	}

	final void updateTotal() {
		// The span starts at the length of the number, so only the unit label gets the medium text
		// appearance.
		String value = formatter.format(getTotalWeight());
		SpannableString weight = new SpannableString(value + " " + unitLabel);
		TextAppearanceSpan span = new TextAppearanceSpan(getActivity(), R.style.TextAppearance_Heavy_Medium);
		weight.setSpan(span, value.length(), weight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalView.setText(weight, TextView.BufferType.SPANNABLE);
		// Scales the total up to 1.3x and back on every update.
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(totalView, View.SCALE_Y, 1, 1.3f, 1);
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(totalView, View.SCALE_X, 1, 1.3f, 1);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animatorX, animatorY);
		set.start();
	}

	private void fillWeights(float weight) {
		// Greedy split of one side's load, from the largest plate to the smallest. For example,
		// 185 lb gives (185 - 45) / 2 = 70: one 45 leaves 25, the 35 fits zero times, then one 25
		// leaves 0 and the loop stops. A weight at or below the bar gives no plates.
		float actualWeight = weight - getBarbellWeight();
		float w = actualWeight / 2F;
		int index = 0;
		// The loop ends when the remainder is used up or the smallest plate has been tried; any
		// leftover smaller than the smallest plate is dropped, so the rebuilt total can be lower
		// than the input.
		while (w > 0 && index < FastInputDialogFragment.FastWeight.weightImages.length) {
			new StringBuilder("recurseWeight weight = ").append(w).append(" index = ").append(index);
			Context context = getActivity();
			float barbellWeight = FastInputDialogFragment.FastWeight.getWeightFor(context, index);
			new StringBuilder("recurseWeight actual weight = ").append(w).append(" barbellWeight = ").append(barbellWeight);
			float t = w;
			if (t > 0) {
				// floor gives the number of whole plates of this size that fit in the remainder.
				int count = (int) Math.floor(t / barbellWeight);
				for (int i = 0; i < count; i++) {
					selectedWeights.add(new FastInputDialogFragment.FastWeight(context, index));
				}
				// Float modulo keeps the part these plates could not cover, for the next and
				// smaller size.
				w = t %= barbellWeight;
				if (w <= 0) {
					break;
				} else {
					index++;
				}
			} else {
				break;
			}
		}

		// Show the selected weights on the barbell
		barbellLayout.removeAllViews();
		for (int i = 0; i < selectedWeights.size(); i++) {
			handler.post(new WeightViewAdder(this, selectedWeights.get(i), false));
		}
		// Update total
		updateTotal();
	}

	///////////////////////////////////////////////////////////////////////////
	// Utilities
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the barbell weight
	 */
	private float getBarbellWeight() {
		// The bar weight follows the unit preference, in the same units as the plate arrays.
		return AppPreferences.getInstance(getActivity()).isMetric()
				? 20
				: 45;
	}

	/**
	 * Slide-in animation; when it ends the device vibrates and the total is updated
	 */
	static Animation createAddAnimation(final FastInputDialogFragment fragment) {
		Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_left_in);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(200L);
		animation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation anim) {
				// Vibrates and refreshes the total only once the plate has finished sliding in.
				fragment.vibrator.vibrate(50L);
				fragment.updateTotal();
			}
		});
		return animation;
	}

	/**
	 * Slide-out animation; when it ends the last weight and its view are removed
	 */
	static Animation createRemoveAnimation(final FastInputDialogFragment fragment) {
		Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_right_out);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(200L);
		animation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation anim) {
				// Removes the last plate and the last view together, which keeps list and layout
				// in the same order; both must be non-empty when this runs.
				fragment.selectedWeights.remove(fragment.selectedWeights.size() - 1);
				int lastIndex = fragment.barbellLayout.getChildCount() - 1;
				fragment.barbellLayout.removeViewAt(lastIndex);
				fragment.updateTotal();
			}
		});
		return animation;
	}

	///////////////////////////////////////////////////////////////////////////
	// Classes
	///////////////////////////////////////////////////////////////////////////
	public static class FastWeight implements Parcelable {

		/**
		 * The three resource arrays and the two plate arrays run in parallel: one index picks the
		 * same plate in each, heaviest first, six plates in all.
		 */
		public static final int[] weightImages = new int[] {
				R.drawable.weight_5,
				R.drawable.weight_4,
				R.drawable.weight_3,
				R.drawable.weight_2,
				R.drawable.weight_1,
				R.drawable.weight_0
		};
		public static final int[] weightSizes = new int[] {
				R.dimen.fast_weight_5,
				R.dimen.fast_weight_4,
				R.dimen.fast_weight_3,
				R.dimen.fast_weight_2,
				R.dimen.fast_weight_1,
				R.dimen.fast_weight_0
		};
		public static final int[] heightDimens = new int[] {
				R.dimen.height_xlarge,
				R.dimen.height_large,
				R.dimen.height_medium,
				R.dimen.height_small,
				R.dimen.height_tiny,
				R.dimen.height_micro
		};

		public static final float[] poundPlates = new float[] {
				45,
				35,
				25,
				10,
				5,
				2.5F
		};
		public static final float[] kilogramPlates = new float[] {
				20,
				15,
				10,
				5,
				2.5F,
				1.25F
		};

		public static final Parcelable.Creator<FastInputDialogFragment.FastWeight> CREATOR
				= new Parcelable.Creator<FastInputDialogFragment.FastWeight>() {
			public FastInputDialogFragment.FastWeight createFromParcel(Parcel in) {
				return new FastInputDialogFragment.FastWeight(in);
			}

			public FastInputDialogFragment.FastWeight[] newArray(int size) {
				return new FastInputDialogFragment.FastWeight[size];
			}
		};
		/**
		 * Index into the parallel plate arrays, and the only field written to a Parcel.
		 */
		public int index;
		private Context context;

		public FastWeight(Context context, int index) {
			this.context = context;
			this.index = index;
		}

		/**
		 * A plate read from a Parcel gets back only its index, with no Context.
		 */
		public FastWeight(Parcel in ) {
			index = in.readInt();
		}

		///////////////////////////////////////////////////////////////////////////
		// Getters
		///////////////////////////////////////////////////////////////////////////
		public final float getWeight() {
			// The unit is looked up on every call, so the weight follows the current preference
			// rather than the one set when the plate was created.
			return AppPreferences.getInstance(context).isMetric()
					? kilogramPlates[index]
					: poundPlates[index];
		}

		///////////////////////////////////////////////////////////////////////////
		// Utilities
		///////////////////////////////////////////////////////////////////////////
		public static List<FastInputDialogFragment.FastWeight> getAllWeights(Context context) {
			List<FastInputDialogFragment.FastWeight> weights = new ArrayList<>();
			// One plate for each entry of weightImages, heaviest first.
			for (int i = 0; i < weightImages.length; i++) {
				weights.add(new FastInputDialogFragment.FastWeight(context, i));
			}
			return weights;
		}

		/**
		 * Same lookup as getWeight, for when there is only an index and no FastWeight.
		 */
		public static float getWeightFor(Context context, int index) {
			return AppPreferences.getInstance(context).isMetric()
					? kilogramPlates[index]
					: poundPlates[index];
		}

		///////////////////////////////////////////////////////////////////////////
		// Parcelable
		///////////////////////////////////////////////////////////////////////////
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(index);
		}
	}
}
