/*
 * Sends one body-weight ProfileStatsEntry, serialized with Gson, to "user/profile/body/weight". It
 * then stores the server id returned in the body on the entry and saves the entry locally.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;

import com.http.client.QueryParams;
import com.http.client.Response;
import com.google.gson.Gson;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;

import java.sql.SQLException;

import org.json.JSONException;

public class PostBodyWeightCommand extends AbstractBaseNetworkCommand {

  public static final String TAG = "PostBodyWeightCommand";

  /**
   * Set through the constructor or directly, since the field is public; fillParams rejects it
   * while it is null.
   */
  public ProfileStatsEntry entry;


  public PostBodyWeightCommand() { }

  public PostBodyWeightCommand(ProfileStatsEntry entry) {
        this.entry = entry;
        new StringBuilder("entry = ").append(entry);
  }

  @Override
  String getPath() {
    return "user/profile/body/weight";
  }

  @Override
  void fillParams(QueryParams params, Context context) throws PermanentException {
    // A missing entry ends the command with PermanentException before any request is sent.
    if (entry == null) {
      throw new PermanentException("Unable to serialize ProfileStatsEntry " + entry);
    }
    params.add("entry", new Gson().toJson(entry, ProfileStatsEntry.class));
  }

  @Override
  void processResponse(Response response, Context context) throws SQLException, JSONException {
    String s = response.getBody();
    try {
      // A body of "42" sets entry.serverId to 42 and saves the entry. A non-numeric or null body
      // raises NumberFormatException, which is rethrown as JSONException.
      Integer serverId = Integer.valueOf(s);
      if (serverId != null) {
        entry.serverId = serverId;
        ProfileStatsEntryQueries.save(context, entry);
        new StringBuilder("processResponse : saved entry ").append(entry);
      }
    } catch (NumberFormatException e) {
      throw new JSONException("Unable to parse response as number: " + s);
    }
  }

  @Override
  public String logSummary() {
    return TAG;
  }

  @Override
  public boolean same(Command c) {
    PostBodyWeightCommand other;
    try {
      // Any command that is not a PostBodyWeightCommand makes the cast fail, so the method returns
      // false; otherwise the two entries are compared with ProfileStatsEntry.equals.
      other = (PostBodyWeightCommand) c;
    } catch (ClassCastException e) {
      return false;
    }
    return other.entry.equals(this.entry);
  }

}
