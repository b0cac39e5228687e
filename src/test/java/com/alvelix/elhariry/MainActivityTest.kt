/*
 * Drives MainActivity under Robolectric and checks where its navigation lands and how its views
 * behave: start-up bans, the offline screen, the home WebView's loading, links, fullscreen video
 * and Back. Each test first sets shadow state such as system properties, the developer-options
 * setting or network transports, then launches, since the activity reads that state while
 * starting. Work posted to the main looper runs only when a test idles it, so clicks and network
 * callbacks are followed by idle() or idleFor before asserting.
 */
package com.alvelix.elhariry

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Read afresh on each use, as Robolectric gives each test its own application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val connectivityManager
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * setup() runs create, start and resume and makes the activity visible, so the nav host
     * already shows a destination; the controller is returned so a test can push a configuration
     * change.
     */
    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Null when the nav controller has no current destination; the host fragment is found by its
     * container id.
     */
    private fun MainActivity.destination() =
        (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment)
            .navController.currentDestination?.id

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)

    private fun MainActivity.webView() = findViewById<WebView>(R.id.webView)

    /**
     * Writes the same global key that isDeveloperOptionsEnabled reads, where any nonzero value
     * means on.
     */
    private fun setDeveloperOptions(on: Boolean) = Settings.Global.putInt(
        context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, if (on) 1 else 0
    )

    /**
     * Replaces the active network's capabilities with a fresh set holding only the given
     * transports; the offline test uses a bluetooth-only set.
     */
    private fun setTransports(vararg transports: Int) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        shadowOf(connectivityManager)
            .setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
    }

    /**
     * Runs tasks already due on the main looper without moving the clock; timed work such as the
     * minute check needs idleFor instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun startShowsHomeWithScreenshotsBlockedAndScreenOn() {
        val activity = launch().get()

        // Kotlin's infix and binds tighter than !=, so this tests the FLAG_SECURE bit of the
        // window flags.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertTrue(activity.findViewById<View>(R.id.nav_host).keepScreenOn)
        assertEquals(R.id.homeFragment, activity.destination())
    }

    @Test
    fun emulatorIsBanned() {
        // A qemu property of 1 alone is expected to ban with the emulator message; the next launch
        // clears it and expects a fingerprint starting with generic to ban on its own.
        ShadowSystemProperties.override("ro.kernel.qemu", "1")
        val emulator = launch().get()
        assertEquals(R.id.banFragment, emulator.destination())
        assertEquals(context.getString(R.string.ban_msg_emulator), emulator.text(R.id.txtBanMsg).text)

        ShadowSystemProperties.override("ro.kernel.qemu", "0")
        ShadowBuild.setFingerprint("generic/sdk/generic:15")
        assertEquals(R.id.banFragment, launch().get().destination())

        // Robolectric's device reports neither a default network nor a host name: before
        // Android 8 that marks an emulator, from then on it is what phones report too.
        ShadowBuild.setFingerprint("robolectric")
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to 25 and restored in finally so later code in the same sandbox sees
        // the real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try {
            // get() without setup() runs no lifecycle callbacks, so only the detection method
            // runs, with no navigation.
            assertTrue(Robolectric.buildActivity(MainActivity::class.java).get().isProbablyRunningOnEmulator())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun developerOptionsAreBannedAtStartAndByTheMinuteCheck() {
        setDeveloperOptions(true)
        val atStart = launch().get()
        assertEquals(R.id.banFragment, atStart.destination())
        assertEquals(context.getString(R.string.ban_msg_dev_mode), atStart.text(R.id.txtBanMsg).text)

        setDeveloperOptions(false)
        // Launched with the setting off it stays on home; turning the setting on and advancing the
        // clock one minute lets the periodic check move it to the ban screen.
        val later = launch().get()
        assertEquals(R.id.homeFragment, later.destination())
        setDeveloperOptions(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(R.id.banFragment, later.destination())
        assertEquals(context.getString(R.string.ban_msg_dev_mode), later.text(R.id.txtBanMsg).text)
    }

    @Test
    fun banScreenRetriesAndClosesOnBack() {
        setDeveloperOptions(true)
        val activity = launch().get()
        assertEquals(context.getColor(R.color.black), activity.text(R.id.txtBanMsg).currentTextColor)

        // Home checks again on its creation.
        activity.findViewById<View>(R.id.btnRetry).performClick()
        // Idling lets the navigation and home's recheck run; with developer options still on it
        // lands back on the ban screen.
        idle()
        assertEquals(R.id.banFragment, activity.destination())

        setDeveloperOptions(false)
        activity.findViewById<View>(R.id.btnRetry).performClick()
        idle()
        assertEquals(R.id.homeFragment, activity.destination())

        val banned = launch().get()
        // Back on the ban screen finishes the activity instead of returning to an earlier screen.
        banned.onBackPressedDispatcher.onBackPressed()
        assertTrue(banned.isFinishing)
    }

    @Test
    fun nightThemeUsesDarkLogoAndWhiteBanText() {
        // The night qualifier applies to activities launched after it, so the logo resolves to
        // dark_logo and, once the minute check bans, the message is white.
        RuntimeEnvironment.setQualifiers("+night")
        val activity = launch().get()
        val logo = activity.findViewById<ImageView>(R.id.logo).drawable
        assertEquals(R.drawable.dark_logo, shadowOf(logo).createdFromResId)

        setDeveloperOptions(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(context.getColor(R.color.white), activity.text(R.id.txtBanMsg).currentTextColor)
    }

    @Test
    fun homeLoadsTheSiteAndShowsItWhenLoaded() {
        val activity = launch().get()
        val webView = activity.webView()
        val loading = activity.findViewById<View>(R.id.loadingLayout)
        val logo = activity.findViewById<ImageView>(R.id.logo).drawable

        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertEquals("https://physics-course.example", shadowOf(webView).lastLoadedUrl)
        assertEquals(R.drawable.logo, shadowOf(logo).createdFromResId)

        val chrome = shadowOf(webView).webChromeClient
        // Progress below 100 keeps the loading panel visible and the WebView gone; 100 swaps them.
        chrome.onProgressChanged(webView, 50)
        assertEquals(View.VISIBLE, loading.visibility)
        assertEquals(View.GONE, webView.visibility)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, loading.visibility)
        assertEquals(View.VISIBLE, webView.visibility)

        // onPageFinished also reveals the page even when the last progress reported was 50.
        chrome.onProgressChanged(webView, 50)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://physics-course.example")
        assertEquals(View.GONE, loading.visibility)
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun siteLinksStayAndOtherLinksOpenElsewhere() {
        val activity = launch().get()
        val webView = activity.webView()
        val client = shadowOf(webView).webViewClient

        // false lets the WebView load a link on the site itself, and no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://physics-course.example/lesson")))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Each of these expects an ACTION_VIEW intent for the exact URL: another host, a file
        // under /storage/ on the site, and a host that only begins with the site's name.
        for (url in listOf(
            "https://other.example/x", "https://physics-course.example/storage/a.pdf",
            "https://physics-course.example.other.example/x"
        )) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(url, started.dataString)
        }

        // A link that no installed app opens is dropped.
        shadowOf(context as Application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("nohandler:x")))
    }

    @Test
    fun offlineAtStartShowsNoNetworkScreenWhoseRetryGoesHome() {
        // Bluetooth alone counts as offline at launch, giving the no-network screen and its
        // message.
        setTransports(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        val activity = launch().get()
        assertEquals(R.id.noNetworkFragment, activity.destination())
        assertEquals(
            context.getString(R.string.no_network_msg), activity.text(R.id.txtNoNetworkMsg).text
        )

        // The transport changes to Wi-Fi before the click so the recheck on the way home finds a
        // network.
        setTransports(NetworkCapabilities.TRANSPORT_WIFI)
        activity.findViewById<View>(R.id.btnRetry).performClick()
        idle()
        assertEquals(R.id.homeFragment, activity.destination())
    }

    @Test
    fun connectionChangesReloadOrLeaveHomeAndStopWithIt() {
        val activity = launch().get()
        val callbacks = shadowOf(connectivityManager).networkCallbacks
        // Exactly one network callback is expected after launch.
        assertEquals(1, callbacks.size)
        val network = connectivityManager.activeNetwork!!

        // Loading about:blank first makes the reload observable: onAvailable must bring
        // lastLoadedUrl back to the site.
        activity.webView().loadUrl("about:blank")
        callbacks.single().onAvailable(network)
        idle()
        assertEquals("https://physics-course.example", shadowOf(activity.webView()).lastLoadedUrl)

        // Losing the network leaves home for the no-network screen, and the registration is then
        // expected to be gone along with home.
        callbacks.single().onLost(network)
        idle()
        assertEquals(R.id.noNetworkFragment, activity.destination())
        assertTrue(shadowOf(connectivityManager).networkCallbacks.isEmpty())
    }

    @Test
    fun fullscreenVideoCoversTheWindowInLandscape() {
        val controller = launch()
        val activity = controller.get()
        val decor = activity.window.decorView as ViewGroup
        val chrome = shadowOf(activity.webView()).webChromeClient
        val video = View(activity)
        var dismissed = 0
        // dismissed counts calls to the custom-view callback, so a refused second view shows up as
        // 1.
        val callback = WebChromeClient.CustomViewCallback { dismissed++ }

        // The video is added straight to the decor view and landscape is requested.
        chrome.onShowCustomView(video, callback)
        assertSame(decor, video.parent)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        val second = View(activity)
        // A second view offered while a video shows is refused through its callback and never
        // added.
        chrome.onShowCustomView(second, callback)
        assertEquals(1, dismissed)
        assertNull(second.parent)

        // Width is set to MATCH_PARENT so that the configuration change can be seen resetting it
        // to WRAP_CONTENT.
        video.layoutParams = video.layoutParams.apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
        controller.configurationChange(Configuration(activity.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, video.layoutParams.width)

        // Hiding removes the video from the decor view and clears the orientation request.
        chrome.onHideCustomView()
        assertNull(video.parent)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun backOnHomeGoesBackInTheWebViewElseCloses() {
        val activity = launch().get()
        val webView = shadowOf(activity.webView())

        // With history, Back calls goBack once and the activity keeps running; without history,
        // Back finishes the activity.
        webView.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)

        webView.setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
