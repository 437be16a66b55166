// Stand-in for the platform: this node of the cluster. The stand-in host is one node, named once
// per JVM.
package kd.bos.instance;

import java.lang.management.ManagementFactory;

public final class Instance {

    private static final String INSTANCE_ID = "node-" + ManagementFactory.getRuntimeMXBean().getName();

    private Instance() {
    }

    public static String getInstanceId() {
        return INSTANCE_ID;
    }
}
