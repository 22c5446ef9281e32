/*
 * Drives a Bluetooth LE card reader over GATT. Each request is wrapped in a checksummed frame and
 * written to a control characteristic. Answers arrive as notifications, which
 * onCharacteristicChanged reassembles from 20-byte fragments, validates, decrypts when needed and
 * enqueues for exchange to collect. connectionInit must run first: it connects, maps the service
 * characteristics, enables notifications, sets feature flags from the firmware revision and runs
 * an AES challenge that yields the session key, after which exchange encrypts its frames. powerOn,
 * setProtocol, transmit and transmitApdu are built on exchange. protocolState is shared with
 * status notifications under its own lock, and battery readings are shared under batteryLock.
 */
package com.obvario.smartcardio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import javax.smartcardio.CardException;

/**
 * Controls a Bluetooth card terminal through its GATT services.
 */

final class Acr3901uS1Terminal extends BluetoothTerminal {
    // Largest block of an APDU sent in one packet
    private static final int PACKET_SIZE = 261;
    /**
     * Size of each notification fragment; reassembleFragment requires every fragment except the
     * last of a frame to be exactly this long.
     */
    private static final int LENGTH_SIZE = 20;

    /**
     * Identifiers matched against the discovered GATT services in connectionInit; the device info,
     * battery and card services each supply their own characteristics.
     */
    private static final UUID SERVICE_DEVICE_INFO_UUID =
            UUID.fromString("AE44180A-6E87-DF33-ADB8-51DFD29BE725");
    private static final UUID MODEL_NUMBER_UUID =
            UUID.fromString("AE442A24-6E87-DF33-ADB8-51DFD29BE725");
    private static final UUID SERIAL_NUMBER_UUID =
            UUID.fromString("AE442A25-6E87-DF33-ADB8-51DFD29BE725");
    private static final UUID FIRMWARE_REVISION_UUID =
            UUID.fromString("AE442A26-6E87-DF33-ADB8-51DFD29BE725");
    private static final UUID MANUFACTURER_NAME_UUID =
            UUID.fromString("AE442A29-6E87-DF33-ADB8-51DFD29BE725");
    private static final UUID SERVICE_BATTERY_UUID =
            UUID.fromString("AE44180F-6E87-DF33-ADB8-51DFD29BE725");
    private static final UUID BATTERY_LEVEL_UUID =
            UUID.fromString("AE442A19-6E87-DF33-ADB8-51DFD29BE725");
    private static final UUID SERVICE_CARD_UUID =
            UUID.fromString("AE448001-6E87-DF33-ADB8-51DFD29BE725");
    private static final UUID NOTIFICATION_UUID =
            UUID.fromString("AE448002-6E87-DF33-ADB8-51DFD29BE725");
    private static final UUID CONTROL_UUID =
            UUID.fromString("AE448003-6E87-DF33-ADB8-51DFD29BE725");
    private static final UUID STATUS_UUID =
            UUID.fromString("AE448004-6E87-DF33-ADB8-51DFD29BE725");

    /**
     * Lists only the card service; the device info and battery services are looked up during
     * connection but are not listed here.
     */
    public static final UUID[] SUPPORTED_SERVICES = {
            SERVICE_CARD_UUID
    };

    // Characteristics
    private BluetoothGattCharacteristic modelCharacteristic;
    private BluetoothGattCharacteristic serialCharacteristic;
    private BluetoothGattCharacteristic firmwareCharacteristic;
    private BluetoothGattCharacteristic manufacturerCharacteristic;
    private BluetoothGattCharacteristic batteryCharacteristic;
    /**
     * Requests are written to controlCharacteristic, responses come back on
     * notificationCharacteristic and card events on statusCharacteristic; exchange refuses to run
     * while either of the first two is null.
     */
    private BluetoothGattCharacteristic controlCharacteristic;
    private BluetoothGattCharacteristic notificationCharacteristic;
    private BluetoothGattCharacteristic statusCharacteristic;

    // Notification reassembly (Bluetooth sends data in 20-byte fragments)
    private ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
    /**
     * Number of fragments still expected for the frame being built; zero means the next
     * notification is treated as the first fragment of a new frame.
     */
    private int pendingFragments;
    /**
     * Exact size required of the final fragment: the frame size modulo LENGTH_SIZE, with a
     * remainder of zero mapped to a full LENGTH_SIZE.
     */
    private int lastFragmentSize;

    // Encryption state
    private boolean encrypted;
    /**
     * Key used for the challenge in connectionInit; setMasterKey overwrites these bytes in place
     * rather than replacing the array.
     */
    private byte[] defaultKey = {0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};

    /**
     * Filled during authentication from eight bytes of the reader's random and eight of the
     * host's; exchange encrypts and onCharacteristicChanged decrypts with it while encrypted is
     * true.
     */
    private byte[] sessionKey = new byte[16];

    // Battery
    private int batteryLevel;

    /**
     * batteryLevel and this flag are written by battery notifications and by getBatteryStatus, in
     * both places under batteryLock; the flag tells getBatteryStatus whether a read is still
     * needed.
     */
    private boolean batteryLevelKnown;

    private final Object batteryLock = new Object();
    // Firmware-dependent capabilities
    private boolean supportsProtocolSelect;
    /**
     * Both flags are set only from the firmware revision in connectionInit: supportsProtocolSelect
     * lets setProtocol and powerOn send protocol parameters, and extendedLength switches
     * transmitApdu to block-wise transfer.
     */
    private boolean extendedLength;

    /**
     * Creates an Acr3901uS1Terminal object to control a Bluetooth terminal.
     *
     * @param manager Bluetooth manager.
     * @param device  Bluetooth device.
     */
    public Acr3901uS1Terminal(BluetoothTerminalManager manager,
                                  BluetoothDevice device) {
        super(manager, device);
        // Status 3 has bits 1 and 2 set, so setProtocol accepts a request naming either protocol
        // bit; the offset starts at 0 and is raised later by card status and protocol selection.
        protocolState.setStatus(3);
        protocolState.setOffset(0);
        protocolState.setLength(4800);
        protocolState.setChecksum(12903);
        protocolState.setFlags(600000);
    }

