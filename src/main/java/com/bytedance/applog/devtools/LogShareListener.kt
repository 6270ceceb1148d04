/*
 * Handles the share button on the log screen. It writes each held log entry to a text file in app
 * storage, adding a stack trace when an entry's text lacks one, then opens a share chooser for
 * that file through a FileProvider. A failure in writing or sharing is printed and swallowed, and
 * a usage event with the log count is reported either way.
 */
package com.bytedance.applog.devtools

import android.content.Intent
import android.os.StrictMode
import android.view.View
import androidx.core.content.FileProvider
import com.bytedance.applog.devtools.ui.LogFragment
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import org.json.JSONObject

class LogShareListener(private val fragment: LogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The directory is created on demand, and the file is overwritten on each click.
        File(fragment.context.filesDir, "applog_devtools").also { if (!it.exists()) it.mkdirs() }.path
                .let { File(it, "log.txt") }
                .runCatching {
                    val printer = PrintWriter(FileOutputStream(this))
                    LogRepository.holder.get().allLogs.forEach {
                        var log = it.toString()
                        it.throwable?.also { t ->
                            if (!log.contains("stacktrace:")) {
                                log += "\nstacktrace: ${CryptoUtil.stackTraceToString(t)}"
                            }
                        }
                        printer.println(log)
                    }
                    printer.close()
                    val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
                    StrictMode.setVmPolicy(builder.build())
                    builder.detectFileUriExposure()
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // The authority passed is the package name, so a FileProvider with that
                        // authority covering this directory must be declared, or getUriForFile
                        // throws into onFailure.
                        putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(fragment.context, fragment.context.packageName, this@runCatching))
                        `type` = "*/*"
                    }
                    val resultIntent = Intent.createChooser(shareIntent, "分享")
                    fragment.context.startActivity(resultIntent)
                }.onFailure { it.printStackTrace() }
        DevtoolsAppLog.appLog?.onEventV3("devtools_share_log", JSONObject().apply { put("size", LogRepository.holder.get().allLogs.size) })
    }
}
