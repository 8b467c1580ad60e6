package com.dralerex.android.superbus;

import android.content.Context;
import android.text.TextUtils;

import co.touchlab.android.superbus.a.BusHttpClient;
import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.c.b.SqliteCommand;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Uploads one ProfileStatsEntry, keyed by date, with its own client instead of
 * AbstractBaseNetworkCommand. Fields go in headers; the body holds the photo bytes as image/jpeg,
 * or is empty.
 */
public class AddEditStatCommand extends SqliteCommand {

	private static final String TAG = "AddEditStatCommand";
	
	private Integer date = null;
	private boolean newPhoto = false;

	public AddEditStatCommand() {}

	public AddEditStatCommand(Integer date, boolean newPhoto) {
		super();
		this.date = date;
		this.newPhoto = newPhoto;
	}

	@Override
	public String logSummary() {
		return "AddEditStatCommand [date= " + date + "]";
	}

	@Override
	public boolean same(Command b_2Command) {
		if (b_2Command instanceof AddEditStatCommand) {
			AddEditStatCommand that = (AddEditStatCommand) b_2Command;
			return this.date.equals(that.date);
		}
		return false;
	}

	@Override
	public void callCommand(Context appContext) throws PermanentException, TransientException {
		try {
			ProfileStatsEntry profileStatsEntry = ProfileStatsEntryQueries.findById(appContext, date);

			BusHttpClient httpClient = new BusHttpClient(AppPreferences.getInstance(appContext).getServerUrl());
			// 20000 ms connection timeout for this client.
			httpClient.setConnectionTimeout(20000);

			byte[] bytes = new byte[0];
			String path;
			// Send the photo bytes only when there is a new photo
			if (!newPhoto) {
				httpClient.addHeader("hasNewPhoto", "false");
				// An unchanged photo is passed on only when its path already starts with the
				// server media prefix; a local file path is not sent.
				if (profileStatsEntry.photoPath != null && profileStatsEntry.photoPath.startsWith(AppPreferences.getInstance(appContext).getServerUrl() + "user/media/")) {
					path = profileStatsEntry.photoPath;
					httpClient.addHeader("photoPath", path);



				}

			} else {
				File imageFile = new File(profileStatsEntry.photoPath);
				// A missing file or a directory leaves the body empty and adds no hasNewPhoto
				// header.
				if (imageFile.exists() && !imageFile.isDirectory()) {
					InputStream inputStream = null;
					try {
						inputStream = new FileInputStream(imageFile.getAbsolutePath());
						bytes = getBytesFromFile(inputStream, imageFile.length());

						httpClient.addHeader("hasNewPhoto", "true");

					} catch (FileNotFoundException e) {
						throw new RuntimeException(e);
					} catch (IOException e) {
						throw new RuntimeException(e);
					} catch (IllegalArgumentException e) {
						//file too big
						BroadcastSender.sendLocalBroadcast(appContext, "ERROR_FILE_TOO_LARGE");
						// getBytesFromFile throws IllegalArgumentException only for lengths over
						// Integer.MAX_VALUE; the body then stays empty.
						httpClient.addHeader("hasNewPhoto", "false");

					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								// Ignore
							}
						}
					}
				}
			}

			String uuid = AppPreferences.getInstance(appContext).getHeavyId();

			httpClient.addHeader("uuid", uuid);

			httpClient.addHeader("date", Integer.toString(profileStatsEntry.date));
			httpClient.addHeader("updateTime", Long.toString(profileStatsEntry.updateTime));
			if (profileStatsEntry.weight != null) {
				httpClient.addHeader("weight", profileStatsEntry.weight.toString());
			}

			com.http.client.Response response = httpClient.post("user/profile/body/weight", "image/jpeg", bytes);

			// In case the response did fail (like a 404), we'll throw the error that httpclient is holding onto
			httpClient.checkAndThrowError();

			if (response != null) {
				String resp = response.getBody();

				// An empty reply leaves the local entry unsaved.
				if (TextUtils.isEmpty(resp)) {
					// Nothing to parse
				} else {
					try {
						JSONObject jsonObject = (JSONObject) new JSONTokener(resp).nextValue();

						profileStatsEntry.serverId = jsonObject.getInt("id");
						// For a new photo the server's photoPath replaces the local file path, so
						// later uploads without a new photo can pass it back.
						if (newPhoto) {
							profileStatsEntry.photoPath = jsonObject.getString("photoPath");
						}
						ProfileStatsEntryQueries.save(appContext, profileStatsEntry);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}                }


			} else {
				throw new TransientException("No service/server not running");
			}


		} catch (SQLException e) {
			// SQLException from the lookup or save becomes PermanentException; JSON and file errors become
			// RuntimeException instead.
			throw new PermanentException(e);
		}
	}

	@Override
	public void onSuccess(Context appContext) {
		super.onSuccess(appContext);
	}

	/**
	 * Reads exactly length bytes from is and does not close it. A length of 3,000,000,000 exceeds
	 * Integer.MAX_VALUE (2,147,483,647) and throws IllegalArgumentException.
	 */
	public static byte[] getBytesFromFile(InputStream is, long length) throws IOException {
		// You cannot create an array using a long type.
		// It needs to be an int type.
		// Before converting to an int type, check
		// to ensure that file is not larger than Integer.MAX_VALUE.
		if (length > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("File is too large");
		}

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked, so loop until the array is full or read returns
		// -1 at end of stream.
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file");
		}

		return bytes;
	}
}
