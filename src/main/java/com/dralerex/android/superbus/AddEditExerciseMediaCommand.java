/*
 * Sends one exercise media record to "exercises/media" as a POST, since isPost keeps the base
 * default of true. fillParams loads the record and its parent exercise from the local database and
 * sends their fields. processResponse loads the record again and, if it has no server id yet,
 * stores the response body as that id. Both hooks look up exerciseMediaId, so it must be set
 * through the one-argument constructor before the command runs.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.data.query.ExerciseMediaQueries;
import com.dralerex.android.data.query.ExerciseQueries;

import java.sql.SQLException;

public class AddEditExerciseMediaCommand extends AbstractBaseNetworkCommand {

	private static final String TAG = "AddEditExerciseMediaCommand";
	
	/**
	 * The local key that both database lookups use; the no-argument constructor leaves it null.
	 */
	private Integer exerciseMediaId;
	
	public AddEditExerciseMediaCommand() {}

	public AddEditExerciseMediaCommand(Integer exerciseMediaId) {
		this.exerciseMediaId = exerciseMediaId;
	}

	@Override
	public void callCommand(Context appContext) throws PermanentException, TransientException {
		// Only delegates: the base class builds the request and calls fillParams and
		// processResponse.
		super.callCommand(appContext);

	}

	@Override
	public void onSuccess(Context appContext) {
		super.onSuccess(appContext);

	}

	@Override
	String getPath() {
		return "exercises/media";
	}

	@Override
	void fillParams(QueryParams params, Context appContext) throws PermanentException, SQLException {

		ExerciseMedia exerciseMedia = ExerciseMediaQueries.findExerciseMediaForId(appContext, exerciseMediaId);
		Exercise exercise = ExerciseQueries.findExerciseForLocalId(appContext, exerciseMedia.exercise.localId);
		// The parent exercise has to be on the server first; otherwise PermanentException is thrown before any
		// request is made.
		if (exercise.serverId == null) {
			throw new PermanentException("Exercise does not exist on server: exercise=" + exercise.serverId);
		}
		// A record not yet on the server is sent as -1; for example, a new row with serverId null
		// sends "-1", and an existing row with id 42 sends "42".
		Integer serverId = exerciseMedia.serverId != null ? exerciseMedia.serverId : -1;
		
		// The exercise is sent by its server id, not its local id, so the server links the media
		// to a record it knows.
		params.add("description", exerciseMedia.description)
			.add("exercise", exercise.serverId.toString())
			.add("serverId", serverId.toString())
			.add("updateTime", exerciseMedia.updateTime.toString())
			.add("displayOrder", exerciseMedia.displayOrder.toString());
	}

	@Override
	void processResponse(com.http.client.Response response, Context appContext) throws SQLException {
		ExerciseMedia em = ExerciseMediaQueries.findExerciseMediaForId(appContext, exerciseMediaId);

		// Only a record without a server id takes one from the response; an edit of a known record
		// leaves the local row unchanged.
		if (em.serverId == null) {
			em.serverId = Integer.valueOf(response.getBody());
			// A display order of zero or below is replaced with the current maximum from
			// getMaxDisplayOrder before the save.
			if (em.displayOrder <= 0) {
				em.displayOrder = ExerciseMediaQueries.getMaxDisplayOrder(appContext);
			}
			ExerciseMediaQueries.save(appContext, em);
		}
	}

	@Override
	public String logSummary() {
		return "AddEditExerciseMediaCommand[exerciseMediaId=" + exerciseMediaId + "]";
	}

	@Override
	public boolean same(Command b_2Command) {
		if (b_2Command instanceof AddEditExerciseMediaCommand) {
			AddEditExerciseMediaCommand that = (AddEditExerciseMediaCommand) b_2Command;
			// Two commands count as the same when they target the same local media id.
			return this.exerciseMediaId.equals(that.exerciseMediaId);
		}
		return false;
	}
}
