/*
 * What metadata generation does with a requested field: add it, update the existing one, or
 * delete it.
 */
package kd.wtc.wtbs.common.meta.enums;

public enum NodeHandleTypeEnum {
    ADD, UPDATE, DELETE
}