    /**
     * One block of the extended-length exchange: a block type byte and pLen bytes of pData
     * starting at offset. The private constructor leaves creation to the enclosing terminal.
     */
    public final class Packet {
        private byte type; // block type
        private int offset; // data offset
        private int pLen; // data length
        private byte[] pData; // data buffer

        private Packet() {
        }
    }

    /**
     * Sends one block and returns the reader's answer block. The outgoing frame uses command 0x67
     * and carries the type byte followed by the block data; the reply must come back with command
     * 0x17. In the reply the type sits at byte 3 and the data runs from byte 4 up to the checksum,
     * so a 10-byte reply yields a type and 5 data bytes.
     */
    private Packet txRxPacket(Packet txPkt, long timeout)
            throws NotConnectedException, RequestFailedException, ConnectionErrorException,
            Acr3901uS1ReaderErrorException, CharacteristicNotFoundException, WriteFailedException,
            ResponseFailedException, InterruptedException, TimeoutException {

        int txBufLen;
        byte[] txPktBuf = null;
        byte[] txBuf = null;
        byte[] rxBuf = null;
        Packet rxPkt = new Packet();

        // The type byte precedes the data, hence one extra byte; with null data or a zero length
        // only the type byte is sent.
        txBufLen = txPkt.pLen + 1;
        txPktBuf = new byte[txBufLen];
        txPktBuf[0] = txPkt.type;
        if (txPkt.pData != null && txPkt.pLen > 0) {
            System.arraycopy(txPkt.pData, txPkt.offset, txPktBuf, 1, txPkt.pLen);
        }
        txBuf = buildFrame((byte) 0x67, txPktBuf, txBufLen);
        rxBuf = exchange(txBuf, (byte) 0x17, timeout);
        rxPkt.type = 0;
        rxPkt.pLen = 0;
        // A reply of four bytes or fewer carries no type and leaves it 0, which transmitApdu
        // treats as a final block.
        if (rxBuf.length > 4) {
            rxPkt.type = rxBuf[3];
        }

        // The three header bytes, the type and the checksum are excluded; clamping to zero gives
        // an empty data array instead of a negative size.
        rxPkt.pLen = rxBuf.length - 5;
        if (rxPkt.pLen < 0) {
            rxPkt.pLen = 0;
        }
        rxPkt.pData = new byte[rxPkt.pLen];
        if (rxPkt.pLen > 0) {
            System.arraycopy(rxBuf, 4, rxPkt.pData, 0, rxPkt.pLen);
        }
        return rxPkt;
    }

    /**
     * Layout is the command, a little-endian length equal to the data size plus one, the data, and
     * an XOR checksum of all earlier bytes. Two data bytes give six bytes: cmd, 3, 0, d0, d1, xor.
     * Null data or a non-positive dataLen gives the four-byte frame cmd, 1, 0, xor. Only the first
     * dataLen bytes of data are copied.
     */
    private static byte[] buildFrame(byte cmd, byte[] data, int dataLen) {
        int bufLen;
        int payLoadLen;
        if (data != null && dataLen > 0) {
            payLoadLen = 1 + dataLen;
            bufLen = 4 + dataLen;
        } else {
            payLoadLen = 1;
            bufLen = 4;
        }
        byte[] buf = new byte[bufLen];
        buf[0] = cmd;
        buf[1] = (byte) (payLoadLen & 0xFF);
        buf[2] = (byte) ((payLoadLen >> 8) & 0xFF);
        if (data != null && dataLen > 0) {
            System.arraycopy(data, 0, buf, 3, dataLen);
        }
        // The checksum also covers the command and length bytes, which matches the test in
        // isValidFrame on the receive side.
        buf[bufLen - 1] = xorChecksum(buf, 0, bufLen - 1);
        return buf;
    }

    /**
     * Sends one frame and waits for the response whose command byte, with the high bit masked off,
     * equals expectedCmd. The whole response frame is returned, header and checksum included, so
     * callers strip the three header bytes and the trailing checksum themselves.
     */
    private byte[] exchange(byte[] txBuf, byte expectedCmd, long timeout)
            throws NotConnectedException, RequestFailedException, ConnectionErrorException,
            Acr3901uS1ReaderErrorException, CharacteristicNotFoundException, WriteFailedException,
            ResponseFailedException, InterruptedException, TimeoutException {
        // Fails before touching GATT when the link is down or connectionInit did not find the card
        // characteristics.
        if (getState() != BluetoothProfile.STATE_CONNECTED) {
            throw new NotConnectedException();
        }
        if (controlCharacteristic == null || notificationCharacteristic ==
                null) {
            throw new CharacteristicNotFoundException();
        }
        byte[] instr = txBuf;
        // After authentication the plain frame is padded and encrypted with the session key, then
        // carried as the data of an outer frame with command 0x72.
        if (encrypted) {
            byte[] enc = null;
            try {
                enc = AesCipher.aesEncryptPadded(sessionKey, txBuf);
            } catch (GeneralSecurityException e) {
                throw new ConnectionErrorException("Encryption failed");
            }
            instr = buildFrame((byte) 0x72, enc, enc == null ? 0 : enc.length);
        }
        clearResponses();
        this.writeCharacteristic(controlCharacteristic, instr);
        boolean done = false;
        // Up to ten unrelated responses are tolerated, and the tenth throws; null results and wait
        // extensions do not use up this budget.
        int maxRetries = 10;
        byte[] rxBuf = null;
        long effectiveTimeout = timeout;
        while (!done) {
            rxBuf = receive(effectiveTimeout);
            if (rxBuf != null) {
                // The low seven bits identify the response. A set high bit marks an error reply,
                // whose code is read from byte 3 when the frame is longer than four bytes and is
                // otherwise -1.
                byte msgType = (byte) (rxBuf[0] & 0x7F);
                if (msgType == expectedCmd) {
                    boolean isErr = (rxBuf[0] & 0x80) != 0;
                    if (isErr) {
                        int errCode = rxBuf.length > 4 ? (rxBuf[3] & 0xFF) : -1;
                        throw new Acr3901uS1ReaderErrorException(errCode);
                    }
                    done = true;
                    effectiveTimeout = timeout;
                } else if (msgType == 0x18 && rxBuf.length > 5) {
                    // The reader asks for more time: byte 4 multiplies the timeout
                    long mult = rxBuf[4] & 0xFF;
                    // Only the next wait is stretched: with a timeout of 1000 and a multiplier of
                    // 3 the following receive waits 3000, and any later message restores the base
                    // timeout. A multiplier of 0 keeps the base value.
                    if (mult > 0) {
                        effectiveTimeout = timeout * mult;
                    } else {
                        effectiveTimeout = timeout;
                    }
                } else {
                    // A response for some other command is skipped and the wait goes on with the
                    // base timeout.
                    maxRetries--;
                    if (maxRetries <= 0) {
                        throw new ConnectionErrorException("Unexpected "
                                + "message type: " + msgType
                                + " (" + expectedCmd + ")");
                    }
                    effectiveTimeout = timeout;
                }
            } else {
                // A null receive result restarts the wait without using up the retry budget.
                effectiveTimeout = timeout;
            }
        }
        return rxBuf;
    }

