/*
 * Drives a Bluetooth LE smart-card reader over GATT characteristics. connectionInit finds the
 * device-information, battery and card services, enables notifications and reads the firmware
 * version to decide whether long APDUs are chained. It then runs a challenge-response with the
 * master key to derive a session key. Outgoing commands pass through buildFrame and exchangeFrame,
 * which wraps each frame in a transport packet (AES-encrypted once the session exists), writes it
 * and polls receive for a reply with the same sequence number. Incoming notifications go through
 * onCharacteristicChanged, which reassembles fragments, verifies and decrypts them, then updates
 * the status in protocolState or queues the frame with enqueueResponse. connectionInit must
 * complete before powerOn, transmit or transmitApdu.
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
 * Terminal whose request side and notification callback share sequenceNumber, encrypted,
 * sessionKey and the reassembly fields.
 */
class BluetoothCardTerminal extends BluetoothTerminal {
    /**
     * Service and characteristic UUIDs matched by connectionInit during discovery. The three card
     * UUIDs only seed the public, overridable fields further down.
     */
    private static final UUID deviceInfoServiceUuid = UUID.fromString("");
    private static final UUID deviceIdCharUuid = UUID.fromString("");
    private static final UUID modelNumberCharUuid = UUID.fromString("");
    private static final UUID serialNumberCharUuid = UUID.fromString("");
    private static final UUID firmwareVersionCharUuid = UUID.fromString("");
    private static final UUID hardwareRevisionCharUuid = UUID.fromString("");
    private static final UUID manufacturerNameCharUuid = UUID.fromString("");
    private static final UUID systemIdCharUuid = UUID.fromString("");
    private static final UUID batteryServiceUuid = UUID.fromString("");
    private static final UUID batteryLevelCharUuid = UUID.fromString("");
    private static final UUID defaultCardServiceUuid = UUID.fromString("");
    private static final UUID defaultWriteCharUuid = UUID.fromString("");
    private static final UUID defaultNotifyCharUuid = UUID.fromString("");
    /**
     * Lists only the default card service. Any value later assigned to cardServiceUuid does not
     * appear here.
     */
    public static final UUID[] supportedServiceUuids = {defaultCardServiceUuid};
    /**
     * GATT handles filled by connectionInit; any the device does not expose stay null.
     */
    private BluetoothGattCharacteristic deviceIdChar;
    private BluetoothGattCharacteristic modelNumberChar;
    private BluetoothGattCharacteristic serialNumberChar;
    private BluetoothGattCharacteristic firmwareVersionChar;
    private BluetoothGattCharacteristic hardwareRevisionChar;
    private BluetoothGattCharacteristic manufacturerNameChar;
    private BluetoothGattCharacteristic systemIdChar;
    private BluetoothGattCharacteristic batteryLevelChar;
    private BluetoothGattCharacteristic writeChar;
    private BluetoothGattCharacteristic notifyChar;
    /**
     * Read by connectionInit only while scanning services after a fresh connect. Changing them on
     * a connected terminal has no effect until the next connect from the disconnected state.
     */
    public UUID cardServiceUuid = defaultCardServiceUuid;
    public UUID writeCharacteristicUuid = defaultWriteCharUuid;
    public UUID notifyCharacteristicUuid = defaultNotifyCharUuid;
    /**
     * Byte stamped into header byte 4 and post-incremented for every frame built; it wraps from
     * 127 to -128. exchangeFrame matches replies by this byte, and it restarts at 0 on a fresh
     * connect.
     */
    private byte sequenceNumber;
    /**
     * Reassembly state for reassembleFragment: packet fragments still expected, the size the final
     * fragment must have, and the bytes gathered so far.
     */
    private int pendingFragments;
    private int fragmentSize;
    private ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
    /**
     * The 16-byte key used by the authentication in connectionInit. setMasterKey overwrites it in
     * place.
     */
    private byte[] masterKey = new byte[16];
    /**
     * First 8 bytes come from the reader's decrypted challenge and last 8 from the local random
     * value; used for every packet after authentication.
     */
    private byte[] sessionKey = new byte[16];
    /**
     * Once true, exchangeFrame encrypts outgoing frames and onCharacteristicChanged decrypts
     * incoming packets. Only a connect from the disconnected state clears it.
     */
    private boolean encrypted;
    /**
     * -1 means unknown. Written both by the notification callback and by getBatteryLevel, so every
     * access holds batteryLock.
     */
    private int cachedBatteryLevel = -1;
    private final Object batteryLock = new Object();
    /**
     * True when connectionInit saw a firmware major version other than 0, 1 or 3. It selects the
     * chained path in transmitApdu.
     */
    private boolean extendedApduSupported;

