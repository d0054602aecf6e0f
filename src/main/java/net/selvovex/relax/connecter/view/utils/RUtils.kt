package net.selvovex.relax.connecter.view.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Starts the Android intent each name says. A null activity or url does nothing, and a missing
 * app to handle the intent is only logged.
 */
object RUtils {
    private const val DEVELOPER_EMAIL = "support@developer.example"

    /**
     * Opens this app's store page, in the store app if there is one, otherwise in the browser.
     */
    fun rateUs(activity: Activity?) {
        val id = activity?.packageName ?: return
        if (!start(activity, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))) {
            navigateTo(activity, "https://play.google.com/store/apps/details?id=$id")
        }
    }

    fun contactTheDeveloper(activity: Activity?) {
        start(activity, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$DEVELOPER_EMAIL")))
    }

    fun navigateTo(activity: Activity?, url: String?) {
        if (url.isNullOrEmpty()) return
        start(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * link is a store url or a bare package name; a package opens its store page.
     */
    fun showGooglePlayLink(activity: Activity?, link: String?) {
        if (link.isNullOrEmpty()) return
        if (link.contains(":")) {
            navigateTo(activity, link)
        } else if (!start(activity, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$link")))) {
            navigateTo(activity, "https://play.google.com/store/apps/details?id=$link")
        }
    }

    fun shareText(activity: Activity?, text: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        start(activity, Intent.createChooser(send, null))
    }

    private fun start(activity: Activity?, intent: Intent): Boolean {
        if (activity == null) return false
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            RLogger.printException(e, "RUtils: no activity for $intent")
            false
        }
    }
}