    /**
     * Needs at least four bytes (command, two length bytes, checksum) and a last byte equal to the
     * XOR of all the others; null fails. The length field is not compared with the actual size.
     */
    private static boolean isValidFrame(byte[] buf) {
        if (buf == null || buf.length < 4) {
            return false;
        }
        byte checksum = xorChecksum(buf, 0, buf.length - 1);
        return (checksum == buf[buf.length - 1]);
    }

    /**
     * Appends one notification to responseBuffer and returns true once a whole frame is held. The
     * first fragment's bytes 1 and 2 give the little-endian length, and adding 3 gives the full
     * frame size. A length field of 40 gives 43 bytes; 43/20 is 2 with remainder 3, so three
     * fragments are expected and the last must be 3 bytes. A length field of 37 gives 40 bytes
     * with remainder 0, so two full fragments.
     */
    private boolean reassembleFragment(byte[] buf) {
        boolean complete = false;
        if (pendingFragments == 0) {
            // Too short to hold the length field, so the fragment is ignored and no frame is
            // started.
            if (buf.length <= 2) {
                return false;
            }
            int bufLen = buf[2] & 0xFF;
            bufLen <<= 8;
            bufLen |= buf[1] & 0xFF;
            bufLen += 3;
            int fragmentCount = bufLen / LENGTH_SIZE;
            lastFragmentSize = bufLen % LENGTH_SIZE;
            if (lastFragmentSize == 0) {
                lastFragmentSize = LENGTH_SIZE;
            } else {
                fragmentCount++;
            }
            pendingFragments = fragmentCount;
            // The buffer is cleared only when a new frame starts, so the next first fragment
            // overwrites any frame that was dropped partway.
            responseBuffer.reset();
            // ByteArrayOutputStream keeps its data in memory; the catch exists only because
            // write(byte[]) declares IOException.
            try {
                responseBuffer.write(buf);
            } catch (IOException ignored) {
            }
            // The first fragment is counted here, so a frame that fits in a single notification
            // completes at once.
            if (pendingFragments == 1) {
                pendingFragments = 0;
                complete = true;
            } else if (pendingFragments > 1) {
                pendingFragments -= 1;
            }
        } else if (pendingFragments == 1) {
            // A final fragment of the wrong size drops the frame. The counter is cleared first, so
            // the next notification is read as a new first fragment.
            pendingFragments = 0;
            if (buf.length != lastFragmentSize) {
                return false;
            }
            try {
                responseBuffer.write(buf);
            } catch (IOException ignored) {
            }
            complete = true;
        } else if (pendingFragments > 1) {
            // Middle fragments must be exactly LENGTH_SIZE bytes. Any other size drops the frame,
            // and that notification is discarded rather than read again as a header.
            if (buf.length == LENGTH_SIZE) {
                pendingFragments -= 1;
                try {
                    responseBuffer.write(buf);
                } catch (IOException ignored) {
                }
            } else {
                pendingFragments = 0;
            }
        }
        return complete;
    }

    /**
     * Builds the parameter block for the protocol value held in protocols.getIfsc() and sends it
     * framed with command 0x61, expecting reply 0x16. Value 1 gives a six-byte block, value 2 an
     * eight-byte block, and any other value throws IllegalArgumentException before anything is
     * sent. The reply body is not inspected; only reader errors, timeouts and link failures
     * surface as exceptions.
     */
    private void sendProtocolSelect(long timeout)
            throws NotConnectedException, RequestFailedException, ConnectionErrorException,
            Acr3901uS1ReaderErrorException, CharacteristicNotFoundException, WriteFailedException,
            ResponseFailedException, InterruptedException, TimeoutException {
        CounterState counterState = protocols.getPtsParams();
        int selectedProtocol = protocols.getIfsc();
        int instrLen;
        byte[] instr;
        if (selectedProtocol == 1) {
            instrLen = 6;
            instr = new byte[instrLen];
            instr[0] = 0x00;
            // Retries go in the high nibble and the remaining count in the low nibble; for example
            // 1 and 3 pack to 0x13.
            instr[1] = (byte) ((counterState.getRetries() << 4) |
                    counterState.getRemaining());
            // The inverse convention adds 2 to this byte; otherwise it is 0.
            instr[2] = (byte) (protocols.isInverseConvention() ? 2 : 0);
            instr[3] = (byte) protocols.getWi();
            instr[4] = (byte) protocols.getT0Params().getStartOffset();
            instr[5] = 0x00;
        } else if (selectedProtocol == 2) {
            StatusRegisters statusRegs = protocols.getT1Params();
            int sequence = statusRegs.getSequence();

            instrLen = 8;
            instr = new byte[instrLen];
            instr[0] = (byte) 1;
            instr[1] = (byte) ((counterState.getRetries() << 4) |
                    counterState.getRemaining());
            // Base value 16, or 18 with the inverse convention, combined by OR with the offset
            // from the T1 parameters.
            instr[2] = (byte) ((protocols.isInverseConvention() ? 18 : 16) | statusRegs.getOffset());
            instr[3] = (byte) protocols.getWi();
            // Count in the high nibble and length in the low nibble, packed the same way as byte
            // 1.
            instr[4] = (byte) (statusRegs.getCount() << 4 | statusRegs.getLength());
            instr[5] = 0x00;
            // A sequence of 0 or 255 is replaced by 32 before it is sent.
            if (sequence == 0 || sequence == 255) {
                sequence = 32;
            }
            instr[6] = (byte) sequence;
            instr[7] = 0x00;
        } else {
            throw new IllegalArgumentException("Invalid selected " +
                    "protocol");
        }

        exchange(buildFrame((byte) 0x61,
                instr, instrLen), (byte) 0x16, timeout);
    }

