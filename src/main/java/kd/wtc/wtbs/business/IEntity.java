/*
 * The identity every business entity carries: a numeric id and a number.
 */
package kd.wtc.wtbs.business;

public interface IEntity {

    long getId();

    String getNumber();
}
