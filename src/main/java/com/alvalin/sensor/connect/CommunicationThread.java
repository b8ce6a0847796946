/*
 * Runs command traffic on two background looper threads, one general worker and one BLE worker,
 * and carries their results back to the main thread. sendCommand and sendMessage pick the BLE
 * handler whenever it reports a connection and the general worker otherwise, while connectBLE
 * always targets BLE. Both workers call report on this object, which posts the result to a
 * main-looper handler that passes it to the current ChipCallback. quit releases both workers and
 * stops their loopers.
 */
package com.alvalin.sensor.connect;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvalin.sensor.biz.ChipCallback;
import com.alvalin.sensor.connect.ble.BLEWorkerHandler;
import com.alvalin.sensor.connect.ble.command.ConnectBLECommand;

public class CommunicationThread implements ReportListener
{
    private Looper serviceLooper;
    private WorkerThreadHandler subHandler;

    private Looper bleLooper;
    private BLEWorkerHandler bleWorkerHandler;

	public CommunicationThread() 
    {
        HandlerThread handlerThread = new HandlerThread("nhs_read_Thread");
        handlerThread.start();
        serviceLooper = handlerThread.getLooper();
        subHandler = new WorkerThreadHandler(serviceLooper);
        // The listener is registered before mainHandler is assigned, so a report arriving during
        // construction meets the null check in report and is dropped.
        subHandler.setReportListener(this);

        handlerThread = new HandlerThread("nhs_ble_Thread");
        handlerThread.start();
        bleLooper = handlerThread.getLooper();
        bleWorkerHandler = new BLEWorkerHandler(bleLooper);
        bleWorkerHandler.setReportListener(this);

        mainHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Results reported while no callback is set are discarded, not kept for later.
                if (chipCallback != null)
                {
                    chipCallback.onCallback(msg.obj);
                }
            }
        };
	}

    private ChipCallback chipCallback;

    public void setChipCallback(ChipCallback callback)
    {
        chipCallback = callback;
    }

    public void initBLE(Context context)
    {
        bleWorkerHandler.init(context);
    }

    private Handler mainHandler;

    @Override
    public void report(Object object)
    {
        if (mainHandler == null)
        {
            return;
        }

        Message message = Message.obtain();
        message.obj = object;
        mainHandler.sendMessage(message);
    }

    public void sendCommand(Command cmd)
    {
        if (cmd == null)
        {
            return;
        }
        Message message = Message.obtain();
        message.obj = cmd;
        // Routing is decided on each call by isConnect at send time; commands already queued on
        // the BLE thread stay there if the link later drops.
        if (isBLE())
        {
            bleWorkerHandler.sendMessage(message);
        }
        else
        {
            subHandler.sendMessage(message);
        }
    }

    public void sendMessage(Message message)
    {
        if (message == null)
        {
            return;
        }
        if (isBLE())
        {
            bleWorkerHandler.sendMessage(message);
        }
        else
        {
            subHandler.sendMessage(message);
        }
    }

    public void connectBLE(ConnectBLECommand cmd)
    {
        if (cmd == null)
        {
            return;
        }

        Message message = Message.obtain();
        message.obj = cmd;
        bleWorkerHandler.sendMessage(message);
    }

    public boolean isBLE()
    {
        return bleWorkerHandler.isConnect();
    }

    public void quit()
    {
        // Looper.quit discards messages still queued, so commands not yet handled are lost, and
        // later sends to these handlers are not delivered.
        subHandler.setRelease();
        if (serviceLooper != null)
        {
            serviceLooper.quit();
        }

        bleWorkerHandler.setRelease();
        if (bleLooper != null)
        {
            bleLooper.quit();
        }
    }
}