    /**
     * Prefers protocol bit 2 over bit 1 when both the request and the card's parsed protocols
     * allow it; a request of 3 for a card offering only bit 1 selects 1. A mismatch with the
     * terminal status bits or with the card throws TimeoutErrorException. A failed parameter
     * selection does not throw; the method then returns 0, the value stored through setIfsc.
     */
    @Override
    public final int setProtocol(int protocol, long timeout)
            throws TimeoutErrorException, InterruptedException {
        // Protocol selection
        if ((protocolState.getStatus() & protocol) == 0) {
            throw new TimeoutErrorException("Preferred protocols does " +
                    "not match with the terminal");
        }

        int preferredProtocol;
        if (((protocol & 2) != 0) &&
                ((protocols.getProtocols() & 2) != 0)) {
            preferredProtocol = 2;
        } else if (((protocol & 1) != 0) &&
                ((protocols.getProtocols() & 1) != 0)) {
            preferredProtocol = 1;
        } else {
            throw new TimeoutErrorException("Preferred protocols does " +
                    "not match with the card");
        }

        // Send the protocol parameters to the reader when the firmware supports it
        if (supportsProtocolSelect) {
            // Each attempt stores the chosen protocol and sends it. After a failure,
            // powerOnDefault and another try follow only while the pending counter is nonzero, and
            // the counter is cleared first. Exceptions from an attempt are swallowed and lead to a
            // 0 result.
            CounterState counterState = protocols.getPtsParams();
            boolean success;
            while (true) {
                if ((preferredProtocol & 2) !=
                        0) {
                    protocols.setIfsc(2);
                } else {
                    protocols.setIfsc(1);
                }
                try {
                    sendProtocolSelect(timeout);
                    success = true;
                } catch (AcsBaseException e) {
                    success = false;
                } catch (TimeoutException e) {
                    success = false;
                }
                if (success) {
                    // The remaining and retries counts are recorded as Di and Fi only after the
                    // reader has accepted the parameters.
                    protocols.setDi(counterState.getRemaining());
                    protocols.setFi(counterState.getRetries());
                    break;
                }
                if (counterState.getPending() == 0) {
                    break;
                }
                // Reset the card once and try again
                counterState.setPending(0);
                try {
                    powerOnDefault();
                } catch (AcsBaseException e) {
                    break;
                } catch (TimeoutException e) {
                    break;
                }
            }
            // Offset 6 marks a completed selection; powerOn checks it to send the parameters again
            // after the card is powered up.
            if (success) {
                synchronized (protocolState) {
                    protocolState.setOffset(6);
                }
            } else {
                // On failure the stored protocol is reset to 0 and the offset is left unchanged.
                protocols.setIfsc(0);
            }
        }
        else {
            // Firmware without parameter selection only records the choice locally, with no
            // traffic to the reader.
            protocols.setIfsc(preferredProtocol);
            synchronized (protocolState) {
                protocolState.setOffset(6);
            }
        }
        return protocols.getIfsc();
    }

    /**
     * Synchronized on the terminal, as getDeviceInfo and getBatteryStatus are. The three
     * notifications are turned off only while connected, each with a 5-second wait, and every
     * failure is ignored so that super.disconnect always runs.
     */
    @Override
    public final synchronized void disconnect() {
        getName();
        if (getState() == BluetoothProfile.STATE_CONNECTED) {
            // Notifications are turned off on a best-effort basis
            if (batteryCharacteristic != null) {
                try {
                    setNotification(batteryCharacteristic, false, 5000L);
                } catch (AcsBaseException e) {
                    e.getMessage();
                } catch (InterruptedException e1) {
                } catch (TimeoutException e1) {
                }
            }
            if (notificationCharacteristic != null) {
                try {
                    setNotification(notificationCharacteristic, false,
                            5000L);
                } catch (AcsBaseException e) {
                    e.getMessage();
                } catch (InterruptedException e1) {
                } catch (TimeoutException e1) {
                }
            }
            if (statusCharacteristic != null) {
                try {
                    setNotification(statusCharacteristic, false, 5000L);
                } catch (AcsBaseException e) {
                    e.getMessage();
                } catch (InterruptedException e1) {
                } catch (TimeoutException e1) {
                }
            }
        }
        super.disconnect();
    }

