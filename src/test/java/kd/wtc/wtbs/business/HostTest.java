package kd.wtc.wtbs.business;

import org.junit.jupiter.api.BeforeEach;

import stubs.platform.Host;

/** Base of the tests: each starts on a fresh host, as user 1 of org 100 in account "acct". */
public abstract class HostTest {

    @BeforeEach
    void startHost() {
        Host.start(1L, 100L, "acct");
    }
}
