/*
 * Sends the app to a ban screen when it seems to run in an emulator or with developer options on.
 * onCreate inflates the layout, takes the NavController from the nav_host fragment, blocks
 * screenshots, keeps the screen on, starts a repeating developer-options check on the main
 * handler, and navigates to the ban screen at once if the cached emulator check matches. The
 * repeating check is posted in onCreate and onResume and cancelled in onStop. The emulator check
 * reads Build fields and system properties through a helper that tries reflection first and falls
 * back to the getprop command.
 */
package com.alvelix.elhariry

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.alvelix.elhariry.databinding.ActivityMainBinding
import com.alvelix.elhariry.helper.isDeveloperOptionsEnabled
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    private lateinit var navController: NavController

    /**
     * Returns the lazily computed emulatorCheck, so the property lookups behind it run only once
     * per activity instance.
     */
    fun isProbablyRunningOnEmulator(): Boolean {
        return emulatorCheck
    }

    /**
     * Shared by onCreate, onResume and onStop; removeCallbacks on it cancels every pending post of
     * runnable.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each run logs the developer-options state, opens the ban screen when the option is on, and
     * then schedules the next run one minute later.
     */
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            Log.i(
                "Is developer options enabled",
                applicationContext.isDeveloperOptionsEnabled().toString()
            )
            // A ban screen already showing is not pushed again.
            if (application.isDeveloperOptionsEnabled() &&
                navController.currentDestination?.id != R.id.banFragment
            ) {
                // Only this path passes the Is Developer argument; the emulator ban in onCreate
                // navigates with no arguments.
                val bundle = Bundle().apply { putBoolean("Is Developer", true) }
                navController.navigate(R.id.banFragment, bundle)
            }
            // Reschedules itself every minute on the main looper, so navigate always runs on the UI
            // thread.
            handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS)
        }
    }

    override fun onResume() {
        super.onResume()
        // Start the repeating task, dropping the post from onCreate so that only one chain runs
        handler.removeCallbacks(runnable)
        handler.post(runnable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment

        // Must be set before runnable first runs, since the runnable reads currentDestination from
        // it.
        navController = navHostFragment.navController

        // Set the flag that blocks screenshots of this app
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // The screen stays On
        setContentView(binding.root)
        binding.root.keepScreenOn = true

        // Check if the developer options enabled or not in repeating
        handler.post(runnable)

        // Check if emulator or not
        if (isProbablyRunningOnEmulator()) {
            // The emulator ban is decided once, at creation, while developer options are checked
            // again every minute.
            navController.navigate(R.id.banFragment)
        }
    }

    override fun onStop() {
        super.onStop()
        // Removing the pending post ends the chain, because the runnable only reschedules itself
        // when it runs.
        handler.removeCallbacks(runnable)
    }

    /**
     * The branches are tested in order and the first match yields true; they cover emulator
     * fingerprints, models, boards and hardware names, brand strings of emulator vendors,
     * test-keys builds and the qemu kernel property. Example: a device where no Build field
     * matches but ro.kernel.qemu reads "1" reaches that branch and returns true.
     */
    private val emulatorCheck: Boolean by lazy {
        // Both properties are read before the when, so these lookups run even when an earlier
        // branch decides the result.
        val defaultNetwork = SystemProperties.getProp("ro.telephony.default_network")

        val hostName = SystemProperties.getProp("net.hostname")

        when {
            Build.FINGERPRINT.startsWith("generic") -> {
                true
            }
            Build.FINGERPRINT.startsWith("unknown") -> {
                true
            }
            Build.MODEL.contains("google_sdk") -> {
                true
            }
            Build.MODEL.contains("Emulator") -> {
                true
            }
            Build.MODEL.contains("Android SDK built for x86") -> {
                true
            }
            Build.BOARD == "goldfish" -> {
                true
            }
            Build.HOST.startsWith("Build") -> {
                true
            }
            Build.BRAND.startsWith("generic") -> {
                true
            }
            Build.DEVICE.startsWith("generic") -> {
                true
            }
            Build.PRODUCT == "sdk" -> {
                true
            }
            Build.PRODUCT == "google_sdk" -> {
                true
            }
            Build.HARDWARE == "goldfish" -> {
                true
            }
            Build.HARDWARE == "ranchu" -> {
                true
            }
            Build.HARDWARE == "qemu" -> {
                true
            }
            Build.MANUFACTURER.contains("Genymotion") -> {
                true
            }
            Build.BRAND.contains("Android") -> {
                true
            }
            Build.MANUFACTURER.contains("LLDPlayer") -> {
                true
            }
            Build.FINGERPRINT.contains("LLDPlayer") -> {
                true
            }
            Build.BRAND.contains("Tencent") -> {
                true
            }
            Build.MANUFACTURER.contains("Tencent") -> {
                true
            }
            Build.FINGERPRINT.contains("Tencent") -> {
                true
            }
            Build.BRAND.contains("MEmu") -> {
                true
            }
            Build.MANUFACTURER.contains("Bluestacks") -> {
                true
            }
            Build.MANUFACTURER.contains("Nox") -> {
                true
            }
            Build.MANUFACTURER.contains("Bliss") -> {
                true
            }
            Build.MANUFACTURER.contains("LeapDroid") -> {
                true
            }
            SystemProperties.getProp("ro.product.model").contains("MEmu") -> {
                true
            }
            SystemProperties.getProp("ro.product.model").contains("Bluestacks") -> {
                true
            }
            SystemProperties.getProp("ro.product.model").contains("Nox") -> {
                true
            }
            SystemProperties.getProp("ro.product.model").contains("Bliss") -> {
                true
            }
            SystemProperties.getProp("ro.product.model").contains("LeapDroid") -> {
                true
            }
            Build.BRAND.contains("generic") && Build.DEVICE.startsWith("generic") -> {
                true
            }
            Build.MODEL.contains("x86") -> {
                true
            }
            Build.MODEL.contains("Android SDK built for x86_64") -> {
                true
            }
            Build.FINGERPRINT.contains("test-keys") -> {
                true
            }
            SystemProperties.getProp("ro.kernel.qemu") == "1" -> {
                true
            }
            else -> {
                // Neither a default network nor a host name is reported, before Android 8: from
                // then on net.hostname is no longer set on any device
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
                        defaultNetwork.isNullOrEmpty() && hostName.isNullOrEmpty()
            }
        }
    }

    /**
     * Reads Android system properties by calling android.os.SystemProperties.get through
     * reflection, or else by running the getprop command.
     */
    object SystemProperties {

        /**
         * Returns defaultResult when the reflected call yields null or the command throws an
         * IOException; the empty default lets callers use contains and isNullOrEmpty directly.
         */
        fun getProp(propName: String, defaultResult: String = ""): String {
            if (!failedUsingReflection) {
                try {
                    // The Method is looked up once and cached for later calls.
                    if (getPropMethod == null) {
                        val c = Class.forName("android.os.SystemProperties")
                        getPropMethod =
                            c.getMethod("get", String::class.java, String::class.java)
                    }
                    return getPropMethod!!.invoke(null, propName, defaultResult) as String?
                        ?: defaultResult
                } catch (e: Exception) {
                    getPropMethod = null
                    failedUsingReflection = true
                }
            }
            var process: Process? = null
            return try {
                // getprop prints the value, or the given default, on one line, so only the first
                // line is read.
                process = Runtime.getRuntime().exec(arrayOf("getprop", propName, defaultResult))
                val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
                bufferedReader.readLine()
            } catch (e: IOException) {
                defaultResult
            } finally {
                // The process is destroyed on both the success and the error path.
                process?.destroy()
            }
        }

        /**
         * These fields live in the object, so all activity instances share the cached Method and
         * the fallback flag.
         */
        private var getPropMethod: Method? = null
        private var failedUsingReflection = false
    }

    /**
     * Keeps only the night bits of uiMode: with uiMode 0x21, masking with 0x30 leaves 0x20, which
     * equals UI_MODE_NIGHT_YES, so the result is true; a null resources or configuration yields
     * false.
     */
    fun isDarkTheme(): Boolean {
        return this.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
    }

}
