/*
 * Checks that the bootstrap Test.main starts the taskbarshow process without blocking. It deletes
 * any old log, calls main, then polls the log for the start line.
 */
package com.telbevio.tdc.bootstrap.processwrapper;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ProcessWrapperTest {

    /** The build puts stubs/ first on the PATH, so main starts the stand-in, which logs its start. */
    @Test
    public void mainStartsTaskbarshowOnItsOwnThread() throws Exception {
        File log = new File("taskbarshow.log");
        // Deleting first means a start line left from an earlier run cannot make the test pass.
        log.delete();

        com.telbevio.tdc.bootstrap.processwrapper.Test.main(new String[0]);

        // Polls every 50 ms for up to 10 seconds, because main may return before the log line is
        // written.
        long deadline = System.currentTimeMillis() + 10000;
        while (!started(log) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue("taskbarshow.log has no start line", started(log));
    }

    private static boolean started(File log) throws Exception {
        return log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("taskbarshow.exe started");
    }
}
