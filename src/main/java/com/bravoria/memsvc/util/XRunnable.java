package com.bravoria.memsvc.util;

/**
 * Extension for Runnable interface allows to invoke
 * user-defined cleanup method.
 */
public interface XRunnable extends Runnable {
  /**
   * Called by ThreadManager.stopAll from another thread while run() may still be executing.
   */
  void doCleanup();
}
