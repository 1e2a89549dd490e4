package ru.valronor.clusterban.vpn

/**
 * A DNS query read from the tun: an IPv4/UDP packet to port 53 whose payload asks one question.
 *
 * [name] is the question's name, lower-cased. The payload is copied, so the read buffer can be reused.
 */
internal class DnsQuery private constructor(
    private val packet: ByteArray,
    private val headerLength: Int,
    val dns: ByteArray,
    val name: String,
    private val questionEnd: Int,
) {
    /** The answer for a blocked name: the query's id and question, RCODE 3 (NXDOMAIN). */
    fun nxdomain(): ByteArray {
        val answer = dns.copyOf(questionEnd)
        // QR set, opcode and RD kept; RA set, RCODE 3. One question, no records.
        answer[2] = (0x80 or (dns[2].toInt() and 0x79)).toByte()
        answer[3] = 0x83.toByte()
        answer.fill(0, 4, 12)
        answer[5] = 1
        return answer
    }

    /** Wraps [payload] in an IPv4/UDP packet from the DNS server back to the asker. */
    fun reply(payload: ByteArray): ByteArray {
        val length = 28 + payload.size
        val out = ByteArray(length)
        out[0] = 0x45
        putShort(out, 2, length)
        out[8] = 64
        out[9] = UDP
        packet.copyInto(out, 12, 16, 20)
        packet.copyInto(out, 16, 12, 16)
        putShort(out, 10, fold(sum(out, 0, 20)))
        packet.copyInto(out, 20, headerLength + 2, headerLength + 4)
        packet.copyInto(out, 22, headerLength, headerLength + 2)
        putShort(out, 24, 8 + payload.size)
        payload.copyInto(out, 28)
        val udp = fold(sum(out, 12, 20) + UDP + 8 + payload.size + sum(out, 20, length))
        putShort(out, 26, if (udp == 0) 0xFFFF else udp)
        return out
    }

    companion object {
        const val DNS_PORT = 53
        private const val UDP: Byte = 17

        /** Returns null for anything that is not an IPv4/UDP DNS query with a question. */
        fun parse(buffer: ByteArray, length: Int): DnsQuery? {
            if (length < 20 || buffer[0].toInt() shr 4 != 4 || buffer[9] != UDP) return null
            val headerLength = (buffer[0].toInt() and 0x0F) * 4
            val total = minOf(length, short(buffer, 2))
            if (total < headerLength + 8 || short(buffer, headerLength + 2) != DNS_PORT) return null
            val udpEnd = minOf(total, headerLength + short(buffer, headerLength + 4))
            val dns = buffer.copyOfRange(headerLength + 8, maxOf(headerLength + 8, udpEnd))
            if (dns.size < 12 || dns[2].toInt() and 0x80 != 0 || short(dns, 4) == 0) return null
            val name = StringBuilder()
            var pos = 12
            while (pos < dns.size && dns[pos].toInt() != 0) {
                val label = dns[pos].toInt() and 0xFF
                // A question's name has plain labels only, never a compression pointer.
                if (label > 63 || pos + 1 + label > dns.size) return null
                if (name.isNotEmpty()) name.append('.')
                name.append(String(dns, pos + 1, label, Charsets.US_ASCII))
                pos += 1 + label
            }
            val questionEnd = pos + 5
            if (questionEnd > dns.size) return null
            return DnsQuery(buffer.copyOf(headerLength + 8), headerLength, dns, name.toString().lowercase(), questionEnd)
        }

        private fun short(data: ByteArray, at: Int): Int =
            ((data[at].toInt() and 0xFF) shl 8) or (data[at + 1].toInt() and 0xFF)

        private fun putShort(data: ByteArray, at: Int, value: Int) {
            data[at] = (value shr 8).toByte()
            data[at + 1] = value.toByte()
        }

        /** The ones' complement sum of 16-bit words, an odd last byte padded with zero. */
        private fun sum(data: ByteArray, from: Int, to: Int): Int {
            var sum = 0
            for (i in from until to step 2) {
                sum += if (i + 1 < to) short(data, i) else (data[i].toInt() and 0xFF) shl 8
            }
            return sum
        }

        private fun fold(sum: Int): Int {
            var folded = sum
            while (folded shr 16 != 0) folded = (folded and 0xFFFF) + (folded shr 16)
            return folded.inv() and 0xFFFF
        }
    }
}
