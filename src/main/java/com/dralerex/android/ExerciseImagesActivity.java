/*
 * Shows the images of one exercise in a full-screen pager that uses a scaling page transformer.
 * The exercise id and start position come from the extras that createIntent sets. Those extras are
 * also passed to a loader, which loads the exercise's media list. When the list arrives, it is put
 * into a pager adapter and the pager jumps to the requested position.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.ui.widget.CustomViewPager;

import java.util.List;

public class ExerciseImagesActivity extends ActionBarBaseActivity implements LoaderManager.LoaderCallbacks<List<ExerciseMedia>>
{
    private CustomViewPager viewPager;

    @Override
    protected final String getScreenName()
    {
        return "Images";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The pager is created in code rather than inflated, so it gets an explicit view id, which
        // the fragment-based adapter and state restoring depend on.
        viewPager = new CustomViewPager(this);
        viewPager.setId(R.id.pager);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        setContentView(viewPager);
        // The intent extras become the loader arguments, which is why onCreateLoader can read
        // extra_localId from them.
        getSupportLoaderManager().initLoader(0, getIntent().getExtras(), this);
        if (savedInstanceState == null)
        {
            trackScreen("Images");
        }
    }

    public static Intent createIntent(Context context, int exerciseId, int pos)
    {
        return new Intent(context, ExerciseImagesActivity.class)
                .putExtra("extra_localId", exerciseId)
                .putExtra("extra_position", pos);
    }

    @Override
    public Loader<List<ExerciseMedia>> onCreateLoader(int id, Bundle extras)
    {
        return new ExerciseMediaLoader(this, extras.getInt("extra_localId"));
    }

    @Override
    public void onLoadFinished(Loader<List<ExerciseMedia>> loader, List<ExerciseMedia> images)
    {
        new StringBuilder("onLoadFinished images = ").append(images);
        // An empty list is treated as a fatal error, not shown as an empty pager.
        if (images.isEmpty())
        {
            throw new RuntimeException(
                    "There was an error retrieving the exercise images from the " +
                            "database. It may be corrupt.");
        }
        ExerciseMediaPagerAdapter adapter = new ExerciseMediaPagerAdapter(getSupportFragmentManager(), images);
        viewPager.setAdapter(adapter);
        // setCurrentItem runs after setAdapter so the position refers to the loaded pages; a
        // missing extra opens the first image.
        int pos = getIntent().getIntExtra("extra_position", 0);
        viewPager.setCurrentItem(pos);
    }

    @Override
    public void onLoaderReset(Loader<List<ExerciseMedia>> loader)
    {
    }
}
