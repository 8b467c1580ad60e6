/*
 * Hosts the fragment for adding or editing a body-weight entry, which may carry a progress photo.
 * An entry date in the launching intent means an existing entry is being edited, and no date means
 * a new entry. The fragment calls back here to take a photo with the camera (request 0) or pick
 * one from the gallery (request 1). The date and the camera file uri are kept in fields, and in
 * the saved state, across that trip. onActivityResult then copies the chosen image in the
 * background and hands its path to the fragment. Saving or deleting runs a DataProcessor runnable,
 * logs an analytics event and finishes the activity.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.ProfileImages;
import com.dralerex.android.data.process.CreateUpdateProfileStatEntry;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteProfileStatEntryRunnable;
import com.dralerex.android.data.process.UpdateProfileStatEntry;
import com.dralerex.android.ui.fragments.ProfileEntryFragment;
import com.dralerex.android.ui.fragments.ProgressProfileEntryCallbacks;

import java.io.File;

public class ProgressProfileEntryActivity extends ToolbarActivity implements
		ProgressProfileEntryCallbacks
{

	/**
	 * Date of the entry a photo is being chosen for. It is set before either photo request starts
	 * and read when the result arrives.
	 */
	private Integer	pendingDate;
	/**
	 * Output file for the camera. The camera request reads its image from this uri rather than
	 * from the result data.
	 */
	private Uri		photoUri;

	public static Intent createIntent(Context context, Integer date)
	{
		final Intent intent = new Intent(context, ProgressProfileEntryActivity.class);

		// No extra is written for a null date, so getEntryDate returns null and the screen opens
		// as a new entry.
		if (date != null)
		{
			intent.putExtra("extra_date", date);
		}
		return intent;
	}

	@Override
	protected final String getScreenName()
	{
		return "Track Body";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restored first, because the activity may have been recreated while the camera or picker
		// was open.
		if (savedInstanceState != null)
		{
			pendingDate = (Integer) savedInstanceState.getSerializable("pending_date");
			photoUri = savedInstanceState.getParcelable("photo_uri");
		}
		final Integer date = getEntryDate();
		setTitle(date == null ? R.string.new_profile_entry
				: R.string.edit_profile_entry);

		// After recreation the fragment manager restores the fragment itself, so it is only added
		// on a fresh start.
		if (savedInstanceState == null)
		{
			final ProfileEntryFragment fragment = ProfileEntryFragment.newInstance(date);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, fragment, "ProgressProfileEntryFragment").commit();

			trackScreen("Track Body");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("pending_date", pendingDate);
		outState.putParcelable("photo_uri", photoUri);
	}

	@Override
	public final void navigateBack()
	{
		final ProfileEntryFragment fragment = (ProfileEntryFragment) getSupportFragmentManager()
				.findFragmentByTag("ProgressProfileEntryFragment");

		if (fragment != null)
		{
			// The checks run in order and only the first failing one shows an error. Nothing is
			// saved until both pass.
			if (fragment.weight <= 0)
			{
				fragment.weightView.setError(fragment.getString(R.string.please_enter_a_weight));
			}
			else if (fragment.date > DateHelper.today())
			{
				fragment.dateView.setError(fragment.getString(R.string.cannot_set_future_values));
			}
			else
			{
				float weightInPounds = fragment.weight;

				// Weight is always passed on in pounds. In metric mode the typed value is in
				// kilograms, so 70 / 0.453592 ≈ 154.32, which rounds to 154.
				if (AppPreferences.getInstance(fragment.getActivity()).isMetric())
				{
					weightInPounds = fragment.weight / 0.453592F;
				}
				fragment.callbacks.onEntrySaved(fragment.date, Math.round(weightInPounds),
						fragment.photoUri);
			}
		}
	}

	@Override
	protected final void setupActionBar(boolean usesDrawer)
	{
		super.setupActionBar(true);
	}

	@Override
	public final void onPrimaryAction(Integer date)
	{
		// start image capture
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		pendingDate = date;

		// The file name comes from the entry date, and the file sits inside the shared public
		// pictures directory.
		photoUri = Uri.fromFile(new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				ProfileImages.createProfilePictureName(date)));

		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 0);
	}

	@Override
	public final void onEntryViewRequested(Integer date)
	{
		pendingDate = date;

		final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 1);
	}

	@Override
	public final void onEntrySaved(Integer date, int pounds, String photo)
	{
		Integer entryDate = getEntryDate();
		final boolean toUpdate = (entryDate != null);
		Runnable process;

		// Editing passes both the date the screen opened with and the date chosen now. Creating
		// passes only the chosen date.
		if (toUpdate)
		{
			process = new UpdateProfileStatEntry(this, entryDate, date, pounds, photo);
		}
		else
		{
			process = new CreateUpdateProfileStatEntry(getApplicationContext(), date, pounds, photo);
		}

		DataProcessor.runProcess(process);
		trackEvent(new AnalyticsEvent("Content", toUpdate ? "Edit"
				: "Create", "Body Weight", TextUtils.isEmpty(photo) ? "Without Photo"
				: "With Photo"));
		finish();
	}

	@Override
	public final void onDeleteEntry(Integer date, String photo)
	{
		DataProcessor.runProcess(new DeleteProfileStatEntryRunnable(getApplicationContext(), date));
		// The photo is removed from disk only when a path was given. The entry itself is deleted
		// by the runnable.
		if (photo != null) new File(photo).delete();

		trackEvent(new AnalyticsEvent("Content", "Delete",
				"Body Weight", TextUtils.isEmpty(photo) ? "Without Photo"
						: "With Photo"));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed requests are ignored, and the current photo stays unchanged.
		if (resultCode == RESULT_OK)
		{
			Uri uri = null;

			// Request 0 is the camera, whose image is at photoUri. Request 1 is the gallery
			// picker, whose image uri comes in the result.
			switch (requestCode)
			{
			case 0:
				uri = photoUri;
				break;

			case 1:
				uri = data.getData();
				break;
			}

			if (uri != null)
			{
				final Uri pickedUri = uri;
				// Copied into finals so the background task reads the values as they were when the
				// result arrived.
				final int date = pendingDate;

				new AsyncTask()
				{

					@Override
					protected final Object doInBackground(Object[] params)
					{
						// Runs off the main thread, and the path returned by the copy is passed to
						// onPostExecute.
						return ProfileImages.copyPictureFromUri(ProgressProfileEntryActivity.this, pickedUri, date);
					}

					@Override
					protected final void onPostExecute(Object outPath)
					{
						final String photoPath = (String) outPath;
						final ProfileEntryFragment fragment = (ProfileEntryFragment) getSupportFragmentManager()
								.findFragmentByTag("ProgressProfileEntryFragment");

						// The fragment is looked up again after the copy, and the path is dropped
						// if the fragment is no longer attached.
						if (fragment != null)
						{
							fragment.loadPhoto(photoPath);
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * Reads the date as a boxed Integer, so an absent extra comes back as null rather than as a
	 * default number.
	 */
	private Integer getEntryDate()
	{
		return (Integer) getIntent().getSerializableExtra("extra_date");
	}
}
