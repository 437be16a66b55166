/*
 * Contract for a series of dated versions that validates itself through check.
 */
package kd.wtc.wtbs.business.timeline;

public interface TimeLine {

    void check();

}
