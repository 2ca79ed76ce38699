package com.bravoria.memsvc.util;

import java.util.Vector;

/**
 * Keeps a fixed core of worker threads and adds extra threads on demand, up to max, which exit
 * when the queue empties.
 */
public class ThreadManager {
  private Vector m_runnableVector;
  private Vector threads;
  private int num;
  private int max;
  
  public ThreadManager( int NoOfThreads ) {
    this( NoOfThreads, 50);
  }
  
  public ThreadManager( int NoOfThreads, int max ) {
    // Initialize the threads
    num = NoOfThreads;
    this.max = max;
    m_runnableVector = new Vector( 1 , 10 );
    
    threads = new Vector( NoOfThreads );
    for( int j = 0 ; j < NoOfThreads ; j++ ) {
      // Core threads get ids 0 to NoOfThreads-1; the id is parsed back out of the thread name.
      Thread thread = new ManagedThread( this, "ManagedThread-" + j );
      threads.addElement(thread);
    }
  }
  
  boolean contains(int id) {
    // Ids below num belong to the core threads, so they are always taken.
    if(id < num) return true ;
    
    for(int i=num ; i < threads.size() ; i++) {
      if( getManagedThreadId((Thread)threads.elementAt(i)) == id ) {
        return true ;
      }
    }
    return false ;
  }
  
  int getAvailableId() {
    // Starts at the current thread count and skips ids still held by extra threads; for example,
    // with num 2 and extra thread 3 alive, size 3 yields id 4.
    int id = threads.size();
    while ( contains(id) )
      id++;
    return id;
  }
  
  int getManagedThreadId(Thread thread) {
    int id = -1 ;
    try {
      String name = thread.getName();
      // strip the "ManagedThread-" prefix
      name = name.substring(14);
      id = Integer.parseInt(name);
    } catch(Exception e) {
      e.printStackTrace();
    }
    return id ;
  }
  
  public synchronized void start( XRunnable r ) {
    // Alert the sleeping threads.
    m_runnableVector.addElement( r );
    int n = threads.size() ;
    // An extra thread is added only when queued tasks outnumber threads and the total is still
    // below max.
    if( n < m_runnableVector.size()  && n < max) {
      try {
        ManagedThread thread = new ManagedThread( this, 
                                                  "ManagedThread-" + 
                                                   getAvailableId() ) ;

        threads.addElement(thread);
      } catch(Exception e) {
        e.printStackTrace() ;
      }
    }
    // Wakes every waiting worker; those that find nothing to do wait again, and extra threads
    // retire.
    notifyAll();
  }
  
  public synchronized void stopAll() {
    /// Clean up and stop the threads.
    m_runnableVector.removeAllElements();
    for (int j=0; j<threads.size(); j++) {
      try {
        ManagedThread thread = (ManagedThread)threads.elementAt(j) ;
        if ( thread != null && thread.isAlive() ) {
          XRunnable xrun = thread.getXRunnable();
          if (xrun != null) {
            xrun.doCleanup();
          }
          thread.markStop();
        }
      } catch (Exception ex) {
        ex.printStackTrace() ;
      }
    }
    notifyAll();
  }
  
  boolean threadWaiting(ManagedThread mt) throws InterruptedException {
    XRunnable r ;
    synchronized( this ) {
      while( m_runnableVector.size() == 0 ) {
        Thread thread = Thread.currentThread() ;
        int n = getManagedThreadId(thread);
        // Threads whose id is at or above num are the extra threads; they remove themselves and
        // exit once the queue is empty.
        if( n > num-1 ) {
          threads.removeElement(thread);
          return false;
        }
        // An idle thread that stopAll marked ends when stopAll wakes it.
        if (mt.isStopMarked()) return false;
        this.wait();
      }
      // A stopped thread also ends when woken with a task queued, without taking it.
      if (mt.isStopMarked()) return false;
      
      // Get the next runnable object.
      r = (XRunnable)m_runnableVector.elementAt(0);
      m_runnableVector.removeElementAt(0);
    }
    
    // Start the runnable's run method outside the synchronized block so
    // other threads can use the manager meanwhile.
    if( r != null )mt.startRunnable( r );
    
    // We had something to do this time, so return true.
    return true;
  }
  
}
