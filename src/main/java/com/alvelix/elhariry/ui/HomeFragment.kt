/*
 * Shows one course website in a WebView while the device has a network, and moves to a no-network
 * or ban screen otherwise. Connectivity takes a single path: the startup check and the listener
 * callbacks both post into isConnected, and its observer either loads the site or navigates away,
 * so loadWeb can run again whenever true arrives. The WebViewClient keeps in-site https links
 * inside the WebView and hands the rest to other apps. The WebChromeClient swaps in the loading
 * layout by progress and moves video full screen onto the activity's decor view. customView,
 * originalOrientation and originalSystemUiVisibility carry state from showing that view to hiding
 * it.
 */
package com.alvelix.elhariry.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.findNavController
import com.alvelix.elhariry.MainActivity
import com.alvelix.elhariry.R
import com.alvelix.elhariry.databinding.FragmentHomeBinding
import com.alvelix.elhariry.helper.hide
import com.alvelix.elhariry.helper.isDeveloperOptionsEnabled
import com.alvelix.elhariry.helper.onBackPressed
import com.alvelix.elhariry.helper.show
import com.alvelix.networkconnectivity.ConnectionManager
import com.alvelix.networkconnectivity.OnConnectionChangedListener

class HomeFragment : Fragment() {

    private lateinit var binding: FragmentHomeBinding
    private lateinit var connectionManager: ConnectionManager
    /**
     * Posting delivers on the main thread; every delivered true runs loadWeb again, and every
     * false navigates to the no-network screen.
     */
    private val isConnected = MutableLiveData<Boolean>()

    /**
     * Non-null exactly while a full-screen view is attached to the decor view; it also blocks a
     * second one from being shown.
     */
    private var customView: View? = null
    /**
     * Saved when full screen starts and put back when it ends.
     */
    private var originalOrientation: Int = 0
    private var originalSystemUiVisibility: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        binding = FragmentHomeBinding.inflate(inflater, container, false)

        connectionManager = ConnectionManager(requireContext())

        // Seeds the state before any listener callback arrives, so the observer can decide between
        // loading and the no-network screen right after the view is created.
        isConnected.postValue(isOnline(requireContext()))

        connectionManager.listenConnection(
            viewLifecycleOwner,
            object : OnConnectionChangedListener {
                override fun onConnectionAvailable() {
                    isConnected.postValue(true)
                }

                // Losing, lost and unavailable all count as offline, so any of them leads to the
                // no-network screen.
                override fun onConnectionLosing() {
                    isConnected.postValue(false)
                }

                override fun onConnectionLost() {
                    isConnected.postValue(false)
                }

                override fun onConnectionUnAvailable() {
                    isConnected.postValue(false)
                }

            }
        )

        isConnected.observe(viewLifecycleOwner){
            if (it) {
                Log.i("Network Connection jordan", "internet")
                loadWeb()
            } else {
                Log.i("Network Connection jordan", "No internet")
                findNavController().navigate(R.id.noNetworkFragment)
            }
        }

