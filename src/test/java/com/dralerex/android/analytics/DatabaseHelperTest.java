/*
 * Checks that the DatabaseHelper singleton for the test application gives a working Workout DAO: a
 * workout created through it can be found by name and read back by its generated id.
 */
package com.dralerex.android.analytics;

import static org.junit.Assert.assertEquals;

import com.dralerex.android.data.Workout;
import com.j256.ormlite.dao.Dao;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void createsTablesAndRoundTripsAnEntity() throws Exception {
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        Dao<Workout, Integer> dao = helper.getDao(Workout.class);
        Workout workout = new Workout("Leg day");
        dao.create(workout);

        // Expects exactly one match, so the test passes only if no other workout named Leg day is
        // stored.
        List<Workout> found = dao.queryForEq("name", "Leg day");
        assertEquals(1, found.size());
        assertEquals("Leg day", dao.queryForId(found.get(0).localId).name);
    }
}
