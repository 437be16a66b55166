// Stand-in for the platform: how a job runs; a realtime job runs at once when dispatched.
package kd.bos.schedule.api;

public enum JobType {

    REALTIME
}
