/*
 * Implements the javax.smartcardio Card contract for a card reached through a BluetoothTerminal,
 * passing power-on, protocol selection, APDUs and control commands to that reader. The constructor
 * turns a protocol string into a bit mask, then powers the card on and negotiates a protocol
 * unless direct mode is requested, and finally creates channel 0. A state field (1 connected, 2
 * removed, 3 disconnected) gates most calls through checkState. A volatile exclusiveThread field
 * records the thread holding exclusive access, and checkExclusive tests it before reader traffic.
 * Reader failures are wrapped in CardException after handleException has recorded card removal.
 */
package com.obvario.smartcardio;

import java.util.concurrent.TimeoutException;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;

final class BluetoothCard extends Card {

    /**
     * Command sent by openLogicalChannel; the reply is expected as a channel number followed by a
     * two-byte status word, as checked there.
     */
    private static byte[] MANAGE_CHANNEL_APDU = {
        (byte) 0x00, (byte) 0x70, (byte) 0x00, (byte) 0x00, (byte) 0x01
    };
    /**
     * Protocol code in use: 0 direct, 1 T=0, 2 T=1, as mapped by getProtocol. Outside direct mode
     * it holds the reader's setProtocol result.
     */
    public final int protocol;
    private final BluetoothCardChannel basicChannel;
    private final BluetoothTerminal reader;
    private final ATR atr;
    // 1: connected, 2: removed, 3: disconnected
    private volatile int state;
    /**
     * Owner of exclusive access, or null. It is volatile so checkExclusive can read it without the
     * lock that beginExclusive and endExclusive take.
     */
    private volatile Thread exclusiveThread;

    /**
     * Creates a new BluetoothCard instance.
     *
     * @param reader Bluetooth card terminal.
     * @param protocol Protocol string.
     * @throws DeviceNotConnectedException on device not connected.
     * @throws CommandStatusException on command status error.
     * @throws ReaderErrorException on reader error.
     * @throws CardErrorException on card error.
     * @throws ProtocolErrorException on protocol error.
     * @throws TimeoutErrorException on timeout error.
     * @throws CardRemovedException on card removed error.
     * @throws ConnectionErrorException on connection error.
     * @throws CardNotRespondingException on card not responding error.
     * @throws StatusErrorException on status error.
     * @throws ErrorCodeException on error code error.
     * @throws Acr3901uS1ReaderErrorException on ACR3901U-S1 reader error.
     * @throws GenericErrorException on generic error.
     * @throws CharacteristicNotFoundException on Bluetooth characteristic not
     * found error.
     * @throws CharacteristicSetValueException on Bluetooth characteristic set
     * value failed.
     * @throws CharacteristicWriteNotInitiatedException on Bluetooth
     * characteristic write not initiated error.
     * @throws InterruptedException on interrupted error.
     * @throws TimeoutException on timeout error.
     */
    public BluetoothCard(BluetoothTerminal reader, String protocol)
            throws DeviceNotConnectedException, CommandStatusException,
            ReaderErrorException, CardErrorException, ProtocolErrorException,
            TimeoutErrorException, CardRemovedException,
            ConnectionErrorException, CardNotRespondingException,
            StatusErrorException, ErrorCodeException, Acr3901uS1ReaderErrorException,
            GenericErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException,
            CharacteristicWriteNotInitiatedException, InterruptedException,
            TimeoutException {
        // Bit mask of requested protocols, value 1 for T=0 and 2 for T=1, so "*" asks for both (3)
        // and direct asks for none (0).
        int protocols;

        // Only "*" is compared case-sensitively; the other names ignore case, and any other string
        // throws IllegalArgumentException before any reader call.
        if (protocol.equals("*")) {
            protocols = 3;
        } else if (protocol.equalsIgnoreCase("T=0")) {
            protocols = 1;
        } else if (protocol.equalsIgnoreCase("T=1")) {
            protocols = 2;
        } else if (protocol.equalsIgnoreCase("direct")) {
            protocols = 0;
        } else {
            throw new IllegalArgumentException(
                    "Unsupported protocol " + protocol);
        }

        this.reader = reader;

        // Direct mode skips power-on and negotiation, so the ATR is empty and the constructor does
        // no reader traffic.
        if (protocols == 0) {
            atr = new ATR(new byte[0]);
            this.protocol = protocols;
        } else {
            byte[] atrBytes = reader.powerOnDefault();
            atr = new ATR(atrBytes);
            // The reader picks one protocol from the mask, so the stored value is what it returns,
            // not the requested mask; for example "*" asks for 3 and may store 2.
            this.protocol = reader.setProtocol(protocols);
        }

        basicChannel = new BluetoothCardChannel(this, 0);

        // Set only after every reader call has succeeded; if one throws, no card object is
        // returned.
        state = 1;
    }

    /**
     * Joins the last two bytes as SW1SW2, so a reply ending 0x90, 0x00 gives 0x9000. Fewer than
     * two bytes give -1, which never equals a success code.
     */
    private static int getStatusWord(byte[] response) {
        if (response.length < 2) {
            return -1;
        }

        return ((response[response.length - 2] & 0xff) << 8)
                | (response[response.length - 1] & 0xff);
    }

    /**
     * Lets any thread through when no exclusive session exists; otherwise only the owner passes.
     */
    public final void checkExclusive() {
        Thread exclusiveThread = this.exclusiveThread;

        if (exclusiveThread == null) {
            return;
        }

        if (exclusiveThread != Thread.currentThread()) {
            // Thrown without declaring the checked exception
            throw sneakyThrow(new CardException(
                    "Exclusive access established by another Thread"));
        }
    }

