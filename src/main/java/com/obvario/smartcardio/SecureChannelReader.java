/*
 * Drives a two-slot Bluetooth LE card reader through one GATT write characteristic and one notify
 * characteristic. Each request is an inner command frame from buildApduFrame, which sendFrame
 * wraps with buildFrame, encrypts once authenticated, writes, and follows through an ACK/NAK retry
 * loop. Notifications reach onCharacteristicChanged, which reassembles frames in the shared
 * receiveBuffer, turns slot events into slot state changes and queues the rest. connectionInit
 * must run first: it resolves the characteristics, sets feature flags from the firmware version,
 * authenticates to derive the session key and sets slot states.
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

/**
 * Bluetooth reader that is accessed through a secure channel and provides two slots.
 */
class SecureChannelReader extends BluetoothTerminal {
    /**
     * Service and characteristic identifiers matched against the discovered GATT services in
     * connectionInit; the service identifier is also published through serviceUuids.
     */
    private static final UUID serviceUuid =
            UUID.fromString("");
    private static final UUID writeUuid =
            UUID.fromString("");
    private static final UUID notifyUuid =
            UUID.fromString("");
    /**
     * Public array form of the service identifier, holding that single entry.
     */
    public static final UUID[] serviceUuids = new UUID[] {serviceUuid};

    /** BLE characteristic for writing. */
    private BluetoothGattCharacteristic writeCharacteristic;

    /** BLE characteristic for receiving notification. */
    private BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Set by connectionInit after the authentication step and cleared when connectionInit starts
     * from a disconnected state; sendFrame encrypts outgoing frames only while this and
     * encryptionSupported are both true.
     */
    private boolean authenticated;
    /**
     * Sequence byte written into each inner command frame; incremented after every use and left to
     * wrap through the whole byte range, reset to zero only when connectionInit starts from a
     * disconnected state.
     */
    private byte commandSequence;
    /**
     * Bytes from notifications that do not yet form a complete outer frame; the notification
     * callback and sendFrame both touch it, so every access synchronizes on the buffer itself.
     */
    private final ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    /**
     * Sequence byte of the next outer frame, kept within 0 to 127: whenever incrementing overflows
     * to a negative value it is reset to 0, and a NAK from the reader can replace it with the
     * reader's own number.
     */
    private byte frameSequence;
    /**
     * Sixteen-byte AES key used only during authentication in connectionInit; setMasterKey
     * overwrites it in place.
     */
    private byte[] masterKey = new byte[16];
    /**
     * Sixteen-byte AES key derived from both authentication challenges; sendFrame uses it to
     * encrypt requests and decrypt type-1 responses.
     */
    private final byte[] sessionKey = new byte[16];
    /**
     * Feature flags derived from the firmware version in connectionInit: extended APDU selects the
     * chained path in transmitIccApdu and transmitApduRaw, encryption enables authentication and
     * frame encryption, and slot status enables querying each slot's card state.
     */
    private boolean extendedApduSupported;
    private boolean encryptionSupported;
    private boolean slotStatusSupported;
    /**
     * Two slot terminals whose protocolState offset records card state: 0 after reset or an
     * unknown status, 1 when no card is present, and 2 or more when a card is present.
     */
    private BluetoothTerminal[] slots = new BluetoothTerminal[2];

    /**
     * Constructs a reader.
     *
     * @param manager The Bluetooth manager.
     * @param device  The Bluetooth device that represents the reader.
     */
    public SecureChannelReader(
            final BluetoothTerminalManager manager, final BluetoothDevice device) {
        super(manager, device);
    }

    /** Sends a command (and parses the response), i.e. get or transmit APDU. */
    private Command transmitCommand(final Command command, final long timeout)
            throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException,
            CardErrorException, ProtocolErrorException, ConnectionErrorException,
            GenericErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        // The inner payload is a 0x01 byte, the chaining command byte and then the requested slice
        // of command.data; a null or empty slice sends only those two bytes, and a 261-byte slice
        // gives 263 bytes.
        int len = command.length + 2;
        final byte[] data = new byte[len];

        data[0] = 0x01;
        data[1] = command.command;
        if ((command.data != null) && (command.length > 0)) {
            System.arraycopy(
                    command.data, command.offset, data, 2, command.length);
        }

        // Request type 0xA4 must be answered by type 0xB4, which sendFrame checks before
        // returning; the shared sequence counter advances even if the exchange later fails.
        byte[] sending = buildApduFrame((byte) 0xA4, commandSequence++, data, data.length);
        byte[] receiving = sendFrame(sending, (byte) 0xB4, timeout);

        // The response is type, sequence, two length bytes, payload and checksum; index 5 holds
        // the error code and index 6 the chaining type, so seven bytes are needed before the error
        // can be read and eight before the type can.
        if (receiving.length < 7) {
            throw new CardErrorException("Response length is too short");
        }

        int error = receiving[5] & 0xff;
        if (error != 0) {
            throw new GenericErrorException(error);
        }
        if (receiving.length < 8) {
            throw new CardErrorException("Response length is too short");
        }

