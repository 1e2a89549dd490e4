/*
 * Hosts the Compose UI and connects it to a VpnClusterBlocker created in onCreate. The UI requests
 * VPN access through a callback, which launches the system consent intent only when one is needed.
 * A granted result calls onVpnPermissionGranted, while any other result only refreshes the
 * blocker. The blocker is also refreshed on every resume.
 */
package ru.valronor.clusterban

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ru.valronor.clusterban.blocker.VpnClusterBlocker
import ru.valronor.clusterban.ui.App

class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate, which runs before onResume and before any launcher result or UI
     * callback can read it.
     */
    private lateinit var blocker: VpnClusterBlocker

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val vpnPermissionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            blocker.onVpnPermissionGranted()
        } else {
            // A denied or cancelled consent dialog ends up here, and refresh runs in
            // lifecycleScope, so it is cancelled if the activity is destroyed.
            lifecycleScope.launch { blocker.refresh() }
        }
    }

    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        blocker = VpnClusterBlocker(this)
        ensureNotificationPermission()
        setContent {
            val scope = rememberCoroutineScope()
            App(blocker = blocker, scope = scope, onRequestVpnPermission = { _, _ -> requestVpnPermission() })
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { blocker.refresh() }
    }

    private fun requestVpnPermission() {
        // prepare() returns null when the VPN permission has already been granted
        val intent = VpnService.prepare(this)
        if (intent != null) {
            vpnPermissionLauncher.launch(intent)
        } else {
            blocker.onVpnPermissionGranted()
        }
    }

    private fun ensureNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so earlier
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}