    /**
     * Only CardRemovedException changes state, to removed (2); every other exception leaves it as
     * it was.
     */
    public final void handleException(Exception e) {
        if (e instanceof CardRemovedException) {
            this.state = 2;
        }
    }

    /**
     * Reads the volatile field once so both tests see the same value.
     */
    public final void checkState() {
        int state = this.state;

        if (state == 3) {
            throw new IllegalStateException("Card has been disconnected");
        }

        if (state == 2) {
            throw new IllegalStateException("Card has been removed");
        }
    }

    /**
     * Being synchronized keeps two threads from both seeing null and claiming access; a second
     * call from the owner also throws.
     */
    @Override
    public final synchronized void beginExclusive() throws CardException {
        checkState();

        if (exclusiveThread != null) {
            throw new CardException("Exclusive access has already been " +
                    "assigned to Thread " + exclusiveThread.getName());
        } else {
            exclusiveThread = Thread.currentThread();
        }
    }

    public final BluetoothTerminal getReader() {
        return this.reader;
    }

    /**
     * Outside direct mode this polls the reader's protocolState offset, and any value but 6 marks
     * the card removed, so later calls return false without asking the reader.
     */
    public final boolean isValid() {
        if (state != 1) {
            return false;
        }

        if (protocol != 0) {
            int status = reader.protocolState.getOffset();

            if (status != 6) {
                state = 2;
                return false;
            }
        }

        return true;
    }

    @Override
    public final void disconnect(boolean shouldReset) throws CardException {
        // A second disconnect, or one after removal, returns silently without the exclusivity
        // check.
        if (this.state != 1) {
            return;
        }

        // Exclusivity is checked before the reset, so only the owner, or any thread when none owns
        // the card, can power-cycle it.
        checkExclusive();

        try {
            // The reset is a fresh power-on whose ATR is discarded.
            if (shouldReset) {
                reader.powerOnDefault();
            }
        } catch (AcsBaseException | InterruptedException | TimeoutException e) {
            throw new CardException("disconnect() failed", e);
        } finally {
            // Runs even when the reset fails, so afterwards the card is always disconnected and no
            // thread owns it.
            this.state = 3;
            exclusiveThread = null;
        }
    }

    @Override
    public final synchronized void endExclusive() {
        // On a removed or disconnected card this throws IllegalStateException, even for the owning
        // thread.
        checkState();

        if (exclusiveThread != Thread.currentThread()) {
            throw new IllegalStateException(
                    "Exclusive access not assigned to current Thread");
        }

        exclusiveThread = null;
    }

    @Override
    public final ATR getATR() {
        return atr;
    }

    @Override
    public final CardChannel getBasicChannel() {
        // Only state is checked here, not exclusivity.
        checkState();

        return basicChannel;
    }

    @Override
    public final String getProtocol() {
        String result;

        switch (this.protocol) {
            case 0:
                result = "direct";
                break;

            case 1:
                result = "T=0";
                break;

            case 2:
                result = "T=1";
                break;

            default:
                result = "Unknown protocol " + this.protocol;
                break;
        }

        return result;
    }

    @Override
    public final CardChannel openLogicalChannel() throws CardException {
        // State is checked before exclusivity, so on a removed card IllegalStateException wins
        // over the CardException from checkExclusive.
        checkState();

        checkExclusive();

        try {
            byte[] data;

            data = reader.transmitApdu(MANAGE_CHANNEL_APDU,
                    MANAGE_CHANNEL_APDU.length);

            /*
             * 3 bytes response
             *
             * - Logical channel number
             *
             * - 0x90: Status word 1
             *
             * - 0x00: Status word 2
             */
            if (data.length != 3 || (getStatusWord(data) != 0x9000)) {
                // Any reply that is not exactly three bytes ending in 9000 is rejected, with the
                // raw bytes shown in hex.
                throw new CardException("openLogicalChannel() failed, card "
                        + "response: " + HexUtil.toHex(data));
            }

            // The first reply byte becomes the new channel's number.
            return new BluetoothCardChannel(this, data[0]);
        } catch (AcsBaseException | InterruptedException | TimeoutException e) {
            // handleException runs before wrapping, so removal is recorded even though the caller
            // sees only a CardException.
            handleException(e);
            throw new CardException("openLogicalChannel() failed", e);
        }
    }

    @Override
    public final String toString() {
        // State is printed through CardStates rather than as the raw number.
        return "Bluetooth card in " + reader.getName()
                + ", protocol " + getProtocol()
                + ", state " + CardStates.toString(state);
    }

    @Override
    public final byte[] transmitControlCommand(int controlCode, byte[] dataIn)
            throws CardException {
        checkState();

        checkExclusive();

        // A null dataIn is rejected after the state and exclusivity checks but before any reader
        // call.
        if (dataIn == null) {
            throw new NullPointerException();
        }

        try {
            // controlCode is passed on as the reader's command id together with the whole dataIn
            // array.
            return reader.transmit(controlCode, dataIn,
                    dataIn.length);
        } catch (AcsBaseException | InterruptedException | TimeoutException e) {
            handleException(e);
            throw new CardException("transmitControlCommand() failed", e);
        }
    }

    /**
     * The cast to the inferred type parameter is unchecked, so a checked exception can escape a
     * method that does not declare it. The RuntimeException return type lets callers write "throw
     * sneakyThrow(...)" so the compiler sees the statement end there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable thrown) throws T {
        throw (T) thrown;
    }
}