    /** A chunk of an APDU exchanged with the reader, tagged with a chaining code. */
    public final class ApduFrame {
        /**
         * Chaining code carried in header byte 5. Outgoing: 0 whole command, 1 first of several, 3
         * middle, 2 last, 16 request for more reply data. Reply codes 16, 1 and 3 make
         * transmitApdu ask for another chunk.
         */
        private byte code;
        /**
         * A slice of data described by offset and length. Reply frames use offset 0 and a length
         * equal to data.length.
         */
        private byte[] data;
        private int length;
        private int offset;

        private ApduFrame() {
        }
    }

    public BluetoothCardTerminal(BluetoothTerminalManager manager, BluetoothDevice device) {
        super(manager, device);
        // Status 2 is the protocol mask that setProtocol tests against preferredProtocols. Offset
        // 0 is the same reset value connectionInit writes on every fresh connect.
        this.protocolState.setStatus(2);
        this.protocolState.setOffset(0);
        this.protocolState.setLength(4000);
        this.protocolState.setChecksum(10752);
        this.protocolState.setFlags(129032);
    }

    @Override // com.obvario.smartcardio.BluetoothTerminal
    public int getTerminalType() {
        return BluetoothTerminalManager.TERMINAL_TYPE_ACR1255U_J1;
    }

    @Override // com.obvario.smartcardio.BluetoothTerminal
    public final int setProtocol(int preferredProtocols, long timeout) throws TimeoutErrorException {
        // With status 2, only requests that include bit 2 pass. A request of 1 throws here. A
        // request of 3 with card protocols 1 falls through to the bit-1 branch and returns 1.
        if ((this.protocolState.getStatus() & preferredProtocols) == 0) {
            throw new TimeoutErrorException("Preferred protocols does not match with the terminal");
        } else if ((preferredProtocols & 2) != 0 && (this.protocols.getProtocols() & 2) != 0) {
            this.protocols.setIfsc(2);
            synchronized (this.protocolState) {
                // Offset 6 records the negotiated protocol. The status notification handler moves
                // the value to 2 only from 0 or 1, so it does not overwrite 6.
                this.protocolState.setOffset(6);
            }
            return this.protocols.getIfsc();
        } else if ((preferredProtocols & 1) == 0 || (this.protocols.getProtocols() & 1) == 0) {
            throw new TimeoutErrorException("Preferred protocols does not match with the card");
        } else {
            this.protocols.setIfsc(1);
            synchronized (this.protocolState) {
                this.protocolState.setOffset(6);
            }
            return this.protocols.getIfsc();
        }
    }

    @Override // com.obvario.smartcardio.BluetoothTerminal
    public final synchronized void disconnect() {
        getName();
        // Notifications are turned off only on a live link, each with a 5-second limit. Failures
        // are swallowed so that super.disconnect always runs.
        if (getState() == BluetoothProfile.STATE_CONNECTED) {
            if (this.batteryLevelChar != null) {
                try {
                    setNotification(this.batteryLevelChar, false, 5000L);
                } catch (AcsBaseException e) {
                    e.getMessage();
                } catch (InterruptedException | TimeoutException ignored) {
                }
            }
            if (this.notifyChar != null) {
                try {
                    setNotification(this.notifyChar, false, 5000L);
                } catch (AcsBaseException e) {
                    e.getMessage();
                } catch (InterruptedException | TimeoutException ignored) {
                }
            }
        }
        super.disconnect();
    }