    /**
     * Routes a notification by characteristic object identity, comparing against the references
     * stored in connectionInit; null or empty values are ignored.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data == null || data.length <= 0) {
            return;
        }

        String uuid = characteristic.getUuid().toString();

        // Battery notifications cache the first byte as the level so that getBatteryStatus can
        // skip a read.
        if (characteristic == batteryCharacteristic) {
            synchronized (batteryLock) {
                batteryLevel = (data[0] & 0xFF);
                batteryLevelKnown = true;
            }
        } else if (characteristic == notificationCharacteristic) {
            // Only a complete frame with a valid checksum is considered. Frames starting with 0x22
            // carry encrypted data and are kept only while encrypted is true; every other valid
            // frame is enqueued unchanged.
            if (reassembleFragment(data)) {
                byte[] buffer = responseBuffer.toByteArray();
                if (!isValidFrame(buffer)) {
                    buffer = null;
                } else if (buffer[0] == 0x22) {
                    // Encrypted response frame
                    if (encrypted) {
                        // The ciphertext lies between the three header bytes and the trailing
                        // checksum; a 36-byte frame yields 32 bytes, which is two AES blocks.
                        int payloadLength =
                                buffer.length - 3 - 1;
                        final int AES_BLOCK_SIZE = 16;
                        if (payloadLength < AES_BLOCK_SIZE) {
                            buffer = null;
                        } else {
                            byte[] rxDecBuff = new byte[payloadLength];
                            try {
                                AesCipher.aesDecryptBlocks(sessionKey,
                                        buffer, 3, payloadLength, rxDecBuff, 0);

                                // The decrypted data is itself a frame: its length field plus 3
                                // gives its size, capped at the decrypted size so the copy stays
                                // in bounds and padding is cut off. A length field of 9 keeps 12
                                // of 16 decrypted bytes.
                                int len = (rxDecBuff[1] & 0xFF) | ((rxDecBuff[2] & 0xFF) << 8);
                                len += 3;
                                if (len >= payloadLength) {
                                    len = payloadLength;
                                }
                                buffer = new byte[len];
                                System.arraycopy(rxDecBuff, 0, buffer,
                                        0, len);
                            } catch (GeneralSecurityException e) {
                                buffer = null;
                            }
                        }
                        // The inner frame must pass its own checksum; isValidFrame also drops a
                        // buffer that was set to null above.
                        if (!isValidFrame(buffer)) {
                            buffer = null;
                        }
                    } else {
                        buffer = null;
                    }
                }
                if (buffer != null) {
                    enqueueResponse(buffer);
                }
            }
        } else if (characteristic == statusCharacteristic) {
            int oldOffset;
            int newOffset;
            // Status messages start with 0x50. Value 2 in byte 1 sets the offset to 1, and value 3
            // raises it to 2 only from 1 or below, so a higher offset such as 6 is kept.
            // onStateChanged then receives both values outside the lock, even when they are equal.
            if (data.length > 1 && data[0] == 0x50) {
                synchronized (protocolState) {
                    oldOffset = protocolState.getOffset();
                    switch (data[1]) {
                        case 2: {
                            protocolState.setOffset(1);
                            break;
                        }
                        case 3: {
                            if (protocolState.getOffset() <= 1) {
                                protocolState.setOffset(2);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    newOffset = protocolState.getOffset();
                }
                onStateChanged(oldOffset, newOffset);
            }
        }
    }

    /**
     * Copies a 16-byte key into the stored key used by the next authentication in connectionInit,
     * so later changes to the caller's array have no effect. Any other length throws
     * IllegalArgumentException, and null overwrites every stored byte with zero.
     */
    @Override
    public final void setMasterKey(byte[] key) {
        if (key == null) {
            Arrays.fill(defaultKey, (byte) 0x00);
        } else {
            if (key.length != 16) {
                throw new IllegalArgumentException("Key length must be 16 " +
                        "bytes");
            }
            System.arraycopy(key, 0, defaultKey, 0, key.length);
        }
    }

    /**
     * Accepts only the escape control code. The data goes out in a frame with command 0x6B, and
     * the reply, expected with 0x15, is returned without its three header bytes and trailing
     * checksum. Any other code throws IllegalArgumentException without contacting the reader.
     */
    @Override
    public final byte[] transmit(int controlCode, byte[] instr,
                                        int instrLen, long timeout)
            throws NotConnectedException, RequestFailedException, ConnectionErrorException,
            Acr3901uS1ReaderErrorException, CharacteristicNotFoundException, WriteFailedException,
            ResponseFailedException, InterruptedException, TimeoutException {
        byte[] rxData = null;
        if (controlCode == BluetoothTerminalManager.IOCTL_ESCAPE) {
            byte cmd = (byte) 0x6B;
            byte[] instrStr = buildFrame(cmd, instr, instrLen);
            byte[] rxBuf = exchange(instrStr, (byte)
                    0x15, timeout);
            // A reply of four bytes or fewer yields an empty array.
            int dataLen = rxBuf.length - 4;
            if (dataLen < 0) {
                dataLen = 0;
            }
            rxData = new byte[dataLen];
            if (dataLen > 0) {
                System.arraycopy(rxBuf, 3, rxData, 0, dataLen);
            }
        } else {
            throw new IllegalArgumentException("Invalid control code: "
                    + controlCode);
        }
        return rxData;
    }

