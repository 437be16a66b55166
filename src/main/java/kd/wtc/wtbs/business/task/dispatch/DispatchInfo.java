/*
 * What a dispatch service may tell about a shard it sent. The MQ dispatch service tells nothing
 * (it returns null), and no caller reads it, so it has no members.
 */
package kd.wtc.wtbs.business.task.dispatch;

import java.io.Serializable;

public class DispatchInfo implements Serializable {

    private static final long serialVersionUID = -6204658154712950923L;
}
