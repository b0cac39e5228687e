/*
 * Shows the screen that blocks the app when developer options are on or the device looks like an
 * emulator, picking the message from a navigation argument. The text colour follows the host
 * activity's dark theme, and the screen offers only two ways out: closing the activity, or
 * retrying through the home screen.
 */
package com.alvelix.elhariry.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.alvelix.elhariry.MainActivity
import com.alvelix.elhariry.R
import com.alvelix.elhariry.databinding.FragmentBanBinding
import com.alvelix.elhariry.helper.onBackPressed

class BanFragment: Fragment() {

    private lateinit var binding: FragmentBanBinding


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBanBinding.inflate(inflater, container, false)

        // HomeFragment sets this key only on its developer options path; its emulator path
        // navigates with no bundle, so the missing argument reads as false and the emulator
        // message is shown.
        val isDeveloper = if (arguments != null) requireArguments().getBoolean("Is Developer") else false

        if (isDeveloper)
            binding.txtBanMsg.text = resources.getString(R.string.ban_msg_dev_mode)
        else
            binding.txtBanMsg.text = resources.getString(R.string.ban_msg_emulator)

        if ((activity as MainActivity).isDarkTheme()) {
            binding.txtBanMsg.setTextColor(
                resources.getColor(R.color.white, context?.theme)
            )
        } else {
            binding.txtBanMsg.setTextColor(
                resources.getColor(R.color.black, context?.theme)
            )
        }

        // Back closes the whole activity instead of popping to the screen that sent the user here.
        onBackPressed {
            requireActivity().finish()
        }

        // Home runs its device checks again in onCreateView, so an unchanged device lands back
        // here.
        binding.btnRetry.setOnClickListener {
            findNavController().navigate(R.id.homeFragment)
        }

        return binding.root
    }

}
