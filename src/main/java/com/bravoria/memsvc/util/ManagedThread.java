/*
 * A pool worker that starts itself when built and keeps calling the manager's threadWaiting, which
 * blocks for a queued task and runs it, until that call returns false.
 */
package com.bravoria.memsvc.util;

class ManagedThread extends Thread {
  private ThreadManager m_manager;
  private XRunnable xrun ;
  private boolean stopMarked = false;
  
  ManagedThread( ThreadManager manager ) {
    // The manager is stored before start() because run() reads it at once.
    m_manager = manager ;
    start();
  }
  
  ManagedThread( ThreadManager manager , String name ) {
    super( name );
    m_manager = manager ;
    start();
  }
  
  public XRunnable getXRunnable() {
    return xrun;
  }
  
  public boolean isStopMarked() {
    return stopMarked ;
  }
  
  public void markStop() {
    stopMarked = true ;
  }
  
  public void run() {
    try {
      do {} while (m_manager.threadWaiting(this));
    } catch( InterruptedException e ) {}
  }
  
  void startRunnable( XRunnable r ) {
    // Task exceptions are printed, not rethrown, so the worker survives them.
    try {
      xrun = r;
      xrun.run();
    } catch( Exception e ) {
      System.err.println( "Error running " + r );
      e.printStackTrace( System.err );
    }
  }
}
