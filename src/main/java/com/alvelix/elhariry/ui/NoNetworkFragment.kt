/*
 * Shows the offline layout and navigates to the home destination through the fragment's nav
 * controller when its retry button is pressed. The binding is created in onCreateView, which also
 * sets the click listener, so each new view gets its own listener; reading binding before
 * onCreateView has run throws an uninitialized-property error.
 */
package com.alvelix.elhariry.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.alvelix.elhariry.R
import com.alvelix.elhariry.databinding.FragmentNoNetworkBinding

class NoNetworkFragment : Fragment() {

    private lateinit var binding: FragmentNoNetworkBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentNoNetworkBinding.inflate(inflater, container, false)

        // Home checks the connection again on creation, and comes back here while offline.
        binding.btnRetry.setOnClickListener {
            findNavController().navigate(R.id.homeFragment)
        }

        return binding.root
    }

}