    /**
     * Without extended length the whole APDU goes out in one frame with command 0x6F, and the
     * reply to 0x11 is stripped of its header and checksum. With extended length the APDU is split
     * into blocks of at most PACKET_SIZE bytes, and the answer is built from the blocks that
     * follow, fetched by polling.
     */
    @Override
    public final byte[] transmitApdu(byte[] instr, int instrLen,
                                     long timeout)
            throws NotConnectedException, RequestFailedException, ConnectionErrorException,
            Acr3901uS1ReaderErrorException, CharacteristicNotFoundException, WriteFailedException,
            ResponseFailedException, InterruptedException, TimeoutException {
        byte[] rxData = null;

        if (extendedLength) {
            // Block types: 0 = only block, 1 = first block, 3 = next block, 2 = last block
            Packet txPkt, rxPkt;
            int txLen, pdu, len;

            pdu = 0;
            len = instrLen;
            txLen = len;
            int commandType = 0;
            // For example, 600 bytes go out as 261 bytes of type 1, then 261 of type 3, then 78 of
            // type 2; an APDU of 261 bytes or fewer is a single block of type 0.
            if (txLen > PACKET_SIZE) {
                txLen = PACKET_SIZE;
                commandType = 1;
            }

            txPkt = new Packet();
            txPkt.pData = instr;
            txPkt.offset = pdu;
            txPkt.pLen = txLen;
            txPkt.type = (byte) commandType;

            // Each reply replaces rxPkt, so only the reply to the last command block is kept, and
            // it opens the collected response.
            rxPkt = txRxPacket(txPkt, timeout);

            len -= txLen;
            pdu += txLen;
            while (len > 0) {
                commandType = 3;
                txLen = len;
                if (txLen > PACKET_SIZE) {
                    txLen = PACKET_SIZE;
                } else {
                    commandType = 2;
                }
                txPkt.pData = instr;
                txPkt.offset = pdu;
                txPkt.pLen = txLen;
                txPkt.type = (byte) commandType;

                rxPkt = txRxPacket(txPkt, timeout);

                len -= txLen;
                pdu += txLen;
            }
            // The polling block has type 0x10 and carries no data.
            txPkt.pData = null;
            txPkt.offset = 0;
            txPkt.pLen = 0;
            txPkt.type = 0x10;
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            boolean End = false;
            while (!End) {
                if (rxPkt.pData != null && rxPkt.pLen > 0) {
                    try {
                        bo.write(rxPkt.pData);
                    } catch (IOException ignored) {
                    }
                }

                // Keep polling while the reader signals more response data
                byte rxCommand = rxPkt.type;
                // Reply types 0x10, 1 and 3 trigger another poll. Any other type, including the 0
                // left by a too-short reply, ends the loop once its data has been appended.
                if (rxCommand == 0x10 || rxCommand == 1 ||
                        rxCommand == 3) {
                    rxPkt = txRxPacket(txPkt, timeout);
                } else {
                    End = true;
                }
            }
            rxData = bo.toByteArray();
        } else {
            byte[] rxBuf = exchange(buildFrame((byte)
                            0x6F, instr, instrLen),
                    (byte) 0x11, timeout);

            // Same stripping as in transmit: three header bytes in front and the checksum at the
            // end.
            int dataLen = rxBuf.length - 4;
            if (dataLen < 0) {
                dataLen = 0;
            }

            rxData = new byte[dataLen];
            if (dataLen > 0) {
                System.arraycopy(rxBuf, 3, rxData, 0, dataLen);
            }
        }
        return rxData;
    }

    /**
     * Reads the characteristic chosen by key and decodes it as UTF-8. An unknown key, or one whose
     * characteristic was absent at discovery, returns null without a read, and an empty value
     * returns an empty string. GATT failures, interruption and timeouts are wrapped in
     * CardException.
     */
    @Override
    public final synchronized String getDeviceInfo(int key, long timeout) throws CardException {
        String info = null;
        ensureConnected();
        try {
            BluetoothGattCharacteristic characteristic = null;
            switch (key) {
                case BluetoothTerminalManager.DEVICE_INFO_MODEL_NUMBER_STRING: {
                    characteristic = modelCharacteristic;
                    break;
                }
                case BluetoothTerminalManager.DEVICE_INFO_SERIAL_NUMBER_STRING: {
                    characteristic = serialCharacteristic;
                    break;
                }
                case BluetoothTerminalManager.DEVICE_INFO_FIRMWARE_REVISION_STRING: {
                    characteristic = firmwareCharacteristic;
                    break;
                }
                case BluetoothTerminalManager.DEVICE_INFO_MANUFACTURER_NAME_STRING: {
                    characteristic = manufacturerCharacteristic;
                    break;
                }
            }
            if (characteristic != null) {
                readCharacteristic(characteristic, timeout);
                byte[] data = characteristic.getValue();
                info = "";
                if (data != null && data.length > 0) {
                    try {
                        info = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                    }
                }
            }
        } catch (AcsBaseException e) {
            throw new CardException("getDeviceInfo() failed", e);
        } catch (InterruptedException e) {
            throw new CardException("getDeviceInfo() failed", e);
        } catch (TimeoutException e) {
            throw new CardException("getDeviceInfo() failed", e);
        }
        return info;
    }

