/*
 * Acts as a HintDialog handler that opens response.upgradeUrl with an ACTION_VIEW intent started
 * from HomeFragment.
 */
package com.weldeno.flygonetwork.ui.fragment

import android.content.Intent
import android.net.Uri
import com.weldeno.flygonetwork.bean.responseBean.UpDataApp
import unnamed.HintDialog

internal class UpdateAppDialogAction(private val response: UpDataApp, private val fragment: HomeFragment) : (HintDialog) -> Unit {
    override fun invoke(dialog: HintDialog) {
        // Failures in parsing or launching, such as no app able to handle the URI, are caught and
        // only printed.
        try {
            val uri = Uri.parse(response.upgradeUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            fragment.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