        // Data runs from index 7 up to the checksum, so a 10-byte response yields 2 data bytes;
        // the length check above keeps the count non-negative, so data is always allocated,
        // possibly empty.
        Command response = new Command();
        response.command = receiving[6];
        response.length = receiving.length - 8;
        if (response.length >= 0) {
            response.data = new byte[response.length];
            System.arraycopy(receiving, 7, response.data, 0, response.length);
        }
        return response;
    }

    /** Builds a frame used for init. */
    private static byte[] buildFrame(final byte seq, final byte type, final byte[] data) {
        // Outer transport frame: 0x02 marker, big-endian payload length, sequence, frame type,
        // payload and a trailing XOR checksum; a null or empty payload gives a six-byte frame, as
        // used for a NAK.
        int dataLen = 0;
        if (data != null && data.length > 0) {
            dataLen = data.length;
        }

        // Example: three payload bytes with sequence 5 and type 0 give nine bytes, 02 00 03 05 00
        // p0 p1 p2, followed by the checksum.
        final byte[] buffer = new byte[5 + dataLen + 1];
        int index = 0;

        buffer[index++] = 0x02;
        buffer[index++] = (byte) (dataLen >> 8 & 0xff);
        buffer[index++] = (byte) (dataLen & 0xff);
        buffer[index++] = (byte) (seq & 0xff);
        buffer[index++] = (byte) (type & 0xff);

        if (data != null && data.length > 0) {
            System.arraycopy(data, 0, buffer, index, data.length);
        }
        index += dataLen;

        // The checksum starts after the 0x02 marker, the same way isValidFrame checks received
        // frames, and fills the final byte.
        buffer[index++] = xorChecksum(buffer, 1, buffer.length - 2);

        return buffer;
    }

    /** Builds a frame used for APDU commands. */
    private static byte[] buildApduFrame(final byte command, final byte seq,
                                         final byte[] data, final int length) {
        // Inner command frame: command type, sequence, big-endian length, data and an XOR checksum
        // starting from the first byte; replies use the same layout, which is why sendFrame checks
        // the checksum and the leading type byte of the result.
        int dataLen = 0;
        if (data != null && length > 0) {
            dataLen = length;
        }

        final byte[] buffer = new byte[4 + dataLen + 1];
        int index = 0;

        buffer[index++] = command;
        buffer[index++] = seq;
        // The header length comes from the length argument while dataLen governs the copy, so null
        // data with length 0 yields the five-byte frame that deactivateSlot sends.
        buffer[index++] = (byte) (length >> 8 & 0xff);
        buffer[index++] = (byte) (length & 0xff);

        if (data != null && length > 0) {
            System.arraycopy(data, 0, buffer, index, length);
        }
        index += dataLen;

        buffer[index++] = xorChecksum(buffer, 0, buffer.length - 1);

        return buffer;
    }

    /** Sends a frame and receives response. */
    private byte[] sendFrame(final byte[] sendingFrame, final byte responseCommand,
            final long timeout) throws DeviceNotConnectedException,
            CharacteristicNotFoundException, CharacteristicSetValueException,
            CharacteristicWriteNotInitiatedException, InterruptedException,
            TimeoutException, CardErrorException, ProtocolErrorException, CommandStatusException,
            ReaderErrorException, ConnectionErrorException {
        // Shared retry budget: each timeout, bad frame, wrong sequence, unknown type or NAK costs
        // one, and the exchange fails once it drops below zero, so the eleventh such failure
        // throws.
        int repeat = 10;

        // Precondition: connected and characteristics resolved by connectionInit; otherwise the
        // call fails before any outer sequence number is consumed.
        if (getState() != BluetoothProfile.STATE_CONNECTED) {
            /* Connection has been lost */
            throw new DeviceNotConnectedException();
        } else if ((writeCharacteristic == null) || (notifyCharacteristic == null)) {
            /* Characteristic cannot be found */
            throw new CharacteristicNotFoundException();
        }

        byte[] buffer = sendingFrame;
        byte[] response = null;
        boolean encrypted = false;

        // Encryption applies only after authentication on readers reporting support; during the
        // authentication exchange itself authenticated is still false, so those frames go out
        // plain. The padded ciphertext becomes the outer payload and outer type 1 marks it as
        // encrypted.
        if (encryptionSupported && authenticated) {
            try {
                buffer = AesCipher.aesEncryptPadded(sessionKey, buffer);
            } catch (final GeneralSecurityException e) {
                throw (new CardErrorException("Frame encryption failed"));
            }
            encrypted = true;
        }

        // The outer frame is built once with the current sequence and reused for every resend
        // unless a NAK forces a rebuild.
        byte[] sendingBuffer = buildFrame(frameSequence, (byte) (encrypted ? 1 : 0), buffer);

        /* Increase sequence number */
        frameSequence++;
        // Byte overflow from 127 to -128 wraps back to 0, keeping outer sequence numbers in 0 to
        // 127.
        if (frameSequence < 0) {
            frameSequence = 0;
        }

        /* States: 1 = send frame, 2 = wait for ACK, 3 = wait for response, 4 = done */
        int state = 1;
        boolean again = false;
        // The loop runs until StateMachine.compare no longer places state below 4; the switch
        // cases below send the frame, wait for the ACK and wait for the response.
        while (StateMachine.compare(state, 4) < 0) {
            switch (StateMachine.ordinal(state)) {
                // Stale queued responses and partial bytes are discarded before writing, so a
                // reply to an earlier frame cannot be taken as the answer to this one.
                case 0:
                    /* Send frame */
                    clearResponses();
                    synchronized (receiveBuffer) {
                        receiveBuffer.reset();
                    }
                    writeCharacteristic(writeCharacteristic, sendingBuffer);
                    state = 2;
                    break;

                case 1:
                    /* Wait for ACK */
                    try {
                        // Each wait is capped at three seconds; a timeout costs one retry and sets
                        // again, so a NAK asks the reader to repeat its last frame.
                        response = receive(3000L);
                    } catch (final TimeoutException e) {
                        repeat--;
                        if (repeat < 0) {
                            /* Give up */
                            throw (e);
                        }
                        again = true;
                        break;
                    }

                    // A null result leaves the state unchanged, so the same wait repeats on the
                    // next pass without spending a retry.
                    if (response == null) {
                        break;
                    }

                    // For a valid frame, every branch that neither finishes nor advances falls
                    // through to a resend of the outer frame; types 0 and 1 are responses that
                    // arrived without a separate ACK and are accepted when they echo the sent
                    // sequence.
                    if (isValidFrame(response)) {
                        /* Check frame type */
                        if (response[4] == 2) {
                            /* ACK */
                            if (response[3] == sendingBuffer[3]) {
                                // After a matching ACK the budget is reset to the caller's timeout
                                // in three-second waits: a 10000 ms timeout gives 10000 / 3000 + 1
                                // = 4, so the fifth timeout while waiting for the response throws.
                                repeat = (int) (timeout / 3000L + 1L);
                                state = 3;
                                break;
                            }
                            repeat--;
                            if (repeat < 0) {
                                /* Give up */
                                throw (new ProtocolErrorException("Invalid sequence number: "
                                        + response[3] + " (" + sendingBuffer[3] + ")"));
                            }
                        } else if (response[4] == 3) {
                            /* NAK */
                            repeat--;
                            if (repeat < 0) {
                                /* Give up */
                                throw (new ReaderErrorException("Invalid frame type: "
                                        + response[4]));
                            }
                            // When the reader NAKs with a different sequence number, the outer
                            // frame is rebuilt with the reader's number so the resend matches what
                            // it expects, and the local counter continues from the next value.
                            if (response[3] != sendingBuffer[3]) {
                                /* Rebuild the frame with the sequence number of the reader */
                                frameSequence = response[3];
                                sendingBuffer = buildFrame(frameSequence,
                                        (byte) (encrypted ? 1 : 0), buffer);

                                frameSequence++;
                                if (frameSequence < 0) {
                                    frameSequence = 0;
                                }
                            }
                        } else if ((response[4] != 0) && (response[4] != 1)) {
                            repeat--;
                            if (repeat < 0) {
                                /* Invalid frame type */
                                throw (new ReaderErrorException("Invalid frame type: "
                                        + response[4]));
                            }
                        } else {
                            /* Response without ACK */
                            if (response[3] == sendingBuffer[3]) {
                                // A response carrying the sent sequence number counts as an
                                // implicit ACK and ends the exchange directly.
                                state = 4;
                                break;
                            }
                            repeat--;
                            if (repeat < 0) {
                                /* Give up */
                                throw (new ProtocolErrorException("Invalid sequence number: "
                                        + response[3] + " (" + sendingBuffer[3] + ")"));
                            }
                        }

                        /* Send the frame again */
                        state = 1;
                    } else {
                        /* Invalid frame */
                        repeat--;
                        if (repeat < 0) {
                            /* Give up */
                            throw (new CardErrorException("Frame length or checksum "
                                    + "is incorrect"));
                        }
                        // A frame with bad length or checksum is answered with a NAK instead of a
                        // resend, and the state stays on waiting for the ACK.
                        again = true;
                    }
                    break;

                case 2:
                    /* Wait for response frame */
                    try {
                        // Same three-second wait and timeout handling as for the ACK, now bounded
                        // by the timeout-derived budget set when the ACK arrived.
                        response = receive(3000L);
                    } catch (final TimeoutException e) {
                        repeat--;
                        if (repeat < 0) {
                            /* Give up */
                            throw (e);
                        }
                        again = true;
                        break;
                    }

                    if (response == null) {
                        break;
                    }

                    // A valid frame must echo the sent sequence and be a type 0 or 1 response; a
                    // mismatch costs a retry and the wait simply continues, while a bad checksum
                    // or length also triggers a NAK.
                    if (isValidFrame(response)) {
                        /* Check frame sequence number */
                        if (response[3] != sendingBuffer[3]) {
                            repeat--;
                            if (repeat < 0) {
                                /* Give up */
                                throw (new ProtocolErrorException("Invalid sequence number: "
                                        + response[3] + " (" + sendingBuffer[3] + ")"));
                            }
                        } else if ((response[4] != 0) && (response[4] != 1)) {
                            /* Invalid frame type */
                            repeat--;
                            if (repeat < 0) {
                                /* Give up */
                                throw (new ReaderErrorException("Invalid frame type: "
                                        + response[4]));
                            }
                        } else {
                            /* Got response */
                            state = 4;
                        }
                    } else {
                        /* Invalid frame */
                        repeat--;
                        if (repeat < 0) {
                            /* Give up */
                            throw (new CardErrorException("Frame length or checksum "
                                    + "is incorrect"));
                        }
                        again = true;
                    }
                    break;

                default:
                    break;
            }

            // The NAK reuses the sequence byte of the outstanding frame and carries no payload;
            // buffers are cleared first so the retransmission is parsed from a clean start.
            if (again) {
                /* Send NAK to request the frame again */
                clearResponses();
                synchronized (receiveBuffer) {
                    receiveBuffer.reset();
                }
                final byte[] nak = buildFrame(sendingBuffer[3], (byte) 3, null);
                writeCharacteristic(writeCharacteristic, nak);
                again = false;
            }
        }

        // Leaving the loop without a response frame is reported as a card error.
        if (response == null) {
            throw (new CardErrorException("Response frame is null"));
        }

        // Decrypt data
        byte[] result;
        // Type 1 responses are encrypted: the ciphertext runs from index 5 to just before the
        // checksum (length minus 6) and must hold at least one 16-byte block.
        if (response[4] == 1) {
            int len = response.length - 6;
            if (len < 16) {
                throw (new CardErrorException("Response length is incorrect"));
            }
            final byte[] decrypted = new byte[len];
            try {
                AesCipher.aesDecryptBlocks(sessionKey, response, 5, len, decrypted, 0);
            } catch (final GeneralSecurityException e) {
                throw (new CardErrorException("Frame decryption failed"));
            }
            // The decrypted inner frame's own length field plus 5 (four header bytes and checksum)
            // trims the padding; e.g. 2 data bytes inside a 16-byte block keep 7 bytes, and a
            // length beyond the decrypted block is capped to it.
            len = (((decrypted[2] & 0xff) << 8) | (decrypted[3] & 0xff)) + 5;
            if (len > decrypted.length) {
                len = decrypted.length;
            }
            result = new byte[len];
            System.arraycopy(decrypted, 0, result, 0, result.length);
        } else {
            // Plain responses drop the five-byte outer header and the trailing outer checksum.
            result = new byte[response.length - 6];
            System.arraycopy(response, 5, result, 0, result.length);
        }

        /* Validate control byte */
        boolean validControl = false;
        // The inner frame needs at least its four-byte header and checksum, and the XOR over all
        // preceding bytes must equal its final byte.
        if (result.length < 5) {
            validControl = false;
        } else {
            final byte control = xorChecksum(result, 0, result.length - 1);
            final byte controlFromReader = result[result.length - 1];
            validControl = (control == controlFromReader);
        }
        if (!validControl) {
            throw (new CardErrorException("Response length or checksum is incorrect"));
        }

        // The inner type must be the response type paired with the request, such as 0xB4 for 0xA4;
        // anything else means the reply belongs to a different command.
        if (result[0] != responseCommand) {
            throw (new ConnectionErrorException("Unexpected message type: " + result[0] + " (" +
                    responseCommand + ")"));
        }

        return result;
    }

    /** Sends a command (and parses the response that only contains 1 byte data), i.e. get ATR. */
    private Command transmitShortCommand(final Command command, final long timeout)
            throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException,
            CardErrorException, ProtocolErrorException, ConnectionErrorException,
            GenericErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        // Unlike transmitCommand, no 0x01 prefix is added: the payload is the chaining command
        // byte followed by the slice, exchanged as types 0x83 and 0x93.
        int len = command.length + 1;
        final byte[] data = new byte[len];

        data[0] = command.command;
        if ((command.data != null) && (command.length > 0)) {
            System.arraycopy(
                    command.data, command.offset, data, 1, command.length);
        }

        byte[] sending = buildApduFrame((byte) 0x83, commandSequence++, data, data.length);
        byte[] receiving = sendFrame(sending, (byte) 0x93, timeout);

        // In this response the error code sits at index 4 and the chaining type at index 5, one
        // byte earlier than in transmitCommand, so the minimum lengths are six and seven.
        if (receiving.length < 6) {
            throw new CardErrorException("Response length is too short");
        }

        int error = receiving[4] & 0xff;
        if (error != 0) {
            throw new GenericErrorException(error);
        }
        if (receiving.length < 7) {
            throw new CardErrorException("Response length is too short");
        }

        Command response = new Command();
        response.command = receiving[5];
        // Data starts at index 6 and stops before the checksum, giving receiving.length minus 7
        // bytes, never negative after the checks above.
        response.length = receiving.length - 7;
        if (response.length >= 0) {
            response.data = new byte[response.length];
            System.arraycopy(receiving, 6, response.data, 0, response.length);
        }
        return response;
    }

    /** Sends a raw command, i.e. ASCII command not APDU. */
    private byte[] sendRawCommand(final byte[] cmd, final int len, final long timeout)
            throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException,
            CardErrorException, ProtocolErrorException, ConnectionErrorException,
            CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        // Escape-style command exchanged as types 0xC0 and 0xD0; the returned bytes are the inner
        // payload without the four-byte header and checksum, and no error byte is examined here.
        byte[] sending = buildApduFrame((byte) 0xC0, commandSequence++, cmd, len);
        byte[] receiving = sendFrame(sending, (byte) 0xD0, timeout);
        byte[] result = new byte[receiving.length - 5];
        System.arraycopy(receiving, 4, result, 0, result.length);
        return result;
    }

    /** Extracts the first frame from receiving buffer. */
    private byte[] extractFrame(final byte[] response) {
        // Appends new notification bytes and cuts out at most one complete outer frame; passing
        // null only re-examines what is already buffered, which is how onCharacteristicChanged
        // drains several frames from one notification.
        synchronized (receiveBuffer) {
            if (response != null && response.length > 0) {
                try {
                    receiveBuffer.write(response);
                } catch (final IOException e) {
                    /* Should never happen */
                }
            }

            // Fewer than three bytes cannot hold a marker and both length bytes, so nothing is
            // parsed yet.
            if (receiveBuffer.size() < 3) {
                return null;
            }

            byte[] receivedData = receiveBuffer.toByteArray();
            int start = -1;
            for (int i = 0; i < receivedData.length; i++) {
                if (receivedData[i] == 0x02) {
                    start = i;
                    break;
                }
            }
            // Without any 0x02 marker the whole buffer is discarded; otherwise bytes before the
            // marker stay in place until a complete frame is cut.
            if (start < 0) {
                receiveBuffer.reset();
                return null;
            }

            // Frame length is the big-endian payload length plus five header bytes and one
            // checksum; e.g. 02 00 01 07 02 xx cs is seven bytes for a one-byte payload.
            int frameLen = (((receivedData[start + 1] & 0xff) << 8)
                    | (receivedData[start + 2] & 0xff)) + 5 + 1;

            // An incomplete frame stays in the buffer so the next notification can complete it.
            if (receivedData.length < (start + frameLen)) {
                /* Frame is not completed */
                return null;
            }

            final byte[] frame = new byte[frameLen];
            System.arraycopy(receivedData, start, frame, 0, frame.length);

            // Bytes after the frame, such as the start of the next one, are written back so the
            // next call parses them.
            final int remainingLen = receivedData.length - (start + frameLen);
            if (remainingLen <= 0) {
                receiveBuffer.reset();
            } else {
                final byte[] remaining = new byte[remainingLen];
                System.arraycopy(receivedData, start + frameLen, remaining, 0, remaining.length);
                receiveBuffer.reset();
                try {
                    receiveBuffer.write(remaining);
                } catch (final IOException e) {
                    /* Should never happen */
                }
            }

            return frame;
        }
    }

    /** Validates the frame. */
    private static boolean isValidFrame(final byte[] frame) {
        // Requires the five-byte header plus checksum and the same XOR from offset 1 that
        // buildFrame writes into the last byte.
        return frame.length >= 6 && xorChecksum(frame, 1, frame.length - 2)
                == frame[frame.length - 1];
    }

    /**
     * Returns 0 without sending anything to the reader.
     */
    @Override
    public int setProtocol(int selectedProtocol, long timeout)
            throws TimeoutErrorException, InterruptedException {
        return 0;
    }

    /**
     * Notifications are switched off with a fixed five-second timeout only while still connected,
     * and failures of the caught kinds are swallowed so the superclass disconnect still runs.
     */
    @Override
    public synchronized void disconnect() {
        final String deviceName = getName();

        // Disable notification
        if ((getState() == BluetoothProfile.STATE_CONNECTED) && (notifyCharacteristic != null)) {
            try {
                setNotification(
                        notifyCharacteristic, false, 5000L);
            } catch (final AcsBaseException e) {
                e.getMessage();
            } catch (final InterruptedException | TimeoutException e) {
                /* Ignore error */
            }
        }
        super.disconnect();
    }

    /**
     * Only the notify characteristic resolved in connectionInit is handled, compared by reference;
     * each notification is fed to extractFrame and every complete frame is then processed in turn.
     */
    @Override
    public final void onCharacteristicChanged(
            final BluetoothGattCharacteristic characteristic) {

        final byte[] response = characteristic.getValue();
        if (response != null && response.length > 0) {

            final String uuidStr = characteristic.getUuid().toString();

            if (characteristic == notifyCharacteristic) {
                /* Parse all frames in the receiving buffer */
                byte[] frame = extractFrame(response);
                while (frame != null) {
                    // Outer type 5 frames are unsolicited events and are never queued; every other
                    // complete frame goes to enqueueResponse.
                    if (frame[4] == 5) {
                        // A slot event needs value 80 at index 5 and a status byte at index 6,
                        // where bit i*2 reports a card in slot i: bit 0 for slot 0, bit 2 for slot
                        // 1, so status 0x04 means slot 0 empty and slot 1 occupied.
                        if (frame.length > 7 && frame[5] == 80) {
                            /* Slot event */
                            for (int i = 0; i < slots.length; i++) {
                                final int oldAbsentAndTotal;
                                final int newAbsentAndTotal;
                                // Old and new values are read under the slot's protocolState lock,
                                // but onStateChanged is called after leaving it. Insertion raises
                                // only values of 0 or 1 to 2, so a higher state survives; removal
                                // always sets 1.
                                synchronized (slots[i].protocolState) {
                                    oldAbsentAndTotal = slots[i].protocolState.getOffset();
                                    if ((frame[6] & (1 << (i * 2))) != 0) {
                                        /* A card has been inserted */
                                        if (slots[i].protocolState.getOffset() <= 1) {
                                            slots[i].protocolState.setOffset(2);
                                        }
                                    } else {
                                        /* A card has been removed */
                                        slots[i].protocolState.setOffset(1);
                                    }
                                    newAbsentAndTotal = slots[i].protocolState.getOffset();
                                }

                                slots[i].onStateChanged(oldAbsentAndTotal, newAbsentAndTotal);
                            }
                        }
                    } else {
                        enqueueResponse(frame);
                    }

                    // Get next frame
                    frame = extractFrame(null);
                }
            }
        }
    }

    /** Sets the protocol parameters of the card. */
    public final void setProtocol(final AtrParser atr, final long timeout)
            throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException,
            CardErrorException, ProtocolErrorException, ConnectionErrorException,
            GenericErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        // Five-byte request: 0x01, the PTS parameters packed as retries in the high nibble and
        // remaining in the low nibble, then a protocol byte, the getWi value and one
        // protocol-specific parameter byte.
        final byte[] cmd = new byte[5];

        final int selectedProtocol = atr.getIfsc();
        final CounterState ptsParams = atr.getPtsParams();

        cmd[0] = 0x01;

        int byteArrayIndex = 1;
        cmd[byteArrayIndex++] = (byte) ((ptsParams.getRetries() << 4) | ptsParams.getRemaining());

        // The value from atr.getIfsc() selects the branch: 1 sends protocol byte 0x00 with the T0
        // start offset, 2 sends 0x01 with count in the high nibble and length in the low nibble,
        // and any other value throws before a sequence number is used.
        switch (selectedProtocol) {
            case 1:
                // T=0
                final OffsetRange t0Params = atr.getT0Params();
                cmd[byteArrayIndex++] = 0x00;
                cmd[byteArrayIndex++] = (byte) atr.getWi();
                cmd[byteArrayIndex++] = (byte) t0Params.getStartOffset();
                break;

            case 2:
                // T=1
                final StatusRegisters t1Params = atr.getT1Params();
                cmd[byteArrayIndex++] = 0x01;
                cmd[byteArrayIndex++] = (byte) atr.getWi();
                cmd[byteArrayIndex++] = (byte) ((t1Params.getCount() << 4) | t1Params.getLength());
                break;

            default:
                throw (new IllegalArgumentException("Invalid selected protocol"));

        }

        // Set protocol parameters
        final byte[] sending =
                buildApduFrame((byte) 0xA3, commandSequence++, cmd, cmd.length);
        // Exchanged as types 0xA3 and 0xB3; only the error code at index 5 is checked and nothing
        // is returned.
        final byte[] receiving = sendFrame(sending, (byte) 0xB3, timeout);

        if (receiving.length < 7) {
            throw (new CardErrorException("Response length is too short"));
        }

        final int error = receiving[5] & 0xff;
        if (error != 0) {
            throw (new GenericErrorException(error));
        }
    }

    /** Initializes the reader. */
    @Override
    public void connectionInit(final long timeout) throws DescriptorNotFoundException,
            DescriptorWriteFailedException, DescriptorWriteNotInitiatedException,
            DeviceNotConnectedException, CommandStatusException, ReaderErrorException,
            CardErrorException, ProtocolErrorException, ServiceDiscoveryNotStartedException,
            ConnectionErrorException, AuthenticationFailedException,
            BluetoothLeUnsupportedException, CharacteristicNotFoundException,
            CharacteristicNotificationException, CharacteristicSetValueException,
            CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
        /* Check state */
        if (getState() == BluetoothProfile.STATE_DISCONNECTED) {
            /* Reset variables */
            writeCharacteristic = null;
            // Full setup runs only from the disconnected state, resetting every session field so
            // sequence numbers, buffered bytes, feature flags and authentication start fresh; an
            // already connected reader goes straight to the authentication step if not yet
            // authenticated.
            notifyCharacteristic = null;
            commandSequence = 0;
            synchronized (receiveBuffer) {
                receiveBuffer.reset();
            }
            frameSequence = 0;
            authenticated = false;
            extendedApduSupported = false;
            encryptionSupported = false;
            slotStatusSupported = false;
            // Slot states return to 0 until the authentication step sets them from the reader's
            // status or to 2.
            for (BluetoothTerminal slot : slots) {
                synchronized (slot.protocolState) {
                    slot.protocolState.setOffset(0);
                }
            }

            // The GATT connection and service discovery must finish before getServices can return
            // the reader's service.
            connectGatt(timeout);

            discoverServices(timeout);

            /* Discover GATT services */
            final List<BluetoothGattService> services = getServices();
            // If several services match, the last one's characteristics are kept; a missing
            // service or characteristic leaves a field null and fails the check below.
            if (services != null) {
                for (final BluetoothGattService service : services) {
                    final UUID uuid = service.getUuid();
                    if (uuid != null && uuid.equals(serviceUuid)) {
                        writeCharacteristic = service.getCharacteristic(writeUuid);
                        notifyCharacteristic = service.getCharacteristic(notifyUuid);
                    }
                }
            }

            /* Check whether we can access all characteristics (write, notify) */
            if ((writeCharacteristic == null) || (notifyCharacteristic == null)) {
                throw (new CharacteristicNotFoundException());
            }

            /* Enable notification */
            setNotification(notifyCharacteristic, true, timeout);

            /* Get the firmware version to check which features the reader supports */
            final byte[] versionInfo = sendRawCommand(
                    new byte[] {(byte) 0xE0, 0x00, 0x00, 0x18, 0x00}, 5, timeout);

            // The version text is the ASCII payload after its first five bytes; shorter replies
            // leave it empty.
            String versionNumber = "";
            if (versionInfo.length > 5) {
                try {
                    versionNumber = new String(
                            versionInfo, 5, versionInfo.length - 5, "US-ASCII");
                } catch (final UnsupportedEncodingException e) {
                    /* Should never happen */
                }
            }

            int v1 = 0;
            int v2 = 0;
            int v3 = 0;
            final String[] segments = new String[] {"", "", ""};
            int segment = 0;
            // Digits collect into three dot-separated segments; any other character discards what
            // was collected, so the last run of digits and dots wins, and after a third dot the
            // rest is ignored. Text ending in 2.2.11 yields segments 2, 2 and 11.
            for (int i = 0; i < versionNumber.length(); i++) {
                final char digit = versionNumber.charAt(i);
                if (segment < segments.length) {
                    if (digit == '.') {
                        segment++;
                    } else if (digit >= '0' && digit <= '9') {
                        segments[segment] += digit;
                    } else {
                        segment = 0;
                        segments[0] = "";
                        segments[1] = "";
                        segments[2] = "";
                    }
                }
            }

            v1 = Integer.parseInt(segments[0]);
            v2 = Integer.parseInt(segments[1]);
            v3 = Integer.parseInt(segments[2]);

            // For 2.2.11 all three flags are true; for 1.6.0 only extended APDU is enabled, since
            // encryption needs a major version above 1.
            extendedApduSupported = (v1 > 1 || (v1 == 1 && v2 >= 6));
            encryptionSupported = (v1 > 1);
            slotStatusSupported = (v1 >= 2 && v2 >= 2 && v3 >= 11);
        }

        /* Authenticate */
        if (!authenticated) {
            // Challenge exchange under the master key: the reader's reply must contain this side's
            // random challenge, then this side returns the reader's challenge encrypted, and both
            // challenges feed the session key. Readers without encryption go straight to being
            // marked authenticated.
            if (encryptionSupported) {
                final byte[] rTag = new byte[16];
                final byte[] sending = new byte[16 + 1];
                byte[] frame;
                byte[] receiving;
                byte[] decrypted = new byte[16 * 2];

                final byte[] key = masterKey;

                /* Generate rTag */
                final SecureRandom random = new SecureRandom();
                random.nextBytes(rTag);

                /* Send command */
                sending[0] = (byte) 0x01;
                // The first request is 0x01 followed by the random 16-byte challenge encrypted
                // under the master key, sent as type 0x60 and answered as 0x70 in plain frames,
                // since authenticated is still false.
                try {
                    AesCipher.aesEncryptBlocks(key, rTag, 0, rTag.length, sending, 1);
                } catch (final GeneralSecurityException error) {
                    throw (new AuthenticationFailedException());
                }
                frame = buildApduFrame(
                        (byte) 0x60, commandSequence++, sending, sending.length);
                receiving = sendFrame(frame, (byte) 0x70, timeout);

                // 37 bytes cover the four-byte header, two 16-byte encrypted blocks and the
                // checksum.
                if (receiving.length < 37) {
                    throw (new AuthenticationFailedException());
                }

                /* Parse response */
                try {
                    AesCipher.aesDecryptBlocks(key, receiving, 4, decrypted.length, decrypted, 0);
                } catch (final GeneralSecurityException error) {
                    throw (new AuthenticationFailedException());
                }

                // The first decrypted block must be the challenge rotated right by one byte:
                // decrypted[0] holds its last byte and decrypted[1..15] its first fifteen, so
                // rotating back must reproduce rTag exactly.
                final byte[] tag = new byte[16];
                System.arraycopy(decrypted, 1, tag, 0, tag.length - 1);
                tag[tag.length - 1] = decrypted[0];
                if (!Arrays.equals(rTag, tag)) {
                    throw (new AuthenticationFailedException());
                }

                /* Send command */
                sending[0] = (byte) 0x02;
                // The second decrypted block is the reader's challenge; it is encrypted under the
                // master key and sent back with leading byte 0x02.
                try {
                    AesCipher.aesEncryptBlocks(
                            key, decrypted, 16, 16, sending, 1);
                } catch (final GeneralSecurityException error) {
                    throw (new AuthenticationFailedException());
                }
                frame = buildApduFrame(
                        (byte) 0x60, commandSequence++, sending, sending.length);
                receiving = sendFrame(frame, (byte) 0x70, timeout);

                /* Check that authentication succeeded */
                if (receiving.length < 6) {
                    throw (new AuthenticationFailedException());
                }
                // The reader confirms with 0xAA as the first payload byte, at index 4.
                if (receiving[4] != (byte) 0xaa) {
                    throw (new AuthenticationFailedException());
                }

                /* Generate session key */
                sessionKey[0] = (byte) (decrypted[1] ^ decrypted[5]);
                // Each key byte XORs two decrypted bytes: bytes 1 to 8 give key bytes 0 to 3,
                // bytes 16 to 23 give 4 to 7, bytes 9 to 15 with byte 0 give 8 to 11, and bytes 24
                // to 31 give 12 to 15; the key must be complete before authenticated is set,
                // because sendFrame encrypts with it from then on.
                sessionKey[1] = (byte) (decrypted[2] ^ decrypted[6]);
                sessionKey[2] = (byte) (decrypted[3] ^ decrypted[7]);
                sessionKey[3] = (byte) (decrypted[4] ^ decrypted[8]);
                sessionKey[4] = (byte) (decrypted[16] ^ decrypted[20]);
                sessionKey[5] = (byte) (decrypted[17] ^ decrypted[21]);
                sessionKey[6] = (byte) (decrypted[18] ^ decrypted[22]);
                sessionKey[7] = (byte) (decrypted[19] ^ decrypted[23]);
                sessionKey[8] = (byte) (decrypted[9] ^ decrypted[13]);
                sessionKey[9] = (byte) (decrypted[10] ^ decrypted[14]);
                sessionKey[10] = (byte) (decrypted[11] ^ decrypted[15]);
                sessionKey[11] = (byte) (decrypted[12] ^ decrypted[0]);
                sessionKey[12] = (byte) (decrypted[24] ^ decrypted[28]);
                sessionKey[13] = (byte) (decrypted[25] ^ decrypted[29]);
                sessionKey[14] = (byte) (decrypted[26] ^ decrypted[30]);
                sessionKey[15] = (byte) (decrypted[27] ^ decrypted[31]);
            }

            // Set even when encryption is unsupported; frames then stay plain because
            // encryptionSupported is false.
            authenticated = true;

            if (slotStatusSupported) {
                // Issued before the per-slot queries; its reply is not inspected.
                sendRawCommand(new byte[] {}, 5, timeout);

                for (int i = 0; i < slots.length; i++) {
                    final byte[] cmd = new byte[1];
                    // The slot selector byte is 1 for slot 0 and 0 for slot 1; in the reply,
                    // status 0 or 1 is treated like an insertion, 2 sets state 1, and any other
                    // value sets state 0.
                    cmd[0] = (byte) (i == 0 ? 1 : 0);

                    final byte[] sending = buildApduFrame(
                            (byte) 0xC1, commandSequence++, cmd, cmd.length);
                    final byte[] receiving = sendFrame(sending, (byte) 0xD1, timeout);

                    if (receiving.length < 6) {
                        throw (new CardErrorException("Response length is too short"));
                    }

                    final int status = receiving[4] & 0xff;
                    synchronized (slots[i].protocolState) {
                        if (status == 0 || status == 1) {
                            if (slots[i].protocolState.getOffset() <= 1) {
                                slots[i].protocolState.setOffset(2);
                            }
                        } else if (status == 2) {
                            slots[i].protocolState.setOffset(1);
                        } else {
                            slots[i].protocolState.setOffset(0);
                        }
                    }
                }
            } else {
                // Without slot status support both slots are given state 2, as if a card were
                // present.
                for (BluetoothTerminal slot : slots) {
                    synchronized (slot.protocolState) {
                        slot.protocolState.setOffset(2);
                    }
                }
            }
        }
    }

    /** Sends an APDU command and gets response. */
    public final byte[] transmitIccApdu(
            final byte[] command, final int len, final long timeout)
            throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException,
            CardErrorException, ProtocolErrorException, ConnectionErrorException,
            GenericErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        // With extended APDU support the command is split into chained transmitCommand exchanges
        // of at most 261 bytes; otherwise it goes in one 0xA2 request.
        byte[] response = null;

        if (extendedApduSupported) {
            final int total;
            final byte cmdChainning;
            final Command cmd = new Command();
            Command result;
            int sent = 0;
            int remaining;

            // The first part is marked 1 if more follow, otherwise 0; later parts are marked 3
            // while more than 261 bytes remain and 2 for the last. A 600-byte command goes as 261
            // bytes marked 1, 261 marked 3 and 78 marked 2.
            if (len > 261) {
                total = 261;
                cmdChainning = 1;
            } else {
                total = len;
                cmdChainning = 0;
            }

            cmd.data = command;
            cmd.offset = sent;
            cmd.length = total;
            cmd.command = cmdChainning;

            result = transmitCommand(cmd, timeout);
            remaining = len - total;
            sent += total;

            while (remaining > 0) {
                int thisTime;
                byte seq;

                if (remaining > 261) {
                    thisTime = 261;
                    seq = 3;
                } else {
                    thisTime = remaining;
                    seq = 2;
                }

                cmd.offset = sent;
                cmd.length = thisTime;
                cmd.command = seq;
                result = transmitCommand(cmd, timeout);

                remaining -= thisTime;
                sent += thisTime;
            }

            // The last reply's data starts the response; while its type is 16, 1 or 3, an empty
            // type-16 request fetches the next part, and any other type ends the collection.
            cmd.data = null;
            cmd.offset = 0;
            cmd.length = 0;
            cmd.command = 16;

            final ByteArrayOutputStream receiving = new ByteArrayOutputStream();
            boolean done = false;
            while (!done) {
                if ((result.data != null) && (result.length > 0)) {
                    try {
                        receiving.write(result.data);
                    } catch (final IOException e) {
                        /* Should never happen */
                    }
                }

                final byte cmdType = result.command;
                if (cmdType != 16 && cmdType != 1 && cmdType != 3) {
                    done = true;
                } else {
                    result = transmitCommand(cmd, timeout);
                }

            }

            response = receiving.toByteArray();

        } else {
            // Single-shot path: a 0x01 prefix then the whole command, answered as 0xB2 with the
            // error code at index 5 and data from index 6 up to the checksum; len must not exceed
            // command.length or the copy throws.
            final byte[] data = new byte[len + 1];

            data[0] = 0x01;
            System.arraycopy(command, 0, data, 1, len);

            byte[] sending = buildApduFrame((byte) 0xA2, commandSequence++, data, data.length);
            byte[] receiving = sendFrame(sending, (byte) 0xB2, timeout);

            if (receiving.length < 7) {
                throw (new CardErrorException("Response length is too short"));
            }

            int error = receiving[5] & 0xff;
            if (error != 0) {
                throw (new GenericErrorException(error));
            }
            int responseLength = receiving.length - 7;
            if (responseLength >= 0) {
                response = new byte[responseLength];
                System.arraycopy(receiving, 6, response, 0, response.length);
            }
        }

        return response;
    }

    /** Sends an APDU command and gets response. */
    public final byte[] transmitApduRaw(
            final byte[] command, final int len, final long timeout)
            throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException,
            CardErrorException, ProtocolErrorException, ConnectionErrorException,
            GenericErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        // Same chaining and collection scheme as transmitIccApdu, but each part goes through
        // transmitShortCommand, whose requests carry no 0x01 prefix.
        byte[] response = null;

        if (extendedApduSupported) {
            final int total;
            final byte cmdChainning;
            final Command cmd = new Command();
            Command result;
            int sent = 0;
            int remaining;

            if (len > 261) {
                total = 261;
                cmdChainning = 1;
            } else {
                total = len;
                cmdChainning = 0;
            }

            cmd.data = command;
            cmd.offset = sent;
            cmd.length = total;
            cmd.command = cmdChainning;

            result = transmitShortCommand(cmd, timeout);
            remaining = len - total;
            sent += total;

            while (remaining > 0) {
                int thisTime;
                byte seq;

                if (remaining > 261) {
                    thisTime = 261;
                    seq = 3;
                } else {
                    thisTime = remaining;
                    seq = 2;
                }

                cmd.offset = sent;
                cmd.length = thisTime;
                cmd.command = seq;
                result = transmitShortCommand(cmd, timeout);

                remaining -= thisTime;
                sent += thisTime;
            }

            cmd.data = null;
            cmd.offset = 0;
            cmd.length = 0;
            cmd.command = 16;

            final ByteArrayOutputStream receiving = new ByteArrayOutputStream();
            boolean done = false;
            while (!done) {
                if ((result.data != null) && (result.length > 0)) {
                    try {
                        receiving.write(result.data);
                    } catch (final IOException e) {
                        /* Should never happen */
                    }
                }

                final byte cmdType = result.command;
                if (cmdType != 16 && cmdType != 1 && cmdType != 3) {
                    done = true;
                } else {
                    result = transmitShortCommand(cmd, timeout);
                }

            }

            response = receiving.toByteArray();

        } else {
            // Single-shot path sends the command bytes unprefixed as type 0x82; the 0x92 reply has
            // its error code at index 4 and data from index 5 up to the checksum.
            byte[] sending = buildApduFrame(
                    (byte) 0x82, commandSequence++, command, len);
            byte[] receiving = sendFrame(sending, (byte) 0x92, timeout);

            if (receiving.length < 6) {
                throw (new CardErrorException("Response length is too short"));
            }

            int error = receiving[4] & 0xff;
            if (error != 0) {
                throw (new GenericErrorException(error));
            }
            int responseLength = receiving.length - 6;
            if (responseLength >= 0) {
                response = new byte[responseLength];
                System.arraycopy(receiving, 5, response, 0, response.length);
            }
        }

        return response;
    }

    @Override
    public final int getTerminalType() {
        return BluetoothTerminalManager.TERMINAL_TYPE_AMR220_C;
    }

    /** Activates PICC slot. */
    public final void activateSlot(final long timeout)
            throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException,
            CardErrorException, ProtocolErrorException, ConnectionErrorException,
            GenericErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        // A single 0x01 byte sent as type 0xA1; the 0xB1 reply carries its error code at index 5
        // and nothing is returned.
        final byte[] cmd = new byte[1];

        cmd[0] = 0x01;

        final byte[] sending = buildApduFrame((byte) 0xA1,
                commandSequence++, cmd, cmd.length);
        final byte[] receiving = sendFrame(sending, (byte) 0xB1, timeout);

        if (receiving.length < 7) {
            throw (new CardErrorException("Response length is too short"));
        }

        final int error = receiving[5] & 0xff;
        if (error != 0) {
            throw (new GenericErrorException(error));
        }
    }

    /** Deactivates PICC slot. */
    public final void deactivateSlot(final long timeout)
            throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException,
            CardErrorException, ProtocolErrorException, ConnectionErrorException,
            GenericErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        // The frame has only the header with length 0 and the checksum; the 0x91 reply has its
        // error code at index 4.
        final byte[] sending =
                buildApduFrame((byte) 0x81, commandSequence++, null, 0);
        final byte[] receiving = sendFrame(sending, (byte) 0x91, timeout);

        if (receiving.length < 6) {
            throw (new CardErrorException("Response length is too short"));
        }

        final int error = receiving[4] & 0xff;
        if (error != 0) {
            throw (new GenericErrorException(error));
        }
    }

    /** Gets PICC ATR. */
    public final byte[] getAtr(final long timeout) throws DeviceNotConnectedException,
            CommandStatusException, ReaderErrorException, CardErrorException,
            ProtocolErrorException, ConnectionErrorException, CardNotRespondingException,
            GenericErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        // A single 0x01 byte sent as type 0xA0; the 0xB0 reply carries the error code at index 5
        // and the ATR from index 6 up to the checksum, and an empty ATR is reported as a card that
        // did not respond.
        byte[] result;
        final byte[] cmd = new byte[1];

        cmd[0] = 0x01;

        final byte[] sending =
                buildApduFrame((byte) 0xA0, commandSequence++, cmd, cmd.length);
        final byte[] receiving = sendFrame(sending, (byte) 0xB0, timeout);

        if (receiving.length < 7) {
            throw (new CardErrorException("Response length is too short"));
        }

        final int error = receiving[5] & 0xff;
        if (error != 0) {
            throw (new GenericErrorException(error));
        }
        final int len = receiving.length - 7;
        if (len <= 0) {
            throw (new CardNotRespondingException());
        } else {
            result = new byte[len];
            System.arraycopy(receiving, 6, result, 0, result.length);
        }

        return result;
    }

    /** Gets the slots of the reader. */
    public final BluetoothTerminal[] getSlots() {
        // Returns the internal array itself, so callers share the slot terminals that
        // notifications and connectionInit update.
        return slots;
    }

    /**
     * Returns null without contacting the reader.
     */
    @Override
    public byte[] powerOn(long timeout)
            throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException,
            CardErrorException, ProtocolErrorException, ConnectionErrorException,
            CardNotRespondingException, StatusErrorException, GenericErrorException,
            CharacteristicNotFoundException, CharacteristicSetValueException,
            CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
        return null;
    }

    @Override
    public byte[] transmit(final int control, final byte command[], final int len,
            final long timeout) throws DeviceNotConnectedException, CommandStatusException,
            ReaderErrorException, CardErrorException, ProtocolErrorException,
            ConnectionErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        byte[] response;

        // The manager's escape code forwards to sendRawCommand; 4000 exchanges the bytes as types
        // 0x44 and 0x54 and returns the reply payload without header or checksum and with no error
        // check; other codes throw before a sequence number is used.
        switch (control) {
            case BluetoothTerminalManager.IOCTL_ESCAPE:
                /* Send ASCII command */
                response = sendRawCommand(command, len, timeout);
                break;

            case 4000:
                /* Send APDU command */
                byte[] sending = buildApduFrame(
                        (byte) 0x44, commandSequence++, command, len);
                byte[] receiving = sendFrame(sending, (byte) 0x54, timeout);

                response = new byte[receiving.length - 5];
                System.arraycopy(receiving, 4, response, 0, response
                        .length);
                break;

            default:
                throw (new IllegalArgumentException("Invalid control code: " + control));

        }

        return response;
    }

    /**
     * Returns null without contacting the reader.
     */
    @Override
    public byte[] transmitApdu(final byte[] command, final int len, long timeout)
            throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException,
            CardErrorException, ProtocolErrorException, ConnectionErrorException,
            GenericErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        return null;
    }

    /**
     * Sets the master key used to authenticate with the reader.
     *
     * @param masterKey The master key.
     */
    @Override
    public final void setMasterKey(final byte[] masterKey) {
        // A null key zero-fills the stored key in place, any length other than 16 throws, and a
        // valid key is copied so later changes to the caller's array have no effect; it is used at
        // the next authentication in connectionInit.
        if (masterKey == null) {
            Arrays.fill(this.masterKey, (byte) 0);
        } else if (masterKey.length != 16) {
            throw (new IllegalArgumentException("Key length must be 16 bytes"));
        } else {
            System.arraycopy(masterKey, 0, this.masterKey, 0, masterKey.length);
        }
    }

    /**
     * Gets the reader information.
     *
     * @param command The submitted command.
     * @param type    The command type.
     * @param blockNo The block number.
     * @param timeout The maximum time in milliseconds.
     * @return The reader information.
     */
    public final byte[] getReaderInfo(final byte command, final byte type, final int blockNo,
            final long timeout) throws DeviceNotConnectedException,
            CommandStatusException, ReaderErrorException, CardErrorException,
            ProtocolErrorException, ConnectionErrorException, CardNotRespondingException,
            GenericErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException, CharacteristicWriteNotInitiatedException,
            InterruptedException, TimeoutException {
        // The six-byte request is the command and type bytes followed by blockNo in big-endian
        // order, so block 258 becomes 00 00 01 02, sent as type 0x80; the 0x90 reply has the error
        // code at index 4 and data from index 5, and an empty reply is reported as a
        // non-responding card.
        byte[] result;

        // Send command
        final byte[] cmd = new byte[] {command, type, (byte) (blockNo >> 24 & 0xff),
                (byte) (blockNo >> 16 & 0xff), (byte) (blockNo >> 8 & 0xff), (byte) (blockNo & 0xff)};

        final byte[] sending =
                buildApduFrame((byte) 0x80, commandSequence++, cmd, 6);
        final byte[] receiving = sendFrame(sending, (byte) 0x90, timeout);

        if (receiving.length < 6) {
            throw (new CardErrorException("Response length is too short"));
        }

        final int error = receiving[4] & 0xff;
        if (error != 0) {
            throw (new GenericErrorException(error));
        }
        final int len = receiving.length - 6;
        if (len <= 0) {
            throw (new CardNotRespondingException());
        } else {
            result = new byte[len];
            System.arraycopy(receiving, 5, result, 0, result.length);
        }

        return result;
    }

    /**
     * Mutable carrier for one chained exchange: in a request, command is the chaining type and
     * offset and length select the slice of data to send; in a response, command is the reader's
     * chaining type and data holds exactly length bytes. The transmit loops reuse one instance for
     * all parts.
     */
    private class Command {
        private byte command;
        private int offset;
        private byte[] data;
        private int length;

    }

}
