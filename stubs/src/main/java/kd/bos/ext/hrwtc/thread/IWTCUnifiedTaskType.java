// Stand-in for the platform: a kind of task run on the attendance apps' unified thread pool (a pool per kind).
package kd.bos.ext.hrwtc.thread;

public interface IWTCUnifiedTaskType {

    /** The name of the kind, which names its pool. */
    String getName();

    /** How many tasks of the kind run at once. */
    int getPoolSize();
}
