/*
 * Shows one exercise as a collapsing header above four swipeable tabs, loading the exercise by the
 * local id given in the fragment's arguments. When the loader delivers, the header is sized, its
 * image is fetched with Picasso once layout is done, and the scroll ranges are set before the
 * pager adapter is attached. The adapter owns the one scroll offset that all tabs share. Scroll
 * reports arrive through onScrollPositionChanged, where the offset is stored in the adapter,
 * pushed to every tab and turned by applyScroll into header, tab strip, title and FAB movement,
 * scaling and color fades. The host activity must implement ExerciseCallbacks and receives the
 * edit, delete, video, add-to-workout and screen tracking events.
 */
package com.dralerex.android.ui.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.AnimationEndListener;
import com.dralerex.android.analytics.AnimationHelper;
import com.dralerex.android.broadcast.ExerciseDetailLoader;
import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.ui.views.CropTransformation;
import com.dralerex.android.ui.views.ExerciseDetails;
import com.dralerex.android.ui.widget.ContentDescriptions;
import com.melnykov.fab.FloatingActionButton;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class ExerciseFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<ExerciseDetails>,
        ViewPager.OnPageChangeListener, ExerciseFragmentScrollListener {

    /**
     * Bundle key for the exercise's local id; the same arguments bundle is handed to the loader,
     * which reads the id back with this key.
     */
    private static final String ARG_LOCAL_ID = "local_id";
    /**
     * Saved-state key for the adapter's shared scroll offset.
     */
    private static final String KEY_SCROLL_Y = "scrollY";
    public ViewPager pager;
    ExercisePagerAdapter pagerAdapter;
    ExerciseDetails exerciseItem;
    private float listTextSize; // large list text size = title text size when collapsed
    private float elevationHigh;
    private float titleTextSize;
    private int actionBarHeight;
    /**
     * Starts at the default header dimension and is replaced by a size based on screen width once
     * an exercise with an image loads.
     */
    int headerHeight;
    private int tabHeight;
    private int transparentColor;
    private int gymWhiteColor;
    private int gymRedColor;
    private int textSizeMedium; // mini
    private int textSizeDefault;
    private int tabTextColor;
    private int tabTextDarkColor;
    /**
     * Largest upward translation of the tab strip; set after loading to maxHeaderScroll plus the
     * strip's top padding.
     */
    int maxTabScroll;
    private int offWhiteColor;
    private int darkGrayColor;
    ImageView headerThumb;
    private float elevationLow;
    /**
     * True when recreated from saved state; onLoadFinished uses it to skip the entry animations.
     */
    private boolean hasSavedState;
    View header;
    /**
     * Scroll offset to reapply once the exercise has loaded, or -1 when there is nothing to
     * restore.
     */
    private int restoredScrollY = -1;
    private PagerSlidingTabStrip tabStrip;
    private int headerPaddingBottom;
    private int paddingRight;
    private int whiteColor;
    private int actionBarColor;
    private FloatingActionButton fab;
    /**
     * How far the header can move up before only the action bar and status bar height of it
     * remains on screen.
     */
    private int maxHeaderScroll;
    private TextView titleView;
    private View headerContainer;
    /**
     * One evaluator reused for the tab strip colors on every scroll step.
     */
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Stays 0 below KitKat, so nothing is subtracted from the header scroll range there.
     */
    private int statusBarHeight = 0;

    /**
     * The attached activity, cast in onAttach.
     */
    ExerciseCallbacks callbacks;

    @Override
    public String createIntentFilter() {
        return "Exercise";
    }

    /**
     * Stores the id in the arguments so it survives fragment recreation; onCreate rejects a
     * fragment created without it.
     */
    public static ExerciseFragment newInstance(int exerciseLocalId) {
        ExerciseFragment f = new ExerciseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LOCAL_ID, exerciseLocalId);
        f.setArguments(args);
        return f;
    }

    public ExerciseFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because onLoadFinished, which needs it, does not receive the bundle.
        hasSavedState = savedInstanceState != null;

        if (!getArguments().containsKey(ARG_LOCAL_ID)) {
            throw new IllegalArgumentException("There was no ID passed as the 'ARG_LOCAL_ID' argument");
        }

        // Menu items are only inflated once the exercise has loaded; onLoadFinished calls
        // invalidateOptionsMenu for that.
        setHasOptionsMenu(true);

        Resources r = getResources();
        actionBarHeight = r.getDimensionPixelOffset(R.dimen.ab_height);
        headerHeight = r.getDimensionPixelOffset(R.dimen.exercise_header_default);
        tabHeight = r.getDimensionPixelOffset(R.dimen.exercise_tab_height);
        elevationHigh = getResources().getDimension(R.dimen.elevation_4);
        elevationLow = getResources().getDimension(R.dimen.elevation_3);

        transparentColor = r.getColor(android.R.color.transparent);
        whiteColor = r.getColor(android.R.color.white);
        actionBarColor = r.getColor(R.color.ab_bg);
        headerPaddingBottom = r.getDimensionPixelOffset(R.dimen.padding_large);
        paddingRight = r.getDimensionPixelOffset(R.dimen.height_medium);
        listTextSize = r.getDimensionPixelOffset(R.dimen.list_text_size);
        titleTextSize = r.getDimensionPixelOffset(R.dimen.text_xxlarge);
        gymWhiteColor = r.getColor(R.color.gym_white);
        gymRedColor = r.getColor(R.color.gym_red);
        textSizeMedium = r.getDimensionPixelOffset(R.dimen.text_medium);
        textSizeDefault = r.getDimensionPixelOffset(R.dimen.text_default);
        tabTextColor = r.getColor(R.color.selectable_text_tab);
        tabTextDarkColor = r.getColor(R.color.selectable_text_dark_tabs);
        offWhiteColor = r.getColor(R.color.gym_off_white);
        darkGrayColor = r.getColor(R.color.gym_dark_gray);

        if (hasSavedState) {
            // Falls back to -1, meaning nothing to restore, when the key was never written.
            restoredScrollY = savedInstanceState.getInt(KEY_SCROLL_Y, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter is only created in onViewCreated, so state saved before that carries no
        // scroll offset.
        if (pagerAdapter != null) {
            outState.putInt(KEY_SCROLL_Y, pagerAdapter.scrollY);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ExerciseCallbacks.
        callbacks = (ExerciseCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercise, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        header = view.findViewById(R.id.header);
        headerContainer = view.findViewById(R.id.header_container);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // With four tabs, a limit of 4 keeps every tab alive, so each can receive the shared
        // scroll offset and header height even while off screen.
        pager.setOffscreenPageLimit(4);

        // The initial height is the default header plus tab height; onLoadFinished replaces it
        // once the real header size is known.
        pagerAdapter = new ExercisePagerAdapter(getActivity(), getChildFragmentManager(), pager,
                getArguments().getInt(ARG_LOCAL_ID), headerHeight + tabHeight);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // Page change events reach this fragment through the tab strip, which forwards them from
        // the pager it is bound to.
        tabStrip.setOnPageChangeListener(this);

        titleView = ((TextView) view.findViewById(R.id.title));

        fab = ((FloatingActionButton) view.findViewById(R.id.fab));
        fab.setColorFilter(getResources().getColor(R.color.fab_mini_icon));
        fab.setAnimation(AnimationHelper.createDefaultSlideAnimation(getActivity()));
        final String description = getString(R.string.add_to_a_workout);
        ContentDescriptions.setContentDescription(fab, description);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring clicks when scroll is not at top, because fab is hidden
                if (pagerAdapter.scrollY != 0 || exerciseItem == null) {
                    return;
                }
                exerciseItem.exercise.localId.intValue();
                callbacks.onAddToWorkout();
                trackEvent(new AnalyticsEvent("UI", "Click", "FAB", description));
            }
        });

        headerThumb = (ImageView) view.findViewById(R.id.header_thumb);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Used in onLoadFinished to shrink the header scroll range by the status bar height.
            statusBarHeight = new SystemBarTintManager(getActivity()).getConfig().getStatusBarHeight();
        }

        // Only a fresh start reports the first tab here; after recreation it is not tracked again.
        if (savedInstanceState == null) {
            callbacks.trackScreen(ExercisePagerAdapter.getTrackingName(0));
        }

        // Loader id 0; the arguments bundle carries the exercise id to onCreateLoader.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public Loader<ExerciseDetails> onCreateLoader(int id, Bundle args) {
        return new ExerciseDetailLoader(getActivity(), args.getInt(ARG_LOCAL_ID));
    }

    @Override
    public void onLoadFinished(Loader<ExerciseDetails> loader, ExerciseDetails data) {
        // Only the first delivered result is used; any later delivery leaves the screen as it is.
        if (exerciseItem != null) {
            return;
        }

        if (data != null) {
            exerciseItem = data;
        } else {
            // A null result is treated as unrecoverable and throws, rather than showing an empty
            // screen.
            throw new RuntimeException(
                    "There was an error retrieving the exercise from the database. It may be corrupt.");
        }

        Resources r = getResources();

        titleView.setText(exerciseItem.exercise.name);

        // Without a usable first image the header keeps its default height, and only the title
        // gets a smaller size and bottom padding.
        if (exerciseItem.mediaList.isEmpty() || TextUtils.isEmpty(exerciseItem.mediaList.get(0).path)) {
            titleTextSize = r.getDimensionPixelOffset(R.dimen.text_xlarge);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            headerPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.padding_medium);
            titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(),
                    titleView.getPaddingRight(), headerPaddingBottom);
        } else {
            // With an image, the header becomes as tall as the smallest screen width. Example:
            // smallest width 1080, tab height 144 and screen height 1200 give 1224 > 1200, so the
            // header drops to 936.
            headerHeight = (int) AnimationHelper.getSmallestScreenWidthPx(getActivity());
            if (r.getDisplayMetrics().heightPixels < (headerHeight + tabHeight)) {
                headerHeight -= tabHeight;
            }
            // The new height applies at the next layout pass, which the listener below waits for.
            header.getLayoutParams().height = headerHeight;

            // The detector is not attached to any view
            new GestureDetector(getActivity(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                float velocityY) {
                            if (e1.getY() > e2.getY()) {
                                // Fling up
                                ExerciseBaseFragment f = pagerAdapter.getFragmentAt(pager
                                        .getCurrentItem());
                                if (f == null) {
                                    return true;
                                }
                                ObjectAnimator anim = ObjectAnimator.ofInt(f, "scrollY", 0,
                                        maxTabScroll);
                                anim.start();
                            }
                            return true;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
                            int newScroll = Math.round(pagerAdapter.scrollY + distanceY);
                            onScrollPositionChanged(pager.getCurrentItem(), newScroll);
                            return true;
                        }

                        @Override
                        public boolean onDown(MotionEvent e) {
                            header.setPressed(true);
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            callbacks.onStepClick(exerciseItem, 0);
                            return true;
                        }
                    });

            ViewTreeObserver vto = header.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Removed on its first call, so the image is requested only once.
                    header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Prefer the second media item when there is more than one
                    int mediaIndex = 0;
                    if (exerciseItem.mediaList.size() > 1) {
                        mediaIndex = 1;
                    }
                    ExerciseMedia mediaItem = exerciseItem.mediaList.get(mediaIndex);

                    // The activity may be gone by the time layout happens.
                    if (getActivity() != null && !TextUtils.isEmpty(mediaItem.path)) {

                        // Load exercise image
                        String imageUrl = AppPreferences.getInstance(getActivity()).getServerUrl() + "content/media/" + mediaItem.path
                                + "/" + headerHeight;

                        // The header height becomes the last path segment of the URL. fit and
                        // centerCrop scale the image to the thumbnail's laid-out size, which is
                        // why loading waits for layout.
                        RequestCreator request = Picasso.with(getActivity())
                                .load(imageUrl)
                                .centerCrop();
                        request.fit();
                        request.transform(new CropTransformation())
                                .into(headerThumb, null);
                    }

                }
            });
        }

        // Example: header 600, action bar 112 and status bar 48 give a header scroll range of 440.
        maxHeaderScroll = headerHeight - actionBarHeight - statusBarHeight;
        maxTabScroll = maxHeaderScroll + tabStrip.getPaddingTop();

        int totalHeaderHeight = headerHeight + tabHeight;

        // Tabs reserve header plus tab height at their top; refreshScroll pushes the new height
        // and the current offset to every tab that exists.
        pagerAdapter.headerHeight = totalHeaderHeight;
        pagerAdapter.refreshScroll();
        // A restored offset is applied once and then cleared, so it cannot overwrite later
        // scrolling.
        if (restoredScrollY >= 0) {
            pagerAdapter.setScrollY(restoredScrollY);
            restoredScrollY = -1;
        }

        // Guards against binding twice; a tab strip whose tab container already has children is
        // already bound to the pager.
        if (pager.getAdapter() == null) {
            pager.setAdapter(pagerAdapter);
        }
        if (((ViewGroup) tabStrip.getChildAt(0)).getChildCount() == 0) {
            tabStrip.setViewPager(pager);
        }

        // Entry animations run only on a fresh start: the header drops in, the pager and tab strip
        // slide up, and the action bar reappears when the drop-down ends.
        if (!hasSavedState) {
            Animation dropDown = AnimationHelper.createDropDownAnimation(getActivity(), header);
            dropDown.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            dropDown.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // The animation can end after the fragment has been detached.
                    if (getActivity() != null) {
                        ((ActionBarActivity) getActivity()).getSupportActionBar().show();
                    }
                }
            });
            header.setAnimation(dropDown);

            Animation fragmentContainerAnim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.bottom_half_up);
            pager.setAnimation(fragmentContainerAnim);
            pager.setVisibility(View.VISIBLE);

            Animation fabAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_half_up);
            // Holds the tab strip at the animation's end state.
            fabAnim.setFillAfter(true);
            tabStrip.setAnimation(fabAnim);
        } else {
            // After recreation everything is shown at once, with no animation.
            header.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.VISIBLE);
            ((ActionBarActivity) getActivity()).getSupportActionBar().show();
        }

        FragmentActivity a = getActivity();
        if (a != null) {
            // Rebuilds the menu now that exerciseItem is set, since onCreateOptionsMenu inflates
            // nothing while it is null.
            a.invalidateOptionsMenu();
        }
    }

    @Override
    public void onLoaderReset(Loader<ExerciseDetails> loader) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu depends on the loaded exercise
        if (exerciseItem != null) {
            // Global exercises use their own menu resource.
            inflater.inflate(
                    exerciseItem.exercise.global ? R.menu.global_exercise_details
                            : R.menu.exercise_details, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_play_video);
        if (item != null) {
            // The video action is visible only when the exercise has media attached.
            item.setVisible(exerciseItem.media != null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only edit, delete and play video are handled here; other items go to the superclass, and
        // its result is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_edit:
                callbacks.onEditExercise(exerciseItem.exercise.localId);
                break;
            case R.id.action_delete:
                callbacks.onDeleteExercise(exerciseItem.exercise);
                break;
            case R.id.action_play_video:
               callbacks.onVideoClick(exerciseItem);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onScrollStopped(int position, int scrollY) {
        // Only the visible tab may move the header; unlike onScrollPositionChanged, this does not
        // store the offset in the adapter.
        if (pager.getCurrentItem() == position) {
            applyScroll(scrollY);
        }
    }

    @Override
    public void onScrollPositionChanged(int position, int scrollY) {
        if (pager.getCurrentItem() == position) {
            // setScrollY also pushes the offset to the other tabs, so a tab selected later already
            // sits at the same position.
            pagerAdapter.setScrollY(scrollY);
            applyScroll(scrollY);
            // The FAB is shown only at the very top, which is also the only position where its
            // click is accepted.
            fab.setVisibility(scrollY == 0 ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Derives every header effect from one offset. Translation follows scrollY up to fixed caps,
     * while ratio, which falls from 1 to 0 over part of the range, drives title size, FAB scale,
     * image alpha, tab colors, tab text size and elevation.
     */
    private void applyScroll(int scrollY) {
        // Clamp scrollY. It can be negative when overscrolling which crashes animations.
        scrollY = Math.max(0, scrollY);

        // Part of the header scroll range already scrolled
        float flexibleRange = maxHeaderScroll;
        // Example with maxHeaderScroll 200: scrollY 144 gives 1 - 56/200 = 0.72, then ratio = 1 -
        // clamp(5 * 0.72 * 1.25 - 4) = 1 - 0.5 = 0.5. ratio stays 1 until scrolledRatio reaches
        // 0.64 and is 0 from 0.8 on.
        float scrolledRatio = 1.0f - Math.max(0, maxHeaderScroll - scrollY) / flexibleRange;

        // Goes from 1 down to 0 over the last part of the header scroll
        float ratio = 1.0f - Math.max(Math.min((float) (5.0 * (scrolledRatio * 1.25) - 4.0), 1.0f), 0.0f);

        // Translate overlay and image
        header.setTranslationY(Math.max(-scrollY, -maxHeaderScroll));

        // The FAB moves with the header and both are capped at maxHeaderScroll; the tab strip can
        // travel further, up to maxTabScroll.
        fab.setTranslationY(Math.max(-scrollY, -maxHeaderScroll));
        tabStrip.setTranslationY(Math.max(-scrollY, -maxTabScroll));

        fab.setScaleX(ratio);
        fab.setScaleY(ratio);

        // Title shrinks, down to the list text size
        float titleTextSize = Math.max(this.listTextSize,
                Math.min(this.titleTextSize, this.titleTextSize * ratio));
        // Example: titleTextSize 60, listTextSize 24 and ratio 0.5 give max(24, min(60, 30)) = 30
        // px.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        this.titleView.setPadding(0, 0, paddingRight, (int) (headerPaddingBottom * ratio));
        // Once the title reaches the list size it is limited to one line; above that size it may
        // wrap to two.
        if (titleTextSize <= this.listTextSize) {
            titleView.setMaxLines(1);
        } else {
            titleView.setMaxLines(2);
        }

        // ratio is already clamped to 0..1, so this equals ratio.
        float headerIconRatio = Math.max(0.0f, ratio);
        headerThumb.setTranslationY(Math.max(0, scrollY));
        headerThumb.setAlpha(headerIconRatio);

        // Tab strip background color fades in
        int lightColor = (Integer) argbEvaluator.evaluate(1 - headerIconRatio,
                transparentColor, actionBarColor);
        // As the image fades out, the strip fades from transparent to the action bar color, and
        // the indicator shifts from red to white.
        tabStrip.setBackgroundColor(lightColor);

        int highlightColor = (Integer) argbEvaluator.evaluate(1 - headerIconRatio, gymRedColor,
                gymWhiteColor);
        tabStrip.setIndicatorColor(highlightColor);

        ArgbEvaluator evaluator = new ArgbEvaluator();
        int textColor = (Integer) evaluator.evaluate(1 - headerIconRatio, tabTextDarkColor,
                tabTextColor);
        int selectedTextColor = (Integer) evaluator.evaluate(1 - headerIconRatio, darkGrayColor,
                offWhiteColor);
        ColorStateList colors = new ColorStateList(new int[][]{
                {android.R.attr.state_pressed}, {android.R.attr.state_focused},
                {android.R.attr.state_selected}, new int[0]},
                new int[]{offWhiteColor, offWhiteColor, selectedTextColor, textColor});
        tabStrip.setTextColor(colors.getDefaultColor());

        // Tab text shrinks with ratio, bounded below by textSizeMedium and above by
        // textSizeDefault.
        int tabTextSize = (int) Math.max(textSizeMedium,
                Math.min(textSizeDefault, ratio * textSizeDefault));
        tabStrip.setTextSize(tabTextSize);

        // Elevation grows from 0 to elevationHigh as the header collapses.
        float ratioElevate = (1 - headerIconRatio);
        ViewCompat.setElevation(tabStrip, elevationHigh * ratioElevate);
        ViewCompat.setElevation(header, (elevationHigh * ratioElevate));
    }

    @Override
    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPx) {
    }

    @Override
    public void onPageSelected(int position) {
        final int currentItem = pager.getCurrentItem();
        // instantiateItem returns the page's existing fragment, which is then moved to the shared
        // offset so it lines up with the header.
        ItemDeleteListener listener = (ItemDeleteListener)
                pagerAdapter.instantiateItem(pager, currentItem);
        if (listener != null) {
            listener.onItemDeleted(pagerAdapter.scrollY);
        }
        // Each page selection reports that tab's tracking name.
        callbacks.trackScreen(ExercisePagerAdapter.getTrackingName(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
