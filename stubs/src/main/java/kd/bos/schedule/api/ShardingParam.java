// Stand-in for the platform: the part of a sharded scheduled job one task instance runs. The
// stand-in scheduler runs no sharded jobs, so it carries nothing.
package kd.bos.schedule.api;

import java.io.Serializable;

public class ShardingParam implements Serializable {

    private static final long serialVersionUID = 1L;
}
