/*
 * Handles an uncaught exception by logging its full stack trace under the class's simple name,
 * then ending the app's process.
 */
package com.tallevio.trainersstation.util

import android.os.Process
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

class ExceptionHandler : Thread.UncaughtExceptionHandler {
    private val LINE_SEPARATOR = "\n"
    override fun uncaughtException(thread: Thread, exception: Throwable) {
        val stackTrace = StringWriter()
        exception.printStackTrace(PrintWriter(stackTrace))
        val info = stackTrace.toString()
        Log.e(LOG_TAG, "" + info)
        // Kills the current process; if execution continues, exits with status 10.
        Process.killProcess(Process.myPid())
        System.exit(10)
    }

    companion object {
        val LOG_TAG = ExceptionHandler::class.java.simpleName
    }
}
