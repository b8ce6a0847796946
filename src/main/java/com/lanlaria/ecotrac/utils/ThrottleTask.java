/*
 * Runs a Runnable at most once per delay window: the first run call schedules it delay
 * milliseconds later on the Timer's thread, and calls made before it fires are dropped.
 */
package com.lanlaria.ecotrac.utils;

import java.util.Timer;
import java.util.TimerTask;

public class ThrottleTask {
  private Runnable runnable; // 要执行的内容
  private volatile boolean needWait = false; // 是否需要等待
  private Timer timer; // 计时器
  private Long delay; // 防抖动时间

  public ThrottleTask(Runnable runnable, Long delay) {
    this.runnable = runnable;
    this.delay = delay;
    timer = new Timer();
  }

  public static ThrottleTask build(Runnable runnable,Long delay){
    return new ThrottleTask(runnable,delay);
  }

  public void run(){
    if(!needWait){
      needWait = true;
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          // Cleared before the runnable runs, so a call made while it is running opens a new
          // window.
          needWait = false;
          runnable.run();
        }
      },delay);
    }
  }


}
