/*
 * Declares generic callback shapes as nested interfaces. The IAction variants take zero to four
 * arguments and return nothing, and the IFunc variants take zero to four arguments and return a
 * value of type R. Each has a single invoke method, so any of them can be written as a lambda.
 */
package com.prinodor.freemusic.mp3downloader.interfaces;

public class FP {
  
  public interface IAction {
    void invoke();
  }
  
  public interface IAction1<T1> {
    void invoke(T1 t1);
  }
  
  public interface IAction2<T1, T2> {
    void invoke(T1 t1, T2 t2);
  }
  
  public interface IAction3<T1, T2, T3> {
    void invoke(T1 t1, T2 t2, T3 t3);
  }
  
  public interface IAction4<T1, T2, T3, T4> {
    void invoke(T1 t1, T2 t2, T3 t3, T4 t4);
  }
  
  public interface IFunc<R> {
    R invoke();
  }
  
  public interface IFunc1<T1, R> {
    R invoke(T1 t1);
  }
  
  public interface IFunc2<T1, T2, R> {
    R invoke(T1 t1, T2 t2);
  }
  
  public interface IFunc3<T1, T2, T3, R> {
    R invoke(T1 t1, T2 t2, T3 t3);
  }
  
  public interface IFunc4<T1, T2, T3, T4, R> {
    R invoke(T1 t1, T2 t2, T3 t3, T4 t4);
  }
}
