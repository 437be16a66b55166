/*
 * The field names of one kind of apply bill that the archive-control checks read: the bill
 * entity, its archive-control business type, the change and parent links, the cancel flag and
 * the entry's dates, day-part methods and owning date.
 */
package kd.wtc.wtbs.common.archctrl;

public interface IBillEntityProp {

    /** The bill entity number. */
    String getEntityNumber();

    /** The business type the archive-control service is asked with ("acvabill", "acbubill"). */
    String getArchCtrlBizType();

    /** The bill's flag that it is a change bill. */
    String getChangeProp();

    /** The bill's link to the bill it changes. */
    String getParentProp();

    /** The entry's link to the entry of the changed bill. */
    String getEntryParentIdProp();

    /** The bill's flag that the leave or trip did not take place. */
    String getIsNotProp();

    String getStartDateProp();

    String getEndDateProp();

    String getStartMethodProp();

    String getEndMethodProp();

    String getOwnDateProp();
}