    @Override // com.obvario.smartcardio.BluetoothTerminal
    public final void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        byte[] responseApdu;
        // Empty notifications are ignored. Battery notifications refresh the cache directly, and
        // card-service notifications are first reassembled into a complete transport packet.
        byte[] value = characteristic.getValue();
        if (value == null || value.length <= 0) {
            return;
        }
        characteristic.getUuid().toString();
        boolean valid = true;
        if (characteristic == this.batteryLevelChar) {
            byte firstByte = value[0];
            synchronized (this.batteryLock) {
                this.cachedBatteryLevel = value[0] & 255;
            }
        } else if (characteristic == this.notifyChar && reassembleFragment(value)) {
            byte[] response = this.responseBuffer.toByteArray();
            if (response != null) {
                // Packet layout: byte 0 marker, bytes 1-2 payload length, payload from byte 3,
                // checksum at length-2, terminator at length-1. The checksum covers bytes 1
                // through length-3. Six bytes is the minimum, meaning five bytes of framing plus
                // one payload byte.
                if (response.length < 6 || xorChecksum(response, 1, response.length - 3) != response[response.length - 2]) {
                    valid = false;
                }
            } else {
                valid = false;
            }
            if (valid) {
                if (this.encrypted) {
                    // The payload must hold at least one 16-byte AES block; shorter encrypted
                    // payloads are dropped.
                    int encLen = response.length - 5;
                    if (encLen >= 16) {
                        byte[] decrypted = new byte[encLen];
                        try {
                            AesCipher.aesDecryptBlocks(this.sessionKey, response, 3, encLen, decrypted, 0);
                        } catch (GeneralSecurityException e) {
                            decrypted = null;
                        }
                        if (decrypted != null) {
                            // Frame bytes 1-2 hold the big-endian data length. Adding the 7-byte
                            // header and capping at encLen trims block padding. For example,
                            // encLen 32 with frameLen 10 keeps 17 bytes.
                            int frameLen = ((decrypted[1] & 255) << 8) | (decrypted[2] & 255);
                            int plainLen = frameLen + 7;
                            if (plainLen >= encLen) {
                                plainLen = encLen;
                            }
                            responseApdu = new byte[plainLen];
                            System.arraycopy(decrypted, 0, responseApdu, 0, plainLen);
                        } else {
                            responseApdu = null;
                        }
                    } else {
                        responseApdu = null;
                    }
                } else {
                    // Without encryption the payload is the frame itself: everything between the
                    // 3-byte prefix and the 2-byte trailer.
                    int apduLen = response.length - 5;
                    responseApdu = new byte[apduLen];
                    System.arraycopy(response, 3, responseApdu, 0, apduLen);
                }
                if (responseApdu != null) {
                    // Header checksum, extended over the payload when there is one
                    boolean checksumOk = false;
                    // Frame byte 6 must equal the checksum of bytes 0-5 combined with the checksum
                    // of any data after byte 7, which is the same rule buildFrame uses. Frames
                    // shorter than 7 bytes are dropped.
                    if (responseApdu.length >= 7) {
                        byte sum = xorChecksum(responseApdu, 0, 6);
                        int dataLen = responseApdu.length - 7;
                        if (dataLen > 0) {
                            sum = (byte) (sum ^ xorChecksum(responseApdu, 7, dataLen));
                        }
                        checksumOk = sum == responseApdu[6];
                    }
                    if (!checksumOk) {
                        responseApdu = null;
                    }
                }
                if (responseApdu != null) {
                    byte messageType = responseApdu[0];
                    // Type 80 is an unsolicited status frame. Byte 5 value 2 sets offset 1; value
                    // 3 sets offset 2 only when the current value is 0 or 1. Other values leave
                    // the state alone, and the listener still gets both old and new values.
                    if (messageType == 80) {
                        int oldState;
                        int newState;
                        synchronized (this.protocolState) {
                            oldState = this.protocolState.getOffset();
                            switch (responseApdu[5]) {
                                case 2:
                                    this.protocolState.setOffset(1);
                                    break;
                                case 3:
                                    if (this.protocolState.getOffset() <= 1) {
                                        this.protocolState.setOffset(2);
                                        break;
                                    }
                                    break;
                            }
                            newState = this.protocolState.getOffset();
                        }
                        onStateChanged(oldState, newState);
                    } else if (messageType != 82) {
                        enqueueResponse(responseApdu);
                    }
                }
            }
        }
    }

    @Override // com.obvario.smartcardio.BluetoothTerminal
    public final void setMasterKey(byte[] masterKey) {
        // Null zeroes the stored key. Any non-null key must be exactly 16 bytes and is copied into
        // the existing array, so later changes to the caller's array have no effect.
        if (masterKey == null) {
            Arrays.fill(this.masterKey, (byte) 0);
        } else if (masterKey.length != 16) {
            throw new IllegalArgumentException("Key length must be 16 bytes");
        } else {
            System.arraycopy(masterKey, 0, this.masterKey, 0, masterKey.length);
        }
    }

    @Override // com.obvario.smartcardio.BluetoothTerminal
    public final byte[] transmit(int controlCode, byte[] command, int commandLength, long timeout) throws DeviceNotConnectedException, CommandStatusException, ProtocolErrorException, ConnectionErrorException, ErrorCodeException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
        // Only the escape control code is supported. The command travels as a type-107 frame
        // through sendControlData, and the reply data is returned without its header.
        if (controlCode != BluetoothTerminalManager.IOCTL_ESCAPE) {
            throw new IllegalArgumentException("Invalid control code: " + controlCode);
        }
        return sendControlData(command, commandLength, timeout);
    }

    @Override // com.obvario.smartcardio.BluetoothTerminal
    public final byte[] transmitApdu(byte[] commandApdu, int commandLength, long timeout) throws DeviceNotConnectedException, CommandStatusException, ProtocolErrorException, ConnectionErrorException, ErrorCodeException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
        // A 600-byte command goes out as 256 bytes with code 1, 256 with code 3, then 88 with code
        // 2. Only the reply to the final chunk starts the response collection.
        if (this.extendedApduSupported) {
            // Commands longer than 256 bytes are sent in chained chunks
            boolean morePacket = false;
            int length = commandLength;
            if (length > 256) {
                length = 256;
                morePacket = true;
            }
            ApduFrame apduFrame = new ApduFrame();
            apduFrame.data = commandApdu;
            apduFrame.offset = 0;
            apduFrame.length = length;
            apduFrame.code = morePacket ? (byte) 1 : (byte) 0;
            ApduFrame responseFrame = transceiveFrame(apduFrame, timeout);
            int remaining = commandLength - length;
            int chunkOffset = length + 0;
            while (true) {
                if (remaining <= 0) {
                    break;
                }
                int chunkLength = remaining;
                byte moreByte;
                if (chunkLength > 256) {
                    chunkLength = 256;
                    moreByte = 3;
                } else {
                    moreByte = 2;
                }
                apduFrame.offset = 0 + chunkOffset;
                apduFrame.length = chunkLength;
                apduFrame.code = moreByte;
                responseFrame = transceiveFrame(apduFrame, timeout);
                remaining -= chunkLength;
                chunkOffset += chunkLength;
            }
            // The request frame is reused as an empty code-16 frame that fetches the next reply
            // chunk. The loop continues while the reader answers with code 16, 1 or 3.
            apduFrame.data = null;
            apduFrame.offset = 0;
            apduFrame.length = 0;
            apduFrame.code = (byte) 16;
            ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
            boolean last = false;
            while (!last) {
                if (responseFrame.data != null && responseFrame.length > 0) {
                    try {
                        // Writing the whole array is correct here because transceiveFrame sizes
                        // data to exactly the reply's payload length.
                        dataBuffer.write(responseFrame.data);
                    } catch (IOException ignored) {
                    }
                }
                byte code = responseFrame.code;
                if (code == 16 || code == 1 || code == 3) {
                    responseFrame = transceiveFrame(apduFrame, timeout);
                } else {
                    last = true;
                }
            }
            return dataBuffer.toByteArray();
        }
        // Older firmware takes the whole command in one frame. Its 16-bit header length field
        // bounds the size, and only the first reply is returned.
        ApduFrame singleFrame = new ApduFrame();
        singleFrame.data = commandApdu;
        singleFrame.offset = 0;
        singleFrame.length = commandLength;
        singleFrame.code = (byte) 0;
        ApduFrame response = transceiveFrame(singleFrame, timeout);
        return response.data;
    }

    @Override // com.obvario.smartcardio.BluetoothTerminal
    public final synchronized String getDeviceInfo(int propertyId, long timeout) throws CardException {
        boolean plainText;
        // Throws if the terminal is not connected, before any characteristic access.
        ensureConnected();
        try {
            BluetoothGattCharacteristic characteristic = null;
            switch (propertyId) {
                // Property ids 10787-10793 select the device-information characteristics. The
                // device id is rendered as hex, and the others are decoded as UTF-8.
                case 10787:
                    characteristic = this.deviceIdChar;
                    plainText = false;
                    break;
                case 10788:
                    characteristic = this.modelNumberChar;
                    plainText = true;
                    break;
                case 10789:
                    characteristic = this.serialNumberChar;
                    plainText = true;
                    break;
                case 10790:
                    characteristic = this.firmwareVersionChar;
                    plainText = true;
                    break;
                case 10791:
                    characteristic = this.hardwareRevisionChar;
                    plainText = true;
                    break;
                case 10792:
                    characteristic = this.manufacturerNameChar;
                    plainText = true;
                    break;
                case 10793:
                    characteristic = this.systemIdChar;
                    plainText = true;
                    break;
                default:
                    plainText = true;
                    break;
            }
            // Returns null for an unknown id or for a characteristic the device did not expose,
            // and an empty string when the read yields no bytes.
            if (characteristic != null) {
                readCharacteristic(characteristic, timeout);
                byte[] data = characteristic.getValue();
                String result = "";
                if (data != null && data.length > 0) {
                    if (plainText) {
                        try {
                            result = new String(data, "UTF-8");
                        } catch (UnsupportedEncodingException ignored) {
                        }
                    } else {
                        result = HexUtil.toHex(data);
                    }
                }
                return result;
            }
            return null;
        } catch (AcsBaseException | InterruptedException | TimeoutException e) {
            // Every GATT, interrupt or timeout failure is reported as a CardException with the
            // cause attached.
            throw new CardException("getDeviceInfo() failed", e);
        }
    }

    @Override // com.obvario.smartcardio.BluetoothTerminal
    public final void connectionInit(long timeout) throws DescriptorNotFoundException, DescriptorWriteFailedException, DescriptorWriteNotInitiatedException, DeviceNotConnectedException, CommandStatusException, ProtocolErrorException, ServiceDiscoveryNotStartedException, ConnectionErrorException, ErrorCodeException, AuthenticationFailedException, BluetoothLeUnsupportedException, CharacteristicNotFoundException, CharacteristicReadNotInitiatedException, CharacteristicNotificationException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
        // Discovery and version probing run only from the disconnected state. On an already
        // connected terminal that lost its session, only the authentication below is repeated.
        if (getState() == BluetoothProfile.STATE_DISCONNECTED) {
            // Clears every cached handle and all framing, encryption and battery state, so that
            // nothing from a previous link survives the new connection.
            this.deviceIdChar = null;
            this.modelNumberChar = null;
            this.serialNumberChar = null;
            this.firmwareVersionChar = null;
            this.hardwareRevisionChar = null;
            this.manufacturerNameChar = null;
            this.systemIdChar = null;
            this.batteryLevelChar = null;
            this.writeChar = null;
            this.notifyChar = null;
            this.sequenceNumber = (byte) 0;
            this.responseBuffer.reset();
            this.pendingFragments = 0;
            this.fragmentSize = 0;
            this.encrypted = false;
            this.cachedBatteryLevel = -1;
            this.extendedApduSupported = false;
            synchronized (this.protocolState) {
                this.protocolState.setOffset(0);
            }
            connectGatt(timeout);
            discoverServices(timeout);
            List<BluetoothGattService> services = getServices();
            if (services != null) {
                for (BluetoothGattService service : services) {
                    UUID uuid = service.getUuid();
                    if (uuid != null) {
                        if (uuid.equals(deviceInfoServiceUuid)) {
                            this.deviceIdChar = service.getCharacteristic(deviceIdCharUuid);
                            this.modelNumberChar = service.getCharacteristic(modelNumberCharUuid);
                            this.serialNumberChar = service.getCharacteristic(serialNumberCharUuid);
                            this.firmwareVersionChar = service.getCharacteristic(firmwareVersionCharUuid);
                            this.hardwareRevisionChar = service.getCharacteristic(hardwareRevisionCharUuid);
                            this.manufacturerNameChar = service.getCharacteristic(manufacturerNameCharUuid);
                            this.systemIdChar = service.getCharacteristic(systemIdCharUuid);
                        } else if (uuid.equals(batteryServiceUuid)) {
                            this.batteryLevelChar = service.getCharacteristic(batteryLevelCharUuid);
                        } else if (uuid.equals(this.cardServiceUuid)) {
                            this.writeChar = service.getCharacteristic(this.writeCharacteristicUuid);
                            this.notifyChar = service.getCharacteristic(this.notifyCharacteristicUuid);
                        }
                    }
                }
            }
            // These four characteristics are required. The others are optional, and getDeviceInfo
            // returns null for any that are missing.
            if (this.firmwareVersionChar == null || this.batteryLevelChar == null || this.writeChar == null || this.notifyChar == null) {
                throw new CharacteristicNotFoundException();
            }
            // Notifications must be on before the first command, because replies and status frames
            // arrive only through onCharacteristicChanged.
            setNotification(this.batteryLevelChar, true, timeout);
            setNotification(this.notifyChar, true, timeout);
            readCharacteristic(this.firmwareVersionChar, timeout);
            byte[] value = this.firmwareVersionChar.getValue();
            String firmwareStr = "";
            if (value != null && value.length > 0) {
                try {
                    firmwareStr = new String(value, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            // Collect the digits of the major version (before the first '.')
            String[] strings = {""};
            int depth = 0;
            // Only digits before the first '.' are kept. "2.05" gives "2", and "v3.1" gives "3".
            // If no digit precedes the dot, parseInt receives an empty string and throws
            // NumberFormatException.
            for (int i = 0; i < firmwareStr.length(); i++) {
                char ch = firmwareStr.charAt(i);
                if (depth < 1) {
                    if (ch == '.') {
                        depth++;
                    } else if (ch >= '0' && ch <= '9') {
                        strings[depth] = strings[depth] + ch;
                    }
                }
            }
            int majorVersion = Integer.parseInt(strings[0]);
            this.extendedApduSupported = true;
            // Major versions 0, 1 and 3 use single-frame APDUs; every other major version uses
            // chunked transfer.
            if (majorVersion == 0 || majorVersion == 1 || majorVersion == 3) {
                this.extendedApduSupported = false;
            }
        }
        if (!this.encrypted) {
            // Mutual authentication with the master key, then derive the session key
            byte[] kek = this.masterKey;
            // A 5-byte header plus room for the 32-byte answer. The first request sends only the
            // header, with byte 3 set to 69.
            byte[] command = new byte[37];
            command[0] = -32;
            command[1] = 0;
            command[2] = 0;
            command[3] = 69;
            command[4] = 0;
            byte[] response = sendControlData(command, 5, timeout);
            // A valid reply holds at least a 5-byte header and one 16-byte block, starts with 225
            // and echoes 69 and 0 in bytes 3 and 4.
            if (response.length < 21 || (response[0] & 255) != 225 || (response[3] & 255) != 69 || (response[4] & 255) != 0) {
                throw new AuthenticationFailedException();
            }
            byte[] encRnd1 = new byte[16];
            try {
                // The reader's 16-byte block at offset 5 is run through AES with the master key to
                // recover its random value.
                AesCipher.aesDecryptBlocks(kek, response, 5, 16, encRnd1, 0);
            } catch (GeneralSecurityException e) {
                throw new AuthenticationFailedException();
            }
            SecureRandom random = new SecureRandom();
            byte[] rnd2 = new byte[16];
            random.nextBytes(rnd2);
            // The local random value followed by the recovered reader value fills command bytes
            // 5-36 for the second request, which has byte 3 set to 70.
            byte[] concat = new byte[32];
            System.arraycopy(rnd2, 0, concat, 0, 16);
            System.arraycopy(encRnd1, 0, concat, 16, 16);
            try {
                AesCipher.aesDecryptBlocks(kek, concat, 0, 32, command, 5);
            } catch (GeneralSecurityException e) {
                throw new AuthenticationFailedException();
            }
            command[0] = -32;
            command[1] = 0;
            command[2] = 0;
            command[3] = 70;
            command[4] = 0;
            byte[] verifyResponse = sendControlData(command, 37, timeout);
            if (verifyResponse.length < 21 || (verifyResponse[0] & 255) != 225 || (verifyResponse[3] & 255) != 70 || (verifyResponse[4] & 255) != 0) {
                throw new AuthenticationFailedException();
            }
            byte[] rnd2Back = new byte[16];
            try {
                AesCipher.aesDecryptBlocks(kek, verifyResponse, 5, 16, rnd2Back, 0);
            } catch (GeneralSecurityException e) {
                throw new AuthenticationFailedException();
            }
            // The reader must return the local random value; any mismatch ends authentication with
            // AuthenticationFailedException.
            if (!Arrays.equals(rnd2, rnd2Back)) {
                throw new AuthenticationFailedException();
            }
            // Session key = first 8 bytes of the reader value followed by first 8 bytes of the
            // local value.
            System.arraycopy(encRnd1, 0, this.sessionKey, 0, 8);
            System.arraycopy(rnd2, 0, this.sessionKey, 8, 8);
            // Set before the following frames so that they already travel encrypted under the new
            // session key.
            this.encrypted = true;
            sendControlData(new byte[0], 5, timeout);
            // The type-101 frame expects a -127 reply. Its byte 5 sets the state: 0 or 1 gives
            // offset 2 unless the offset is already above 1, 2 gives offset 1, and anything else
            // gives offset 0.
            byte[] deviceInfo = exchangeFrame(buildFrame((byte) 101, this.sequenceNumber++, (byte) 0, null, 0, 0), (byte) -127, timeout);
            int readerStatus = deviceInfo[5] & 255;
            synchronized (this.protocolState) {
                if (readerStatus != 0 && readerStatus != 1) {
                    if (readerStatus == 2) {
                        this.protocolState.setOffset(1);
                    } else {
                        this.protocolState.setOffset(0);
                    }
                } else if (this.protocolState.getOffset() <= 1) {
                    this.protocolState.setOffset(2);
                }
            }
        }
    }

    @Override // com.obvario.smartcardio.BluetoothTerminal
    public final byte[] powerOn(long timeout) throws DeviceNotConnectedException, CommandStatusException, ProtocolErrorException, ConnectionErrorException, ErrorCodeException, CardNotRespondingException, StatusErrorException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
        // Clears the previous card's protocol data, pings the reader, pauses 10 ms, then requests
        // power-on with a type-98 frame expecting a -128 reply.
        this.protocols.reset();
        sendPing(timeout);
        Thread.sleep(10L);
        byte[] respFrame = exchangeFrame(buildFrame((byte) 98, this.sequenceNumber++, (byte) 0, null, 0, 0), (byte) -128, timeout);
        int apduLen = respFrame.length - 7;
        // A reply with nothing after the 7-byte header means no card answered.
        if (apduLen <= 0) {
            throw new CardNotRespondingException();
        }
        byte[] response = new byte[apduLen];
        System.arraycopy(respFrame, 7, response, 0, apduLen);
        // A copy of the ATR is stored, so the caller may modify the returned array; it is parsed
        // under the protocolState lock.
        this.protocols.setAtrBytes(response.clone());
        synchronized (this.protocolState) {
            this.protocols.parseAtr();
            return response;
        }
    }

    @Override // com.obvario.smartcardio.BluetoothTerminal
    public final synchronized int getBatteryLevel(long timeout) throws CardException {
        ensureConnected();
        int currentBatteryLevel;
        synchronized (this.batteryLock) {
            currentBatteryLevel = this.cachedBatteryLevel;
        }
        // Reads the characteristic only while no notification has filled the cache.
        if (currentBatteryLevel < 0) {
            try {
                readCharacteristic(this.batteryLevelChar, timeout);
                byte[] data = this.batteryLevelChar.getValue();
                if (data == null || data.length <= 0) {
                    throw new CardErrorException("Response length is incorrect");
                }
                currentBatteryLevel = data[0] & 255;
                synchronized (this.batteryLock) {
                    // A notification that arrived during the read wins over the value just read.
                    if (this.cachedBatteryLevel < 0) {
                        this.cachedBatteryLevel = currentBatteryLevel;
                    } else {
                        currentBatteryLevel = this.cachedBatteryLevel;
                    }
                    return currentBatteryLevel;
                }
            } catch (AcsBaseException | InterruptedException | TimeoutException e) {
                throw new CardException("getBatteryLevel() failed", e);
            }
        }
        return currentBatteryLevel;
    }

    private ApduFrame transceiveFrame(ApduFrame apduFrame, long timeout) throws DeviceNotConnectedException, CommandStatusException, ProtocolErrorException, ConnectionErrorException, ErrorCodeException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
        // Type-111 frame with the chunk in the data and the chaining code in the tag byte; the
        // reader answers with type -128.
        byte[] requestBuffer = buildFrame((byte) 111, this.sequenceNumber++, apduFrame.code, apduFrame.data, apduFrame.offset, apduFrame.length);
        byte[] responseBuffer = exchangeFrame(requestBuffer, (byte) -128, timeout);
        ApduFrame responseFrame = new ApduFrame();
        responseFrame.length = responseBuffer.length - 7;
        responseFrame.data = new byte[responseFrame.length];
        System.arraycopy(responseBuffer, 7, responseFrame.data, 0, responseFrame.length);
        // The reply's byte 5 carries its chaining code, which transmitApdu checks to decide
        // whether more data follows.
        responseFrame.code = responseBuffer[5];
        return responseFrame;
    }

    /** Builds a 7-byte header (type, length, sequence, tag, checksum) followed by the data. */
    private static byte[] buildFrame(byte type, byte sequence, byte tag, byte[] data, int offset, int length) {
        // A 7-byte header followed by the data; with null data or a non-positive length the frame
        // is header only.
        byte[] frame = new byte[(data == null || length <= 0) ? 7 : length + 7];
        frame[0] = type;
        // Big-endian 16-bit length: 300 is written as 0x01, 0x2C.
        frame[1] = (byte) ((length >> 8) & 255);
        frame[2] = (byte) (length & 255);
        frame[3] = 0;
        frame[4] = sequence;
        frame[5] = tag;
        frame[6] = xorChecksum(frame, 0, 6);
        if (data != null && length > 0) {
            // Folds the data checksum into the header checksum. onCharacteristicChanged verifies
            // incoming frames against the same combined value.
            frame[6] = (byte) (frame[6] ^ xorChecksum(data, offset, length));
            System.arraycopy(data, offset, frame, 7, length);
        }
        return frame;
    }

    /** Wraps a frame into a transport packet, sends it and waits for the reply with the same sequence number. */
    private byte[] exchangeFrame(byte[] control3Data, byte expectedType, long timeout) throws DeviceNotConnectedException, CommandStatusException, ProtocolErrorException, ConnectionErrorException, ErrorCodeException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
        byte[] packetData;
        // Fails fast when the link is down or discovery has not produced both card
        // characteristics.
        if (getState() != BluetoothProfile.STATE_CONNECTED) {
            throw new DeviceNotConnectedException();
        }
        if (this.writeChar == null || this.notifyChar == null) {
            throw new CharacteristicNotFoundException();
        }
        if (this.encrypted) {
            try {
                // After authentication the whole frame is encrypted with the session key and
                // becomes the packet payload.
                packetData = AesCipher.aesEncryptPadded(this.sessionKey, control3Data);
            } catch (GeneralSecurityException e) {
                packetData = null;
            }
        } else {
            packetData = control3Data;
        }
        // The packet is the payload plus 5 framing bytes. A 32-byte payload gives a 37-byte packet
        // whose checksum at index 35 covers indices 1-34.
        int payloadLen = packetData != null ? packetData.length : 0;
        int packetLen = payloadLen + 5;
        byte[] bytes = new byte[packetLen];
        bytes[0] = 5;
        bytes[1] = (byte) ((payloadLen >> 8) & 255);
        bytes[2] = (byte) (payloadLen & 255);
        if (packetData != null && packetData.length > 0) {
            System.arraycopy(packetData, 0, bytes, 3, packetData.length);
        }
        bytes[packetLen - 2] = xorChecksum(bytes, 1, payloadLen + 2);
        bytes[packetLen - 1] = 10;
        // Pending replies are dropped before writing, so that a stale frame cannot answer this
        // request.
        clearResponses();
        writeCharacteristic(this.writeChar, bytes);
        // Replies carrying another sequence number are skipped; the tenth mismatch throws. A null
        // from receive does not count against the limit.
        int retries = 10;
        boolean received = false;
        byte[] response = null;
        while (!received) {
            response = receive(timeout);
            if (response != null) {
                if (response[4] != control3Data[4]) {
                    retries--;
                    if (retries <= 0) {
                        throw new ProtocolErrorException("Invalid sequence number: " + ((int) response[4]) + " (" + ((int) control3Data[4]) + ")");
                    }
                } else {
                    received = true;
                }
            }
        }
        // Type 81 carries a reader error code in byte 5. A byte 5 whose top two bits are 01
        // (0x40-0x7F) is reported as error 1000. Only after these checks must the type match.
        if (response[0] == 81) {
            throw new ErrorCodeException(response[5] & 255);
        }
        if (((response[5] & 255) >> 6) == 1) {
            throw new ErrorCodeException(1000);
        }
        if (response[0] != expectedType) {
            throw new ConnectionErrorException("Unexpected message type: " + ((int) response[0]) + " (" + ((int) expectedType) + ")");
        }
        return response;
    }

    private byte[] sendControlData(byte[] data, int length, long timeout) throws DeviceNotConnectedException, CommandStatusException, ProtocolErrorException, ConnectionErrorException, ErrorCodeException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
        // Type-107 frame whose reply must be type -125; everything after the 7-byte header is
        // returned.
        byte[] response = exchangeFrame(buildFrame((byte) 107, this.sequenceNumber++, (byte) 0, data, 0, length), (byte) -125, timeout);
        int respLength = response.length - 7;
        byte[] respData = new byte[respLength];
        System.arraycopy(response, 7, respData, 0, respLength);
        return respData;
    }

    /** Collects 20-byte notifications; returns true once a whole transport packet has been received. */
    private boolean reassembleFragment(byte[] value) {
        // Idle state: only a fragment that starts with the marker byte and has more than 2 bytes
        // begins a packet; any other fragment is ignored.
        if (this.pendingFragments == 0) {
            if (value.length > 2 && value[0] == 5) {
                // Total packet size is the 3-byte prefix, the payload and the 2-byte trailer. A
                // 40-byte payload gives 45 bytes: 20, 20, then a final fragment of 5.
                int respLen = 3 + (((value[1] & 255) << 8) | (value[2] & 255)) + 2;
                int lastFragmentSize = respLen % 20;
                int fragmentSize = (lastFragmentSize > 0 ? lastFragmentSize : 20);
                this.fragmentSize = fragmentSize;
                // For 45 bytes this computes 2 full fragments plus 1 partial, giving 3. Consuming
                // the first fragment leaves 2 still expected.
                this.pendingFragments = respLen / 20;
                if (fragmentSize != 20) {
                    this.pendingFragments++;
                }
                this.responseBuffer.reset();
                try {
                    this.responseBuffer.write(value);
                } catch (IOException ignored) {
                }
                int remaining = this.pendingFragments;
                // A packet that fits in one fragment completes at once.
                if (remaining == 1) {
                    this.pendingFragments = 0;
                    return true;
                } else if (remaining > 1) {
                    this.pendingFragments = remaining - 1;
                }
            }
        } else if (this.pendingFragments == 1) {
            // The expected count is cleared before the size check, so a final fragment of the
            // wrong size silently drops the whole packet.
            this.pendingFragments = 0;
            if (value.length == this.fragmentSize) {
                try {
                    this.responseBuffer.write(value);
                } catch (IOException ignored) {
                }
                return true;
            }
        } else if (this.pendingFragments > 1) {
            // Middle fragments must be exactly 20 bytes. Any other size abandons the packet and
            // returns to the idle state.
            if (value.length == 20) {
                this.pendingFragments--;
                try {
                    this.responseBuffer.write(value);
                } catch (IOException ignored) {
                }
            } else {
                this.pendingFragments = 0;
            }
        }
        return false;
    }

    private void sendPing(long timeout) throws DeviceNotConnectedException, CommandStatusException, ProtocolErrorException, ConnectionErrorException, ErrorCodeException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
        // Type-99 frame whose -127 reply is discarded; the exchange only confirms that the reader
        // answers with a matching sequence number.
        byte[] request = buildFrame((byte) 99, this.sequenceNumber++, (byte) 0, null, 0, 0);
        exchangeFrame(request, (byte) -127, timeout);
    }
}
