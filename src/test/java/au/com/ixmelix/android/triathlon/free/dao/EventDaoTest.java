/*
 * Saves an event through EventService with one result holding one leg, leaving the plan, the
 * activity and both types unset. It then reads each level back through EventDao on a database
 * handle it opens itself and asserts that the unset fields are null.
 */
package au.com.ixmelix.android.triathlon.free.dao;

import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultLeg;
import au.com.ixmelix.android.triathlon.free.service.EventService;

@RunWith(RobolectricTestRunner.class)
public class EventDaoTest {

    /** An event saved without plan or activity, with a result and a leg saved without a type, reads back with those unset. */
    @Test
    public void readsUnsetLinksAndTypesAsNull() {
        Event event = new Event();
        event.setName("Open water");
        EventResult result = new EventResult();
        result.addEventResultLeg(new EventResultLeg());
        event.addEventResult(result);
        // The returned id is the key for every lookup below.
        Integer id = new EventService(App.context()).saveOrUpdate(event);

        SQLiteDatabase db = new DatabaseManager(App.context()).getReadableDatabase();
        EventDao dao = new EventDao();
        Event read = dao.findEventById(id, db);
        assertNull(read.getTrainingProgramId());
        assertNull(read.getActivityId());
        // The list holds the single result saved; if it were empty, get(0) would throw here.
        EventResult readResult = dao.findEventResultByEventId(id, db).get(0);
        assertNull(readResult.getType());
        // The leg is found through the id the result got when it was stored.
        assertNull(dao.findEventResultLegsByEventResultId(readResult.getId(), db).get(0).getActivityType());
        // The test opened this handle and passed it to each DAO call, so it closes it here.
        db.close();
    }
}
