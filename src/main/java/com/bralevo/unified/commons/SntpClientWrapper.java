package com.bralevo.unified.commons;

import com.bralevo.unified.utils.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.TimeZone;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Reads the current time from an SNTP server (RFC 4330), so a footer year does not depend on the
 * device clock.
 */
public class SntpClientWrapper {

    private static final String LOG_TAG = "SntpClientWrapper";

    private static final String NTP_HOST = "pool.ntp.org";
    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MS = 5000;

    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /**
     * Seconds from 1900-01-01, where NTP time starts, to 1970-01-01.
     */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    /**
     * The request runs on the io scheduler and the year is delivered on the main thread. When the
     * server cannot be reached, the year of the device clock is delivered instead, so subscribers
     * always get a value.
     */
    public Single<Integer> getYearSingle() {
        return Single.fromCallable(this::requestTime)
                .map(SntpClientWrapper::yearOf)
                .onErrorReturn(throwable -> {
                    Logger.e(LOG_TAG, "SNTP request failed", throwable);
                    return Calendar.getInstance().get(Calendar.YEAR);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static int yearOf(long timeMillis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Returns the server's transmit time in milliseconds since 1970.
     */
    private long requestTime() throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            InetAddress address = InetAddress.getByName(NTP_HOST);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            if (response.getLength() < NTP_PACKET_SIZE) {
                throw new IOException("Short SNTP response: " + response.getLength() + " bytes");
            }
            long seconds = readUnsigned32(buffer, TRANSMIT_TIME_OFFSET);
            long fraction = readUnsigned32(buffer, TRANSMIT_TIME_OFFSET + 4);
            if (seconds == 0) {
                throw new IOException("SNTP response without transmit time");
            }
            return (seconds - OFFSET_1900_TO_1970) * 1000L + (fraction * 1000L) / 0x100000000L;
        }
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24)
                | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8)
                | (buffer[offset + 3] & 0xFFL);
    }
}
