/*
 * Runs queued StructTask commands one at a time, in the order they were added, on a single
 * background thread. addTask appends the task to a list under the class lock and then puts a token
 * into a bounded queue. The worker takes one token per loop, pops the head task if there is one,
 * builds its XML with XmlDevice.setSimplePara and sends it through NetManage. Tokens count
 * wake-ups, not tasks, so after clear the leftover tokens just find an empty list. stop and
 * addTask coordinate through two flags so the worker can exit and be restarted.
 */
package com.seldeto.manage;

import com.tech.struct.StructTask;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class TaskDispatcher {

    public static final int CMD_LOGIN = 1;
    public static final int CMD_SET_SIMPLE_PARA_1 = 2;
    public static final int CMD_SET_SIMPLE_PARA_2 = 3;

    private static volatile TaskDispatcher g_instance;
    /**
     * m_bIsThreadRunning tracks whether a worker thread is alive, and m_bIsRunning tracks whether
     * it should keep looping.
     */
    private boolean m_bIsThreadRunning = false;
    private boolean m_bIsRunning = false;
    private BlockingQueue m_blockingQueue;
    private ArrayList<StructTask> m_arrayListTask;

    private TaskDispatcher() {
        // Holds up to 100 tokens; beyond that, put blocks its caller until the worker takes one.
        m_blockingQueue = new ArrayBlockingQueue<>(100);
        m_arrayListTask = new ArrayList<>();
    }

    public static TaskDispatcher getInstance() {
        if (g_instance == null) {
            synchronized (TaskDispatcher.class) {
                if (g_instance == null) {
                    g_instance = new TaskDispatcher();
                }
            }
        }

        return g_instance;
    }

    private void start() {
        Thread thread = new Thread() {

            @Override
            public void run() {
                m_bIsThreadRunning = true;
                // The flag is rechecked only after a take returns, which is why stop also puts a
                // token.
                while (m_bIsRunning) {
                    LogUtil.d( "thread running");
                    try {
                        // 等待新任务或停止信号
                        m_blockingQueue.take();

                        StructTask stTask = null;
                        synchronized (TaskDispatcher.class) {
                            if (m_arrayListTask.size() > 0) {
                                stTask = m_arrayListTask.get(0);

                                m_arrayListTask.remove(0);
                            }
                        }

                        if (stTask != null) {
                            if (stTask.getCmd() == CMD_LOGIN) {
                                byte[] byteXml = XmlDevice.setSimplePara(stTask.getSecondLabel(), stTask.getThirdLabel(), stTask.getMapLabel(), stTask.getResId());
                                NetManage.getSingleton().reqReqXmlLogin(byteXml);

                            } else if (stTask.getCmd() == CMD_SET_SIMPLE_PARA_1) {
                                byte[] byteXml = XmlDevice.setSimplePara(stTask.getSecondLabel(), stTask.getThirdLabel(), stTask.getMapLabel(), stTask.getResId());
                                NetManage.getSingleton().reqTap(byteXml, stTask.getTapDef());

                            } else if (stTask.getCmd() == CMD_SET_SIMPLE_PARA_2) {
                                byte[] byteXml = XmlDevice.setSimplePara(stTask.getSecondLabel(), stTask.getThirdLabel(), stTask.getMapLabel());
                                NetManage.getSingleton().reqTap(byteXml, stTask.getTapDef());
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    LogUtil.d( "thread running once finish");
                }
                LogUtil.d("thread running finish");
                // If addTask set m_bIsRunning while this thread was finishing, it saw
                // m_bIsThreadRunning still true and did not start a thread. This restart picks up
                // its task.
                synchronized (TaskDispatcher.class) {
                    m_bIsThreadRunning = false;
                    if (m_bIsRunning) {
                        TaskDispatcher.this.start();
                    }
                }
            }
        };
        m_bIsRunning = true;
        m_bIsThreadRunning = true;
        thread.start();
    }

    public void addTask(StructTask stTask) {

        synchronized (TaskDispatcher.class) {
            // Setting m_bIsRunning on a live thread cancels a pending stop, so the loop either
            // continues or restarts at exit.
            if (!m_bIsThreadRunning) {
                start();
            } else {
                m_bIsRunning = true;
            }
        }
        LogUtil.d("addTask()");
        try {
            // The task is added to the list before its token is put, so a woken worker always
            // finds it.
            synchronized (TaskDispatcher.class) {
                m_arrayListTask.add(stTask);
            }
            m_blockingQueue.put(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        synchronized (TaskDispatcher.class) {
            m_arrayListTask.clear();
        }
    }

    /**
     * Tasks still in the list are kept. The worker finishes its current iteration and exits, and
     * leftover tasks run only after a later addTask.
     */
    public void stop() {
        m_bIsRunning = false;
        try {
            m_blockingQueue.put(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
