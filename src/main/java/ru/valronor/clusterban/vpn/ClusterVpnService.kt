package ru.valronor.clusterban.vpn

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import ru.valronor.clusterban.R
import ru.valronor.clusterban.blocker.BlockStore
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * Локальный VPN, который фильтрует DNS.
 *
 * Only the DNS server address inside the VPN is routed into the tun, so all other traffic goes
 * around it. A query for a blocked host gets NXDOMAIN; every other query is relayed to the
 * network's DNS server.
 */
class ClusterVpnService : VpnService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, notification())
        // Already up: blocks are read on every query, so the new ones apply as they are.
        if (tun != null) return START_STICKY

        // Read before the VPN is up, while the active network is still the real one.
        val dnsServer = getSystemService(ConnectivityManager::class.java)
            ?.let { it.getLinkProperties(it.activeNetwork) }
            ?.dnsServers?.firstOrNull()
        val established = Builder()
            .setSession(getString(R.string.app_name))
            .addAddress(TUN_ADDRESS, 32)
            .addDnsServer(DNS_ADDRESS)
            .addRoute(DNS_ADDRESS, 32)
            .setBlocking(true)
            .establish()
        if (established == null) {
            // No consent: nothing to filter with.
            stopSelf()
            return START_NOT_STICKY
        }
        tun = established
        thread(name = "ClusterVpnService") {
            runLoop(
                FileInputStream(established.fileDescriptor),
                FileOutputStream(established.fileDescriptor),
                dnsServer?.let { InetSocketAddress(it, DnsQuery.DNS_PORT) },
                ::protect,
            )
        }
        return START_STICKY
    }

    override fun onDestroy() {
        closeTun()
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    /**
     * Reads packets from [input] until it closes and writes the answers to [output], one packet a
     * write. Queries that are not blocked go to [dnsServer] over a socket passed to [protect]
     * first, so that it stays out of the VPN; without a server they get no answer.
     */
    internal fun runLoop(
        input: InputStream,
        output: OutputStream,
        dnsServer: InetSocketAddress?,
        protect: (DatagramSocket) -> Boolean,
    ) {
        val store = BlockStore(this)
        val relays = Executors.newCachedThreadPool()
        val buffer = ByteArray(MAX_PACKET)
        try {
            while (true) {
                val length = input.read(buffer)
                if (length < 0) break
                val query = DnsQuery.parse(buffer, length) ?: continue
                if (query.name in store.blockedHosts()) {
                    write(output, query.reply(query.nxdomain()))
                } else if (dnsServer != null) {
                    relays.execute { relay(query, dnsServer, protect, output) }
                }
            }
        } catch (_: IOException) {
            // The tun is closed: the VPN is down.
        } finally {
            relays.shutdownNow()
        }
    }

    private fun relay(query: DnsQuery, dnsServer: InetSocketAddress, protect: (DatagramSocket) -> Boolean, output: OutputStream) {
        try {
            DatagramSocket().use { socket ->
                protect(socket)
                socket.soTimeout = RELAY_TIMEOUT_MS
                socket.send(DatagramPacket(query.dns, query.dns.size, dnsServer))
                val answer = DatagramPacket(ByteArray(MAX_PACKET), MAX_PACKET)
                socket.receive(answer)
                write(output, query.reply(answer.data.copyOf(answer.length)))
            }
        } catch (_: IOException) {
            // No answer in time, or the tun is closed: the asker retries.
        }
    }

    private fun write(output: OutputStream, packet: ByteArray) = synchronized(output) { output.write(packet) }

    private fun notification() = NotificationManagerCompat.from(this).run {
        createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("VPN-фильтр")
                .build()
        )
        NotificationCompat.Builder(this@ClusterVpnService, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("VPN-фильтр активен: заблокированные кластеры недоступны.")
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "vpn_filter"
        private const val MAX_PACKET = 32767
        private const val RELAY_TIMEOUT_MS = 5000

        /** The tun's own private address, and the DNS server that exists only inside the VPN. */
        private val TUN_ADDRESS: InetAddress = InetAddress.getByAddress(byteArrayOf(10, 53, 0, 1))
        private val DNS_ADDRESS: InetAddress = InetAddress.getByAddress(byteArrayOf(10, 53, 0, 2))

        @Volatile
        private var tun: ParcelFileDescriptor? = null

        fun start(context: Context) =
            ContextCompat.startForegroundService(context, Intent(context, ClusterVpnService::class.java))

        fun stop(context: Context) {
            closeTun()
            context.stopService(Intent(context, ClusterVpnService::class.java))
        }

        /** True only while the tun is up. */
        fun isRunning(): Boolean = tun != null

        private fun closeTun() {
            tun?.close()
            tun = null
        }
    }
}