    /**
     * The full setup runs only from the disconnected state. When already connected, only the
     * authentication below runs, and only if encrypted is still false. The card status read at the
     * end sets the protocol offset.
     */
    @Override
    public final void connectionInit(long timeout)
            throws ConnectFailedException, ServiceDiscoveryException, GattException,
            NotConnectedException, RequestFailedException, DescriptorNotFoundException,
            ConnectionErrorException, Acr3901uS1ReaderErrorException, AuthenticationFailedException,
            NotificationFailedException, CharacteristicNotFoundException, DeviceNotFoundException,
            ReadFailedException, WriteFailedException, ResponseFailedException,
            InterruptedException, TimeoutException {
        // State from an earlier link is reset before connecting: characteristic references,
        // fragment reassembly, battery cache and feature flags.
        if (getState() == BluetoothProfile.STATE_DISCONNECTED) {
            modelCharacteristic = null;
            serialCharacteristic = null;
            firmwareCharacteristic = null;
            manufacturerCharacteristic = null;
            batteryCharacteristic = null;
            controlCharacteristic = null;
            notificationCharacteristic = null;

            responseBuffer.reset();
            pendingFragments = 0;
            lastFragmentSize = 0;

            // Clearing encrypted means this method's own exchanges, including the challenge, go
            // out unencrypted.
            encrypted = false;


            batteryLevel = 0;
            batteryLevelKnown = false;

            supportsProtocolSelect = false;
            extendedLength = false;

            // Initialize the registers
            synchronized (protocolState) {
                protocolState.setOffset(0);
            }
            connectGatt(timeout);
            discoverServices(timeout);

            // Each known service fills its characteristics; getCharacteristic returns null for a
            // missing one, and the check below catches this for the required fields.
            List<BluetoothGattService> services = getServices();
            if (services != null) {
                for (BluetoothGattService service : services) {
                    UUID sUUID = service.getUuid();
                    if (sUUID == null) {
                        continue;
                    } else if (sUUID.equals(SERVICE_DEVICE_INFO_UUID)) {
                        modelCharacteristic = service.getCharacteristic(MODEL_NUMBER_UUID);
                        serialCharacteristic = service.getCharacteristic(SERIAL_NUMBER_UUID);
                        firmwareCharacteristic = service.getCharacteristic(FIRMWARE_REVISION_UUID);
                        manufacturerCharacteristic = service.getCharacteristic(MANUFACTURER_NAME_UUID);
                    } else if (sUUID.equals(SERVICE_BATTERY_UUID)) {
                        batteryCharacteristic = service.getCharacteristic(BATTERY_LEVEL_UUID);
                    } else if (sUUID.equals(SERVICE_CARD_UUID)) {
                        controlCharacteristic = service.getCharacteristic(CONTROL_UUID);
                        notificationCharacteristic = service.getCharacteristic(NOTIFICATION_UUID);
                        statusCharacteristic = service.getCharacteristic(STATUS_UUID);
                    }
                }
            }
            // The model, serial and manufacturer characteristics are optional; getDeviceInfo
            // returns null for any that are absent.
            if (firmwareCharacteristic == null || batteryCharacteristic == null || controlCharacteristic == null || notificationCharacteristic == null || statusCharacteristic == null) {
                throw new CharacteristicNotFoundException();
            }

            // Notifications must be enabled before any exchange, because exchange waits for
            // responses that onCharacteristicChanged enqueues.
            setNotification(batteryCharacteristic, true, timeout);
            setNotification(notificationCharacteristic, true, timeout);
            setNotification(statusCharacteristic, true, timeout);

            // Check firmware version
            int majorVersion;
            int minorVersion;
            readCharacteristic(firmwareCharacteristic, timeout);
            byte[] data = firmwareCharacteristic.getValue();
            String revision = "";
            if (data != null && data.length > 0) {
                try {
                    revision = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                }
            }
            // Digits before the first dot form the major version and digits after it the minor
            // version. Other characters are skipped, and a second dot ends the scan. "v2.05" gives
            // 2 and 5, and a part with no digits makes Integer.parseInt throw
            // NumberFormatException.
            String[] revisions = {"", ""};
            for (int i = 0, j = 0; j < revision.length(); j++) {
                char ch = revision.charAt(j);
                if (i >= revisions.length) {
                    break;
                } else if (ch == '.') {
                    i++;
                } else if (ch >= '0' && ch <= '9') {
                    revisions[i] += ch;
                }
            }
            majorVersion = Integer.parseInt(revisions[0]);
            minorVersion = Integer.parseInt(revisions[1]);
            supportsProtocolSelect = false;
            extendedLength = false;
            // Examples: 1.15 enables parameter selection only, 3.05 enables extended length only,
            // and 2.10 enables both. Major version 0 gets neither, and majors not listed, such as
            // 4 or 7, get both.
            switch (majorVersion) {
                case 0: {
                    break;
                }
                case 1: {
                    if (minorVersion >= 20) {
                        supportsProtocolSelect = true;
                        extendedLength = true;
                    } else if (minorVersion >= 12) {
                        supportsProtocolSelect = true;
                    }
                    break;
                }
                case 2: {
                    if (minorVersion >= 10) {
                        supportsProtocolSelect = true;
                        extendedLength = true;
                    } else if (minorVersion >= 2) {
                        supportsProtocolSelect = true;
                    }
                    break;
                }
                case 3: {
                    if (minorVersion >= 10) {
                        supportsProtocolSelect = true;
                        extendedLength = true;
                    } else if (minorVersion >= 2) {
                        extendedLength = true;
                    }
                    break;
                }
                case 6: {
                    if (minorVersion >= 1) {
                        supportsProtocolSelect = true;
                        extendedLength = true;
                    } else if (minorVersion >= 0) {
                        supportsProtocolSelect = true;
                    }
                    break;
                }
                default: {
                    supportsProtocolSelect = true;
                    extendedLength = true;
                    break;
                }
            }
        }

        // Authentication
        if (!encrypted) {
            // The reader sends a random block encrypted under the stored key. The host answers
            // with its own random plus the reader's, processed with that key, and the reader must
            // send back a block that decrypts to the host random.
            byte[] key = defaultKey;
            byte[] txBuf = buildFrame((byte)
                    0x70, null, 0);
            byte[] rxBuf = exchange(txBuf, (byte)
                    0x20, timeout);
            // Twenty bytes cover the 3-byte header, one 16-byte block and the checksum; a shorter
            // reply fails authentication.
            if (rxBuf.length < 20) {
                throw new AuthenticationFailedException();
            }
            byte[] cardRandom = new byte[16];
            byte[] encRand = new byte[16];
            byte[] halfSessionKey = encRand;
            try {
                AesCipher.aesDecryptBlocks(key, rxBuf, 3, encRand
                        .length, encRand, 0);
            } catch (GeneralSecurityException e) {
                throw new AuthenticationFailedException();
            }
            // A fresh host random is drawn for each authentication, so each session key differs.
            SecureRandom random = new SecureRandom();
            byte[] hostRandom = new byte[16];
            random.nextBytes(hostRandom);
            // The 32-byte reply is the host random followed by the decrypted reader random, passed
            // through aesDecryptBlocks with the stored key as two blocks.
            byte[] hostRespDec = new byte[32];
            byte[] hostResp = new byte[32];
            System.arraycopy(hostRandom, 0, hostRespDec, 0,
                    hostRandom.length);
            System.arraycopy(encRand, 0, hostRespDec, hostRandom.length,
                    encRand.length);
            try {
                AesCipher.aesDecryptBlocks(key, hostRespDec, 0,
                        hostRespDec.length,
                        hostResp, 0);
            } catch (GeneralSecurityException e) {
                throw new AuthenticationFailedException();
            }
            txBuf = buildFrame((byte)
                            0x71,
                    hostResp, hostResp.length);
            rxBuf = exchange(txBuf, (byte) 0x21, timeout);
            if (rxBuf.length < 20) {
                throw new AuthenticationFailedException();
            }
            System.arraycopy(rxBuf, 3, cardRandom, 0, cardRandom.length);
            byte[] decryptedRand = new byte[cardRandom.length];
            try {
                AesCipher.aesDecryptBlocks(key, cardRandom, 0,
                        cardRandom.length, decryptedRand,
                        0);
            } catch (GeneralSecurityException e) {
                throw new AuthenticationFailedException();
            }
            // Authentication fails unless the returned block decrypts to exactly the host random.
            if (!Arrays.equals(hostRandom, decryptedRand)) {
                throw new AuthenticationFailedException();
            }
            // The session key is the first 8 bytes of the decrypted reader random followed by the
            // first 8 bytes of the host random; halfSessionKey is the same array as encRand.
            System.arraycopy(halfSessionKey, 0, sessionKey, 0, 8);
            System.arraycopy(hostRandom, 0, sessionKey, 8, 8);

            // Set before the next exchange, so the card status request already goes out under the
            // session key.
            encrypted = true;
            rxBuf = exchange(buildFrame((byte) 0x65, null, 0),
                    (byte) 0x14, timeout);

            // Byte 3 of the reply is the card status, and a reply of four bytes or fewer counts as
            // 0. Status 1 sets offset 1; status 2 or 3 raises it to 2 only from 1 or below;
            // anything else resets it to 0, matching the status notification handling.
            int cardStatus = 0;
            if (rxBuf.length > 4) {
                cardStatus = rxBuf[3] & 0xFF;
            }

            synchronized (protocolState) {
                switch (cardStatus) {
                    case 1:
                        protocolState.setOffset(1);
                        break;
                    case 2:
                    case 3:
                        if (protocolState.getOffset() <= 1) {
                            protocolState.setOffset(2);
                        }
                        break;
                    default:
                        protocolState.setOffset(0);
                        break;
                }
            }
        }
    }

