// Stand-in for the platform: one row of a DataSet.
package kd.bos.algo;

public interface Row {

    Object get(String field);

    Long getLong(String field);

    /** The value of the index-th selected field. */
    Object get(int index);
}
