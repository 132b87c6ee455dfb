/*
 * Checks the framing used with the lock: ble_send_command cuts a frame into a run of PACKET_SIZE
 * packets, and BleConnector.gather and trim must join them back into the exact frame. Further
 * tests cover FVBuleManager.checkFrame, the packet counters and the XOR encoding of the open-door
 * frame.
 */
package com.example.administrator.bluetest.fvblue.bluemanager;

import com.example.administrator.bluetest.fvblue.bluemanager.bluetooth.BleConnector;
import com.example.administrator.bluetest.fvblue.bluemanager.utils.BleCmdProtocol;
import com.example.administrator.bluetest.fvblue.bluemanager.utils.BleOfflineProtocol;
import com.zalbevo.smartlock.standin.Lock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The frames on the wire: cut into 20-byte packets and gathered back, then checked.
 */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    /**
     * Feeds the packets to gather one at a time; gather must return true on the final packet and
     * on no earlier one, and trim's output is what gets compared.
     */
    private static byte[] roundTrip(byte[] frame) {
        byte[] packets = BleCmdProtocol.ble_send_command(frame);
        ByteArrayOutputStream gathered = new ByteArrayOutputStream();
        for (int i = 0; i < packets.length; i += BleConnector.PACKET_SIZE) {
            boolean last = BleConnector.gather(gathered, BleCmdProtocol.subBytes(packets, i, BleConnector.PACKET_SIZE));
            assertEquals(i + BleConnector.PACKET_SIZE == packets.length, last);
        }
        return BleConnector.trim(gathered.toByteArray());
    }

    @Test
    public void framesOfOneAndManyPacketsComeBackWhole() {
        byte[] single = Lock.reply(BleOfflineProtocol.OFFLINE_DEVICE_UNLOCK_COM, new byte[]{0});
        assertArrayEquals(single, roundTrip(single));
        byte[] unlock = BleOfflineProtocol.BLEUnLock("1111111111111111111111", "ABCDEF123456XY7890", "99999999");
        // This unlock frame takes six packets.
        assertEquals(6, BleCmdProtocol.ble_send_command(unlock).length / BleConnector.PACKET_SIZE);
        assertArrayEquals(unlock, roundTrip(unlock));
    }

    @Test
    public void aReplyIsTakenOnlyWithItsChecksumAndCommand() {
        byte[] request = BleOfflineProtocol.BLEDeviceReSet("CUSTOMER-0001");
        byte[] reply = Lock.reply(BleOfflineProtocol.OFFLINE_DEVICE_RESET_COM, new byte[]{0});
        // A reply that passes comes back as the same array; a changed byte, another command or a
        // two-byte fragment give null.
        assertSame(reply, FVBuleManager.checkFrame(reply, request));

        byte[] corrupted = reply.clone();
        corrupted[3] = 1;
        assertNull(FVBuleManager.checkFrame(corrupted, request));
        byte[] other = Lock.reply(BleOfflineProtocol.OFFLINE_SET_DEVICE_INFO_COM, new byte[]{0});
        assertNull(FVBuleManager.checkFrame(other, request));
        assertNull(FVBuleManager.checkFrame(new byte[]{reply[0], reply[1]}, request));
    }

    @Test
    public void packetsAreNumberedInTurnPastTwoHundredAndFiftyFive() {
        byte[] unlock = BleOfflineProtocol.BLEUnLock("1111111111111111111111", "ABCDEF123456XY7890", "99999999");
        // Sixty commands of six packets are 360 packets, so the counters in bytes 1 and 2 must run
        // past 255 and keep counting up across commands; -1 means no packet seen yet.
        int frame = -1;
        int transfer = -1;
        for (int command = 0; command < 60; command++) {
            byte[] packets = BleCmdProtocol.ble_send_command(unlock);
            for (int i = 0; i < packets.length; i += BleConnector.PACKET_SIZE) {
                if (frame >= 0) {
                    // & 0xFF reads the byte unsigned, so 255 followed by 0 passes as (255 + 1) %
                    // 256 = 0.
                    assertEquals((frame + 1) % 256, packets[i + 1] & 0xFF);
                    assertEquals((transfer + 1) % 256, packets[i + 2] & 0xFF);
                }
                frame = packets[i + 1] & 0xFF;
                transfer = packets[i + 2] & 0xFF;
            }
        }
    }

    @Test
    public void anOpenDoorFrameCarriesItsBytesUnderAKeyPast127() {
        String digest = "0123456789abcdef";
        // 0xC5 is 197, above 127, so the key cannot be held as a positive signed byte.
        byte[] frame = BleCmdProtocol.ble_send_request_open_door(digest, "00:11:22:33:44:55", 0xC5);
        // Decodes everything after the first three bytes in place with the same MAC and key; byte
        // 0 must be 0x01 and the digest starts at byte 2.
        byte[] payload = BleCmdProtocol.subBytes(frame, 3, frame.length - 3);
        BleCmdProtocol.xorDecode(payload, "00:11:22:33:44:55", 0xC5);
        assertEquals(0x01, payload[0]);
        assertEquals(digest, new String(payload, 2, digest.length(), StandardCharsets.US_ASCII));
    }
}
