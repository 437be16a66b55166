/*
 * Tests snapshot saving for shift records: each save writes one new snapshot per record, and
 * earlier snapshots of the same records are retired. Two saves of the same two records leave four
 * snapshots, of which two are active.
 */
package kd.wtc.wtbs.business.history.service;

import static kd.wtc.wtbs.business.StoreRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.HostTest;

class WTCSnapServiceTest extends HostTest {

    @Test
    void savesOneActiveSnapshotPerRecordAndRetiresTheOldOnes() {
        MainEntityType snapType = MetadataServiceHelper.getDataEntityType("wtbd_shiftsnap");
        // Registers the creator property on the snapshot type so the test can read the creator
        // back.
        snapType.registerProperty("creator");
        HRBaseServiceHelper snaps = new HRBaseServiceHelper("wtbd_shiftsnap");
        DynamicObjectCollection records = new DynamicObjectCollection();
        records.addAll(Arrays.asList(save("wtbd_shift", "number", "S1"), save("wtbd_shift", "number", "S2")));

        // Saving the same records twice gives two id maps from record id to snapshot id.
        Map<Long, Long> first = WTCSnapService.snapHisSave(snapType, snaps, records);
        Map<Long, Long> second = WTCSnapService.snapHisSave(snapType, snaps, records);

        long firstRecordId = records.get(0).getLong("id");
        DynamicObject active = snaps.loadSingle(second.get(firstRecordId));
        assertEquals("S1", active.getString("number"));
        // The newest snapshot copies the record's number and points back to it through bo.
        assertEquals(firstRecordId, active.getLong("bo"));
        assertEquals(1L, active.getLong("creator"));
        // The first snapshot of the record is retired with data status "2".
        assertEquals("2", snaps.loadSingle(first.get(firstRecordId)).getString("datastatus"));
        // Only the two newest snapshots, one per record, stay active with data status "1".
        assertEquals(2, snaps.loadDynamicObjectArray(new QFilter("datastatus", "=", "1")).length);
        assertEquals(4, snaps.loadDynamicObjectArray().length);
    }
}
