package com.example.zhangle.keightsys_s.manager;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Catches uncaught exceptions: appends the time and stack trace to crash.log in the app's files
 * dir, then hands the exception on to the handler that was there before.
 */
public class CatchThreable implements Thread.UncaughtExceptionHandler {

    private static CatchThreable instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CatchThreable getInstance() {
        if (instance == null) {
            instance = new CatchThreable();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // 再次 init 时(同一进程里新建了 Application)不能把自己当成原来的处理者，否则会无限递归
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            PrintWriter pw = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true));
            pw.println(new Date() + " " + thread.getName());
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
