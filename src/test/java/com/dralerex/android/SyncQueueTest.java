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
import java.util.Locale;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Catalogue downloads through the queue: a 503 (server maintenance), a same-length edit and a failed write. */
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

    @Test
    public void aChangedCatalogueIsStoredEvenAtTheSameLengthOrAfterAFailedWrite() throws Exception {
        Context ctx = app.context;
        AppHarness.settle();
        JsonObject catalogue = JsonParser.parseString(StubServer.readDefaultCatalogue()).getAsJsonObject();
        JsonObject first = catalogue.getAsJsonArray("exercises").get(0).getAsJsonObject();
        String name = first.get("name").getAsString();

        // An edit that keeps the body's length is still downloaded.
        first.addProperty("name", name.toUpperCase(Locale.US));
        app.server.setCatalogue(catalogue.toString());
        BusHelper.submitCommandAsync(ctx, new GetAllDataCommand());
        AppHarness.settle();
        assertEquals(1, exercisesNamed(ctx, name.toUpperCase(Locale.US)));

        // A download whose database write fails is stored by the next run of the same body.
        first.addProperty("name", name + " 2");
        app.server.setCatalogue(catalogue.toString());
        DatabaseHelper.getInstance(ctx).getWritableDatabase().execSQL(
                "CREATE TRIGGER fail_update BEFORE UPDATE ON exercise BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        BusHelper.submitCommandAsync(ctx, new GetAllDataCommand());
        AppHarness.settle();
        assertEquals(0, exercisesNamed(ctx, name + " 2"));
        DatabaseHelper.getInstance(ctx).getWritableDatabase().execSQL("DROP TRIGGER fail_update");
        BusHelper.submitCommandAsync(ctx, new GetAllDataCommand());
        AppHarness.settle();
        assertEquals(1, exercisesNamed(ctx, name + " 2"));
    }

    private static long exercisesNamed(Context ctx, String name) throws Exception {
        return DatabaseHelper.getInstance(ctx).getDao(Exercise.class).queryBuilder().where().eq("name", name).countOf();
    }
}
