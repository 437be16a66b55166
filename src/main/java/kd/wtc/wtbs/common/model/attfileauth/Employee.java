/*
 * The employee an attendance file belongs to (business id and name).
 */
package kd.wtc.wtbs.common.model.attfileauth;

public class Employee extends AttFileAuthBase {

    private static final long serialVersionUID = 1L;
}
