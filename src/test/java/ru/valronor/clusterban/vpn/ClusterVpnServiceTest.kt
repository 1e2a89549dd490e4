package ru.valronor.clusterban.vpn

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.valronor.clusterban.blocker.BlockStore
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ClusterVpnServiceTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val asker = byteArrayOf(10, 53, 0, 1)
    private val server = byteArrayOf(10, 53, 0, 2)

    /** The tun stand-in: one packet a read and one a write, as a tun device gives them. */
    private val toTun = LinkedBlockingQueue<ByteArray>()
    private val fromTun = LinkedBlockingQueue<ByteArray>()

    /** The network's DNS server stand-in on loopback: it answers each query with no records. */
    private val dns = DatagramSocket(0, InetAddress.getLoopbackAddress())
    private val answers = LinkedBlockingQueue<ByteArray>()

    @Before
    fun startLoop() {
        BlockStore(app).blockedClusterIds = setOf(2)
        thread(isDaemon = true) {
            val packet = DatagramPacket(ByteArray(512), 512)
            while (!dns.isClosed) {
                runCatching { dns.receive(packet) }.onFailure { return@thread }
                val answer = packet.data.copyOf(packet.length).also { it[2] = 0x81.toByte(); it[3] = 0x80.toByte() }
                answers.put(answer)
                dns.send(DatagramPacket(answer, answer.size, packet.socketAddress))
            }
        }
        val input = object : InputStream() {
            override fun read() = throw UnsupportedOperationException()
            override fun read(b: ByteArray, off: Int, len: Int): Int {
                val packet = toTun.take()
                packet.copyInto(b, off)
                return if (packet.isEmpty()) -1 else packet.size
            }
        }
        val output = object : OutputStream() {
            override fun write(b: Int) = throw UnsupportedOperationException()
            override fun write(b: ByteArray, off: Int, len: Int) = fromTun.put(b.copyOfRange(off, off + len))
        }
        val service = Robolectric.buildService(ClusterVpnService::class.java).create().get()
        val upstream = InetSocketAddress(InetAddress.getLoopbackAddress(), dns.localPort)
        thread(isDaemon = true) { service.runLoop(input, output, upstream) { true } }
    }

    @After
    fun stopLoop() {
        toTun.put(ByteArray(0))
        dns.close()
    }

    @Test
    fun blockedHostGetsNxdomainAndOtherPacketsNothing() {
        toTun.put(ipv4(17, 123, ByteArray(48)))
        toTun.put(ipv4(6, 53, ByteArray(20)))
        toTun.put(ipv4(17, 53, query(0x1234, "LOGIN2.tanksblitz.ru")))

        val dnsReply = payloadOf(fromTun.poll(5, TimeUnit.SECONDS))
        assertEquals(0x1234, short(dnsReply, 0))
        assertEquals(0x8183, short(dnsReply, 2))
        assertArrayEquals(byteArrayOf(0, 1, 0, 0, 0, 0, 0, 0), dnsReply.copyOfRange(4, 12))
        assertArrayEquals(query(0x1234, "LOGIN2.tanksblitz.ru").copyOfRange(12, 38), dnsReply.copyOfRange(12, dnsReply.size))
        assertNull(fromTun.poll(500, TimeUnit.MILLISECONDS))
        assertNull(answers.poll())
    }

    @Test
    fun otherQueriesAreRelayedAndALiftedBlockAppliesAtOnce() {
        toTun.put(ipv4(17, 53, query(7, "news.example")))
        assertArrayEquals(answers.poll(5, TimeUnit.SECONDS), payloadOf(fromTun.poll(5, TimeUnit.SECONDS)))

        BlockStore(app).blockedClusterIds = emptySet()
        toTun.put(ipv4(17, 53, query(8, "login2.tanksblitz.ru")))
        val relayed = payloadOf(fromTun.poll(5, TimeUnit.SECONDS))
        assertArrayEquals(answers.poll(5, TimeUnit.SECONDS), relayed)
        assertEquals(0x8180, short(relayed, 2))
    }

    @Test
    fun startAndStopReachTheServiceThatStopsItselfWithoutATun() {
        ClusterVpnService.start(app)
        val intent = shadowOf(app).nextStartedService
        assertEquals(ClusterVpnService::class.java.name, intent.component?.className)
        val service = Robolectric.buildService(ClusterVpnService::class.java, intent).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(ClusterVpnService.isRunning())

        ClusterVpnService.stop(app)
        assertEquals(ClusterVpnService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }

    private fun query(id: Int, name: String): ByteArray = ByteArrayOutputStream().apply {
        write(byteArrayOf((id shr 8).toByte(), id.toByte(), 1, 0, 0, 1, 0, 0, 0, 0, 0, 0))
        name.split('.').forEach { write(it.length); write(it.toByteArray()) }
        write(byteArrayOf(0, 0, 1, 0, 1))
    }.toByteArray()

    /** A packet from the asker's port 40000 to [port] of the DNS address, checksums left 0. */
    private fun ipv4(protocol: Int, port: Int, payload: ByteArray): ByteArray {
        val packet = ByteArray(28 + payload.size)
        packet[0] = 0x45
        putShort(packet, 2, packet.size)
        packet[8] = 64
        packet[9] = protocol.toByte()
        asker.copyInto(packet, 12)
        server.copyInto(packet, 16)
        putShort(packet, 20, 40000)
        putShort(packet, 22, port)
        putShort(packet, 24, 8 + payload.size)
        payload.copyInto(packet, 28)
        return packet
    }

    /** Checks that [packet] goes from the DNS address's port 53 back to the asker, checksums right. */
    private fun payloadOf(packet: ByteArray?): ByteArray {
        assertNotNull(packet)
        val udp = packet!!.copyOfRange(20, packet.size)
        assertEquals(packet.size, short(packet, 2))
        assertArrayEquals(server + asker, packet.copyOfRange(12, 20))
        assertEquals(53, short(udp, 0))
        assertEquals(40000, short(udp, 2))
        assertEquals(udp.size, short(udp, 4))
        assertEquals(0xFFFF, onesSum(packet.copyOf(20)))
        assertEquals(0xFFFF, onesSum(packet.copyOfRange(12, 20), byteArrayOf(0, 17, 0, udp.size.toByte()), udp))
        return udp.copyOfRange(8, udp.size)
    }

    private fun onesSum(vararg parts: ByteArray): Int {
        var sum = 0
        for (part in parts) {
            for (i in part.indices step 2) {
                sum += ((part[i].toInt() and 0xFF) shl 8) + if (i + 1 < part.size) part[i + 1].toInt() and 0xFF else 0
            }
        }
        while (sum > 0xFFFF) sum = (sum and 0xFFFF) + (sum shr 16)
        return sum
    }

    private fun short(data: ByteArray, at: Int) = ((data[at].toInt() and 0xFF) shl 8) or (data[at + 1].toInt() and 0xFF)

    private fun putShort(data: ByteArray, at: Int, value: Int) {
        data[at] = (value shr 8).toByte()
        data[at + 1] = value.toByte()
    }
}
