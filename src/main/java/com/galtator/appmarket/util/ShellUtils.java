/*
 * Runs commands through one long-lived root shell from libsuperuser, held by an eager singleton
 * and opened on first use. Opening and every command share one result listener: the caller queues
 * work, then waits on the callback thread's monitor until the listener, running on that thread,
 * stores the exit code and output and clears mCommandRunning. A failed open, or an exit code of -1
 * or -2, disposes the shell so a later call reopens it. CheckAsyncTask checks for root separately
 * by starting su in its own process.
 */
package com.galtator.appmarket.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import eu.chainfire.libsuperuser.Shell;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 执行Shell命令
 */
public class ShellUtils {

    private static ShellUtils INST = new ShellUtils();

    private Shell.Interactive mShell = null;
    private HandlerThread mCallbackThread = null;

    private boolean mCommandRunning = false;
    /**
     * execute returns whatever is stored here, so after a failed open it returns that open's exit
     * code.
     */
    private int mLastExitCode = -1;
    private List<String> mLastOutput = null;

    private Shell.OnCommandResultListener commandResultListener = new Shell.OnCommandResultListener() {
        @Override
        public void onCommandResult(int commandCode, int exitCode, List<String> output) {
            mLastExitCode = exitCode;
            mLastOutput = output;
            // The lock is needed to call notifyAll, and the waiter rechecks mCommandRunning in its
            // loop.
            synchronized (mCallbackThread) {
                mCommandRunning = false;
                mCallbackThread.notifyAll();
            }
        }
    };

    private ShellUtils() {
    }

    @Override
    protected void finalize() throws Throwable {
    }

    public static ShellUtils getInst() {
        return INST;
    }

    /**
     * 判断是否有root权限
     * @return
     */
    public synchronized boolean isHasRoot() {
        // Otherwise tries to open a shell, which blocks until su answers or the watchdog timeout
        // fires.
        if (mShell != null && mShell.isRunning()) {
            return true;
        }
        startShell();
        return mShell != null && mShell.isRunning();
    }

    /**
     * 执行shell（带输出）
     * @param cmd
     * @param output
     * @return
     */
    public synchronized int execute(String cmd, List<String> output) {
        if (mShell == null) {
            startShell();
        }

        if (mShell != null) {
            // Set before queuing so a result that arrives quickly cannot be missed by the wait
            // loop.
            mCommandRunning = true;
            mShell.addCommand(cmd, 0, commandResultListener);
            waitForCommandFinished();
            if (null != output) {
                // Lines include stderr, since the shell is opened with setWantSTDERR.
                output.addAll(mLastOutput);
            }
        }
        return mLastExitCode;
    }

    /**
     * 执行shell
     * @param cmd
     * @return
     */
    public synchronized int execute(String cmd) {
        return execute(cmd, null);
    }

    /**
     * 等待命令执行完毕
     */
    private void waitForCommandFinished() {
        synchronized (mCallbackThread) {
            while (mCommandRunning) {
                try {
                    // Interrupts are swallowed and the wait goes on, so a caller cannot cancel a
                    // running command.
                    mCallbackThread.wait();
                } catch (InterruptedException e) {
                    // ignore and retry
                }
            }
        }
        if (mLastExitCode == -1 || mLastExitCode == -2) {
            dispose();
        }
    }

    /**
     * 启动shell
     * @return
     */
    private synchronized boolean startShell() {
        // A stopped shell is disposed first so its callback thread is quit before a new one is
        // made.
        if (mShell != null) {
            if (mShell.isRunning()) {
                // already running
                return true;
            } else {
                dispose();
            }
        }

        // Callbacks arrive on this dedicated looper thread, so the caller can block in wait while
        // the listener still runs.
        mCallbackThread = new HandlerThread("su callback listener");
        mCallbackThread.start();
        // Set before opening so the open's own result is awaited just like a command.
        mCommandRunning = true;

        mShell = new Shell.Builder()
                .useSU()
                .setHandler(new Handler(mCallbackThread.getLooper()))
                .setWantSTDERR(true)
                .setWatchdogTimeout(10)
                .open(commandResultListener);

        // wait for termination of su
        waitForCommandFinished();

        // Any non-zero open result tears everything down and reports failure.
        if (mLastExitCode != 0) {
            dispose();
            return false;
        }
        return true;
    }

    /**
     * 销毁shell
     */
    private synchronized void dispose() {
        if (mShell == null) {
            return;
        }

        try {
            mShell.close();
        } catch (Throwable throwable) {
            // ignore
        }
        mShell = null;

        // The next startShell creates a new callback thread.
        mCallbackThread.quit();
        mCallbackThread = null;
    }

    /**
     * 判断是否有root权限监听
     */
    public interface CheckRootPermissionListener {
        void onFinish(boolean hasRootPermission);
    }

    /**
     * 判断是否有root权限异步任务
     */
    public static class CheckAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        private CheckRootPermissionListener listener;

        public CheckAsyncTask(CheckRootPermissionListener listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean rooted;

            DataOutputStream outputStream = null;
            try {
                // A separate su process, so this check leaves the singleton's shell and fields
                // untouched.
                Process process = Runtime.getRuntime().exec("su");
                outputStream = new DataOutputStream(process.getOutputStream());

                outputStream.write("echo root".getBytes());
                outputStream.writeBytes("\n");
                outputStream.flush();

                outputStream.writeBytes("exit\n");
                outputStream.flush();
                int exitValue = process.waitFor();
                // Exit value 0 after the exit command counts as rooted; any exception, such as su
                // being absent, counts as not rooted.
                rooted = (exitValue == 0);
            } catch (Exception e) {
                e.printStackTrace();
                rooted = false;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return rooted;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Called on the main thread, and the listener must be non-null.
            listener.onFinish(result);
        }
    }

    /**
     * 判断是否有root权限
     * @param checkRootPermissionListener
     */
    public static void checkRootPermission(final CheckRootPermissionListener checkRootPermissionListener) {
        AsyncTask asyncTask= new CheckAsyncTask(checkRootPermissionListener);
        asyncTask.execute();
    }
}
