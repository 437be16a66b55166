/*
 * Checks that the privacy service reports, for each requested entity, the encrypted fields of its
 * header and entry tables. Each test builds an `hrpi_person` row and its metadata, gives the
 * tables and columns aliases, and registers encrypted columns per table with `PrivacyCenterUtils`.
 * Fields are reported by property path, so an entry property appears as `contacts.phone`.
 */
package kd.wtc.wtbs.business.privacy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.business.HostTest;

class WtcPrivacyServiceTest extends HostTest {

    @Test
    void reportsEncryptedHeaderAndEntryFieldsByPath() {
        // Creating the row first makes the `contacts` entry and its `phone` property exist before
        // the metadata is aliased below.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hrpi_person");
        row.set("name", "Li");
        row.set("idcard", "110");
        row.getDynamicObjectCollection("contacts").addNew().set("phone", "139");
        MainEntityType type = MetadataServiceHelper.getDataEntityType("hrpi_person");
        // The aliases are the table and column names that `setEncryptFields` keys on; without them
        // no property could be linked to an encrypted column.
        type.setAlias("t_hrpi_person");
        DynamicObjectType entry = type.entryType("contacts");
        entry.setAlias("t_hrpi_contact");
        entry.getProperty("phone").setAlias("fphone");
        type.getProperty("idcard").setAlias("fidcard");
        PrivacyCenterUtils.setEncryptFields("t_hrpi_person", Collections.singleton("fidcard"));
        PrivacyCenterUtils.setEncryptFields("t_hrpi_contact", Collections.singleton("fphone"));

        // The blank name is expected to be dropped rather than keyed, so the map holds two
        // entries: `hrpi_person` and `wtp_plain`.
        Map<String, Set<String>> fields = new WtcPrivacyService().queryEncryptFields(
                new LinkedHashSet<>(Arrays.asList("hrpi_person", "", "wtp_plain")));

        assertEquals(new HashSet<>(Arrays.asList("idcard", "contacts.phone")), fields.get("hrpi_person"));
        // An entity with no encrypted columns still gets a key, mapped to an empty set rather than
        // missing.
        assertEquals(Collections.emptySet(), fields.get("wtp_plain"));
        assertEquals(2, fields.size());
    }

    @Test
    void aColumnEncryptedOnlyInTheEntryTableIsNotReportedForTheHeader() {
        // The header column `mobile` and the entry column `phone` share the alias `fphone`, but
        // only the entry table encrypts it; the lookup must match by table as well as by column.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hrpi_person");
        row.set("mobile", "138");
        row.getDynamicObjectCollection("contacts").addNew().set("phone", "139");
        MainEntityType type = MetadataServiceHelper.getDataEntityType("hrpi_person");
        type.setAlias("t_hrpi_person");
        type.getProperty("mobile").setAlias("fphone");
        DynamicObjectType entry = type.entryType("contacts");
        entry.setAlias("t_hrpi_contact");
        entry.getProperty("phone").setAlias("fphone");
        PrivacyCenterUtils.setEncryptFields("t_hrpi_contact", Collections.singleton("fphone"));

        assertEquals(Collections.singleton("contacts.phone"),
                new WtcPrivacyService().queryEncryptFields(Collections.singleton("hrpi_person")).get("hrpi_person"));
    }
}