    @Override
    public final int getTerminalType() {
        return BluetoothTerminalManager.TERMINAL_TYPE_ACR3901U_S1;
    }

    /**
     * Resets the parsed card data and sends command 0x63, whose reply is used only to surface
     * errors. After a 10 ms wait it sends 0x62 and takes that reply's data as the ATR. A copy of
     * the ATR is stored and parsed under the protocolState lock. If a protocol was selected
     * earlier (offset 6) and the firmware supports it, the parameters are sent again.
     */
    @Override
    public final byte[] powerOn(long timeout)
            throws NotConnectedException, RequestFailedException, ConnectionErrorException,
            CardNotRespondingException, InvalidAtrException, Acr3901uS1ReaderErrorException,
            CharacteristicNotFoundException, WriteFailedException, ResponseFailedException,
            InterruptedException, TimeoutException {
        byte[] rxData = null;
        protocols.reset();

        exchange(buildFrame((byte) 0x63, null, 0),
                (byte) 0x13, timeout);

        Thread.sleep(10);

        byte[] rxBuf = exchange(buildFrame((byte)
                        0x62, null, 0),
                (byte) 0x12, timeout);

        // An empty ATR, meaning a reply of four bytes or fewer, raises CardNotRespondingException.
        int dataLen = rxBuf.length - 4;
        if (dataLen <= 0) {
            throw new CardNotRespondingException();
        }

        rxData = new byte[dataLen];
        System.arraycopy(rxBuf, 3, rxData, 0, dataLen);
        protocols.setAtrBytes(rxData.clone());
        boolean selectProtocol;
        synchronized (protocolState) {
            protocols.parseAtr();
            selectProtocol = supportsProtocolSelect && protocolState.getOffset() == 6;
        }
        if (selectProtocol) {
            sendProtocolSelect(timeout);
        }
        return rxData;
    }


    /**
     * Uses the level cached from a battery notification when one is known; otherwise it reads the
     * characteristic once. An empty read value raises CardErrorException.
     */
    @Override
    public final synchronized int getBatteryStatus(long timeout) throws CardException {
        int status;
        ensureConnected();
        int batteryLevelMl = 0;
        boolean hasBatteryLevel;
        synchronized (batteryLock) {
            batteryLevelMl = batteryLevel;
            hasBatteryLevel = batteryLevelKnown;
        }
        if (!hasBatteryLevel) {
            try {
                readCharacteristic(batteryCharacteristic, timeout);
                byte[] data = batteryCharacteristic.getValue();
                if (data == null || data.length <= 0) {
                    throw new CardErrorException("Response length is incorrect");
                }
                batteryLevelMl = data[0] & 0xFF;
                // A notification may arrive during the read; if it does, its cached value wins
                // over the one just read.
                synchronized (batteryLock) {
                    if (!batteryLevelKnown) {
                        batteryLevel = batteryLevelMl;
                        batteryLevelKnown = true;
                    } else {
                        batteryLevelMl = batteryLevel;
                    }
                }
            } catch (AcsBaseException e) {
                throw new CardException("getBatteryStatus() failed", e);
            } catch (InterruptedException e) {
                throw new CardException("getBatteryStatus() failed", e);
            } catch (TimeoutException e) {
                throw new CardException("getBatteryStatus() failed", e);
            }
        }

        // Level 0 maps to none, 255 to USB plugged and 254 to full; any other value, such as 100,
        // is reported as low.
        switch (batteryLevelMl) {
            case 0: {
                status = BluetoothTerminalManager.BATTERY_STATUS_NONE;
                break;
            }
            case 255: {
                status = BluetoothTerminalManager.BATTERY_STATUS_USB_PLUGGED;
                break;
            }
            case 254: {
                status = BluetoothTerminalManager.BATTERY_STATUS_FULL;
                break;
            }
            default: {
                status = BluetoothTerminalManager.BATTERY_STATUS_LOW;
                break;
            }
        }
        return status;
    }
}
