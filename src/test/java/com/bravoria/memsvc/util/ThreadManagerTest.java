/*
 * Starts five tasks on a ThreadManager with two core threads; the first task blocks until its
 * doCleanup runs. The test then checks that stopAll calls doCleanup and that every thread named
 * "ManagedThread-…" ends within five seconds.
 */
package com.bravoria.memsvc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class ThreadManagerTest {
  /**
   * The latch needs five runs, so all four short tasks must still run while the first one holds a
   * thread.
   */
  private static final CountDownLatch ran = new CountDownLatch(5);
  private static final CountDownLatch cleanedUp = new CountDownLatch(1);
  private static final AtomicInteger cleanups = new AtomicInteger();

  static class Task implements XRunnable {
    private final boolean blocks;

    Task(boolean blocks) {
      this.blocks = blocks;
    }

    public void run() {
      ran.countDown();
      try {
        // a long task ends when stopAll cleans it up
        if (blocks) cleanedUp.await();
      } catch (InterruptedException ex) {
      }
    }

    public void doCleanup() {
      cleanups.incrementAndGet();
      // Only the blocking task opens the latch, and that is what lets its run return.
      if (blocks) cleanedUp.countDown();
    }
  }

  @Test
  public void runsMoreTasksThanCoreThreadsAndStopAllEndsEveryThread() throws Exception {
    ThreadManager manager = new ThreadManager(2);
    manager.start(new Task(true));
    for (int i = 0; i < 4; i++) {
      manager.start(new Task(false));
    }
    assertTrue(ran.await(5, TimeUnit.SECONDS));
    manager.stopAll();
    // A count of zero means stopAll cleaned up the blocking task before it returned.
    assertEquals(0, cleanedUp.getCount());
    assertTrue(cleanups.get() >= 1);
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().startsWith("ManagedThread-")) {
        thread.join(5000);
        assertFalse(thread.getName(), thread.isAlive());
      }
    }
  }
}
