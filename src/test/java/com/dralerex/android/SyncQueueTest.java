package com.dralerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.CommandQueue;
import co.touchlab.android.superbus.SuperbusService;
import co.touchlab.android.superbus.a_2;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.superbus.GetAllDataCommand;
import com.dralerex.android.superbus.PostBodyWeightCommand;
import com.dralerex.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 3: the command queue and the stub server, through the real commands. */
@RunWith(RobolectricTestRunner.class)
public class SyncQueueTest {
    @Rule
    public final AppHarness app = AppHarness.rule();

    private static long catalogueExercises(Context ctx) throws Exception {
        return DatabaseHelper.getInstance(ctx).getDao(Exercise.class).queryBuilder().where().eq("global", true).countOf();
    }

    private static ProfileStatsEntry entry(int weight) {
        ProfileStatsEntry e = new ProfileStatsEntry();
        e.date = 20240101;
        e.weight = weight;
        return e;
    }

    @Test
    public void catalogueComesThroughTheQueueA503IsRetriedAndAWaitingDuplicateIsDropped() throws Exception {
        Context ctx = app.context;
        JsonObject catalogue = JsonParser.parseString(StubServer.readDefaultCatalogue()).getAsJsonObject();
        int served = catalogue.getAsJsonArray("exercises").size();
        // The start's GetAllDataCommand filled the exercise table from the server's catalogue.
        AppHarness.settle();
        assertEquals(served, catalogueExercises(ctx));

        // In maintenance a new download stays queued; equal uploads are not queued twice.
        app.server.setMaintenance(true);
        JsonObject added = catalogue.getAsJsonArray("exercises").get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", 999);
        added.addProperty("name", "Incline Press");
        catalogue.getAsJsonArray("exercises").add(added);
        app.server.setCatalogue(catalogue.toString());
        a_2.a(ctx, new GetAllDataCommand());
        AppHarness.settle();
        a_2.a(ctx, new PostBodyWeightCommand(entry(180)));
        AppHarness.settle();
        a_2.a(ctx, new PostBodyWeightCommand(entry(180)));
        a_2.a(ctx, new PostBodyWeightCommand(entry(182)));
        AppHarness.settle();
        List<Command> waiting = CommandQueue.waiting(ctx);
        assertEquals(waiting.toString(), 3, waiting.size());
        assertTrue(waiting.get(0) instanceof GetAllDataCommand);
        assertEquals(served, catalogueExercises(ctx));

        // Back from maintenance, the next run succeeds.
        app.server.setMaintenance(false);
        SuperbusService.a(ctx);
        AppHarness.settle();
        assertEquals(served + 1, catalogueExercises(ctx));
        assertTrue(CommandQueue.waiting(ctx).isEmpty());
    }
}
