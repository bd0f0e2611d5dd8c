package com.rallavik.app

import android.os.Looper
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.utils.UserUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import java.time.Duration

/**
 * Shared by the tests: the backend stand-in on loopback (one per class loader), the setting that
 * points the app at it, and waiting for the app.
 */
object TestSupport {
    private var server: BackendServer? = null

    fun backend(): BackendServer {
        // The server starts on the first call only; later calls reuse it.
        val running = server ?: BackendServer.start(0).also { server = it }
        // The setting is written on every call, since system properties are shared by the whole
        // JVM, not by one class loader.
        System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, running.baseUrl())
        return running
    }

    /** Logs in as the login screen does: the token, the user's info stored, and with [im] the IM login. */
    fun signIn(mobile: String, password: String = "123456", im: Boolean = false) {
        val app = RuntimeEnvironment.getApplication()
        // blockingFirst blocks the calling thread until the login response arrives.
        val token = RetrofitHelper.getUserCenterApi().login(mobile, password).blockingFirst().data.access_token
        SPUtils.putString(app, "token", token)
        var info = false
        // The error callback turns a failure into a thrown AssertionError; the success callback
        // only sets a flag for waitUntil.
        UserUtils.getUserInfoFromServer({ info = true }, { throw AssertionError(it) })
        waitUntil { info }
        if (!im) return
        var joined = false
        UserUtils.loginJChat(app, { joined = true }, { throw AssertionError(it) })
        waitUntil { joined }
    }

    /** Waits until the app starts a screen of [type], from whichever context, and gives its intent. */
    fun started(type: Class<*>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        // Each call to nextStartedActivity removes that intent from the queue. Intents for other
        // screens that are passed over here are lost to later callers.
        waitUntil {
            var next = app.nextStartedActivity
            while (next != null && found == null) {
                if (next.component?.className == type.name) found = next else next = app.nextStartedActivity
            }
            found != null
        }
        return found!!
    }

    /**
     * Runs the main looper until the condition holds (requests run on other threads); its clock
     * goes on with the real one.
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // The condition is checked at least once, even with a timeout of 0, because the deadline
        // is tested only after the check.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // idleFor moves the main looper's clock forward 20 ms and runs what falls due. The
            // real sleep below gives requests on other threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }
}

/** The latest toast's text. */
fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** A list's rows, as its adapter holds them. */
@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.rows(): List<T> = (adapter as BaseQuickAdapter<T, *>).data

/** The view of a list's row, scrolled to and laid out. */
fun RecyclerView.row(position: Int): View {
    // Scrolling first matters because rows off screen have no view holder.
    scrollToPosition(position)
    // If the row is not laid out within 2 s, waitUntil throws. The !! below then never sees a
    // null.
    TestSupport.waitUntil(2_000) { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The text of a view's TextView child. */
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
