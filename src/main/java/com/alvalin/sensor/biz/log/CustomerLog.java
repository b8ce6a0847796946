/*
 * Queues timestamped debug messages and writes them from one background thread to
 * alvalin/mylog/log.txt under the external storage directory. The static append stamps a message
 * with the current time and hands it to the instance from get(), which creates and starts a new
 * thread if none exists or the last one has finished. The thread's loop sleeps a second while the
 * queue is empty; otherwise it takes one entry and appends it to the file as the formatted time, a
 * space, the message and a newline.
 */
package com.alvalin.sensor.biz.log;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 定制化logger，用来输出debug的时候需要的log。
 * CustomerLog会利用一个线程来实现log写入文件。
 */

public class CustomerLog extends Thread {
    private boolean running=true;
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.ENGLISH);
    private BlockingQueue<LogBean> queue;
    private static CustomerLog customerLog;
    private final String file= Environment.getExternalStorageDirectory().getAbsolutePath()+"/alvalin/mylog/log.txt";

    private CustomerLog(){
        // Capacity 1024; append() drops an entry while that many are waiting.
        queue=new ArrayBlockingQueue<>(1024);
    }

    private static CustomerLog get(){
        // Checked again inside the lock so that racing callers start only one thread; a thread
        // that has ended is replaced rather than reused.
        if(null==customerLog||!customerLog.isAlive()){
            synchronized (CustomerLog.class){
                if(null==customerLog||!customerLog.isAlive()){
                    if(null!=customerLog){
                        customerLog.close();
                    }
                    customerLog=new CustomerLog();
                    customerLog.start();
                }
            }
        }
        return customerLog;
    }

    public final static void append(String message){
        LogBean logBean=new LogBean();
        logBean.setTime(System.currentTimeMillis());
        logBean.setMessage(message);
        get().append(logBean);
    }

    private void append(LogBean message){
        if(null!=queue){
            // offer returns at once instead of blocking, so a logging caller never waits on the
            // writer thread.
            queue.offer(message);
        }
    }

    @Override
    public void run() {
        while (running){
            // Polls instead of blocking in take, so an entry queued during the sleep can wait up
            // to one second before it is written.
            if(queue.isEmpty()){
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                LogBean message=null;
                try {
                    message=queue.take();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // write ignores null, which covers a failed take.
                write(message);
            }
        }
        close();
    }

    private String getDate(long datetime){
        return simpleDateFormat.format(datetime);
    }

    private void write(LogBean message){
        if(null==message){
            return;
        }
        File logFile=new File(file);
        if(!logFile.exists()){
            try {
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos=null;
        try {
            // Opens in append mode for each entry and closes in finally, so every line is flushed
            // to disk before the next one is taken.
            fos=new FileOutputStream(file,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String log=getDate(message.getTime())+" "+message.getMessage()+"\n";
            if(null!=fos){
                fos.write(log.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(null!=fos){
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void close(){
        running=false;
    }
}
