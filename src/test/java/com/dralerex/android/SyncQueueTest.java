package com.dralerex.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import co.touchlab.android.superbus.BusHelper;
import co.touchlab.android.superbus.SuperbusService;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.superbus.GetAllDataCommand;
import com.dralerex.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A catalogue download answered 503 (server maintenance) is left to a later run, which fills the exercise table. */
@RunWith(RobolectricTestRunner.class)
public class SyncQueueTest {
    @Rule
    public final AppHarness app = AppHarness.rule();

    private static long catalogueExercises(Context ctx) throws Exception {
        return DatabaseHelper.getInstance(ctx).getDao(Exercise.class).queryBuilder().where().eq("global", true).countOf();
    }

    @Test
    public void aCatalogueDownloadAnswered503IsDoneByALaterRun() throws Exception {
        Context ctx = app.context;
        JsonObject catalogue = JsonParser.parseString(StubServer.readDefaultCatalogue()).getAsJsonObject();
        int served = catalogue.getAsJsonArray("exercises").size();
        // The start's download filled the exercise table from the server's catalogue.
        AppHarness.settle();
        assertEquals(served, catalogueExercises(ctx));

        // The server gains an exercise but answers 503: the new download adds nothing yet.
        app.server.setMaintenance(true);
        JsonObject added = catalogue.getAsJsonArray("exercises").get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", 999);
        added.addProperty("name", "Incline Press");
        catalogue.getAsJsonArray("exercises").add(added);
        app.server.setCatalogue(catalogue.toString());
        BusHelper.submitCommandAsync(ctx, new GetAllDataCommand());
        AppHarness.settle();
        assertEquals(served, catalogueExercises(ctx));

        // Back from maintenance, the next run of the queue downloads it.
        app.server.setMaintenance(false);
        SuperbusService.notifyStart(ctx);
        AppHarness.settle();
        assertEquals(served + 1, catalogueExercises(ctx));
    }
}