        // Back walks the WebView history first and closes the activity only when there is no
        // earlier page.
        onBackPressed {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                requireActivity().finish()
            }
        }

        // MainActivity may have gone to the ban screen already; it is not pushed twice.
        if (requireContext().isDeveloperOptionsEnabled() &&
            findNavController().currentDestination?.id != R.id.banFragment
        ) {
            val bundle = Bundle()
            Log.i("Is Developer", "Developer mode on")
            bundle.putBoolean("Is Developer", true)
            findNavController().navigate(R.id.banFragment, bundle)
        }

        // This cast throws if the host is not MainActivity, so the fragment must live there; the
        // emulator check below uses a safe cast.
        if ((activity as MainActivity).isDarkTheme()) {
            binding.logo.setImageResource(R.drawable.dark_logo)
        } else {
            binding.logo.setImageResource(R.drawable.logo)
        }

        // Emulator detection opens the ban screen without the developer flag in a bundle, and
        // again only if that screen is not already current.
        if ((activity as? MainActivity)?.isProbablyRunningOnEmulator() == true &&
            findNavController().currentDestination?.id != R.id.banFragment
        ){
            findNavController().navigate(R.id.banFragment)
        }


        return binding.root
    }

    /**
     * Sets up the WebView on each call and then loads the site root; settings, clients and cookie
     * policy are assigned anew each time.
     */
    private fun loadWeb(){

        val settings = binding.webView.settings
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.setSupportZoom(true)
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true

        // Cookies, third-party ones included for this WebView, are accepted so a site session can
        // persist across pages.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        settings.mediaPlaybackRequiresUserGesture = false

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        cookieManager.setAcceptThirdPartyCookies(binding.webView, true)

        binding.webView.webViewClient = WebViewClient()

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {

                // Flushing after each page writes cookies to storage so they outlast the process.
                CookieManager.getInstance().flush()
                super.onPageFinished(view, url)

                // Both this and onProgressChanged reveal the WebView, whichever fires first.
                binding.loadingLayout.hide()
                binding.webView.show()

                Log.i("URL loaded jordan", "Complete in webview client")

            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request gives the text null here, and the null uri below then fails the
                // in-site test.
                val clickedUrl = request?.url.toString()

                Log.i("Clicked url jordan", clickedUrl)

                // Site pages stay in the WebView; everything else opens externally
                val uri = request?.url
                if (uri?.scheme == "https" && uri.host == "physics-course.example" && !clickedUrl.contains("storage")) return false

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(clickedUrl))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No installed app opens this link; it is not loaded here either.
                }
                view?.reload()

                // True tells the WebView not to load the URL itself.
                return true
            }


            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Log.e("WebView", "Error: ${error?.description}")
            }

        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {

                // Only one full-screen view at a time; a second request is refused at once by
                // reporting it hidden.
                if (customView != null) {
                    callback?.onCustomViewHidden()
                    return
                }

                customView = view
                // State is captured before anything changes, so onHideCustomView can restore the
                // activity as it was.
                originalOrientation = requireActivity().requestedOrientation


                if (requireActivity().window != null) {
                    requireActivity().window.decorView.apply {
                        originalSystemUiVisibility = systemUiVisibility
                        requireActivity().requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        // Immersive sticky lets the bars appear briefly on a swipe and hide again
                        // without leaving full screen.
                        systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    }

                    (requireActivity().window.decorView as ViewGroup).addView(view,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                } else {
                    Log.e("Full screen error", "onShowCustomView: null")
                }

            }

            // Undoes onShowCustomView: detaches the view, clears the guard so a later video can go
            // full screen, then restores the saved flags and orientation.
            override fun onHideCustomView() {

                val decorView = requireActivity().window.decorView as ViewGroup
                customView?.let { decorView.removeView(it) }

                customView = null

                requireActivity().window.decorView.systemUiVisibility =
                    originalSystemUiVisibility

                requireActivity().requestedOrientation = originalOrientation
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Anything below 100 hides the WebView behind the loading layout, so each in-site
                // navigation shows the loader until it completes.
                if (newProgress == 100) {
                    binding.loadingLayout.hide()
                    binding.webView.show()

                    Log.i("URL loaded jordan", "Complete in chrome client")
                } else {
                    binding.webView.hide()
                    binding.loadingLayout.show()
                }
            }

        }

        // JavaScript is on before loadUrl, so the first page already runs its scripts.
        settings.javaScriptEnabled = true

        settings.domStorageEnabled = true
        binding.webView.loadUrl("https://physics-course.example")

    }


    /**
     * Reached for configuration changes that do not recreate the activity, such as a rotation it
     * handles itself.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        adjustCustomViewForOrientation()
    }

    private fun adjustCustomViewForOrientation() {
        // Does nothing when no full-screen view is attached.
        customView?.let { view ->
            val layoutParams = view.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.layoutParams = layoutParams
        }
    }

    /**
     * Counts the active network as online when it uses cellular, Wi-Fi or Ethernet, without
     * checking that it reaches the internet; no active network or any other transport gives false.
     */
    private fun isOnline(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)

        if (networkCapabilities != null) {
            // Cases are tried in order, so a network with both cellular and Wi-Fi logs only the
            // cellular line.
            return when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_CELLULAR")
                    return true
                }

                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI")
                    return true
                }

                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_ETHERNET")
                    return true
                }

                else -> false
            }
        }

        return false

    }
}
