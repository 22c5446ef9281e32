/*
 * Presents the contactless slot of a shared SecureChannelReader as its own terminal, passing each
 * reader operation to the wrapped terminal under a lock on it. powerOn deactivates the slot, then
 * fetches reader information using the fixed cid, retry count and delay. It stores and parses that
 * data in place of an ATR. setProtocol only checks the requested mask against the terminal mask
 * and the parsed card data. It then records the choice and sets the offset marker to 6 without
 * sending anything to the terminal.
 */
package com.obvario.smartcardio;

import java.util.concurrent.TimeoutException;

final class PiccCardTerminal extends SecureChannelReader {

    private final SecureChannelReader terminal;
    /**
     * No method here changes cid, retryCount or retryDelay, so every powerOn passes the same
     * values to getReaderInfo.
     */
    private byte cid = -1;
    private byte retryCount = 10;
    private int retryDelay = 100;

    public PiccCardTerminal(SecureChannelReader terminal) {
        super(terminal.getManager(), terminal.getDevice());

        this.terminal = terminal;

        // Status 2 makes the terminal mask T=1 only, so a request of 1 (T=0 alone) fails the first
        // check in setProtocol.
        protocolState.setStatus(2);
        protocolState.setOffset(0);
        protocolState.setLength(4000);
        protocolState.setChecksum(10752);
        protocolState.setFlags(129032);
    }

    @Override
    public final int setProtocol(int protocols, long timeoutInMillis)
            throws TimeoutErrorException {
        int protocol;

        // Check terminal protocol
        if ((protocolState.getStatus() & protocols) == 0) {
            // For example, a request of 1 against status 2 gives 0 and lands here, reported as
            // TimeoutErrorException.
            throw new TimeoutErrorException(
                    "Preferred protocols does not match with the terminal");
        }

        /*
         * Select T=1 if it is preferred and supported by the card; otherwise
         * select T=0 if it is preferred and supported by the card.
         */
        if (((protocols & 2) != 0)
                && ((this.protocols.getProtocols() & 2) != 0)) {
            protocol = 2;
        } else if (((protocols & 1) != 0)
                && ((this.protocols.getProtocols() & 1) != 0)) {
            protocol = 1;
        } else {
            throw new TimeoutErrorException(
                    "Preferred protocols does not match with the card");
        }

        // No terminal command is sent: the choice is only stored, so this step involves no reader
        // I/O.
        this.protocols.setIfsc(protocol);

        // Sets offset 6 as soon as the choice is stored, since no terminal call is made that could
        // fail.
        protocolState.setOffset(6);

        return this.protocols.getIfsc();
    }

    @Override
    public final synchronized void disconnect() {
        // Disconnects the shared underlying terminal, under this object's lock.
        terminal.disconnect();
    }

    @Override
    public final byte[] transmit(int commandId, byte[] data, int length,
            long timeoutInMillis)
            throws DeviceNotConnectedException, CommandStatusException,
            ReaderErrorException, CardErrorException, ProtocolErrorException,
            ConnectionErrorException, CharacteristicNotFoundException,
            CharacteristicSetValueException,
            CharacteristicWriteNotInitiatedException, InterruptedException,
            TimeoutException {
        synchronized (terminal) {
            return terminal.transmit(commandId, data, length, timeoutInMillis);
        }
    }

    @Override
    public final byte[] transmitApdu(byte[] dataIn, int length,
            long timeoutInMillis)
            throws DeviceNotConnectedException, CommandStatusException,
            ReaderErrorException, CardErrorException, ProtocolErrorException,
            ConnectionErrorException, GenericErrorException,
            CharacteristicNotFoundException,
            CharacteristicSetValueException,
            CharacteristicWriteNotInitiatedException, InterruptedException,
            TimeoutException {
        synchronized (terminal) {
            // APDUs take the terminal's transmitApduRaw path, while transmit passes commands
            // unchanged.
            return terminal.transmitApduRaw(dataIn, length, timeoutInMillis);
        }
    }

    @Override
    public final int getState() {
        // State comes from the wrapped terminal, read without its lock.
        return terminal.getState();
    }

    @Override
    public final void connectionInit(long timeoutInMillis)
            throws DescriptorNotFoundException,
            DescriptorWriteFailedException,
            DescriptorWriteNotInitiatedException,
            DeviceNotConnectedException, CommandStatusException,
            ReaderErrorException, CardErrorException, ProtocolErrorException,
            ServiceDiscoveryNotStartedException, ConnectionErrorException,
            AuthenticationFailedException, BluetoothLeUnsupportedException,
            CharacteristicNotFoundException,
            CharacteristicNotificationException,
            CharacteristicSetValueException,
            CharacteristicWriteNotInitiatedException, InterruptedException,
            TimeoutException {
        synchronized (terminal) {
            terminal.connectionInit(timeoutInMillis);
        }
    }

    @Override
    public final byte[] powerOn(long timeoutInMillis)
            throws DeviceNotConnectedException, CommandStatusException,
            ReaderErrorException, CardErrorException, ProtocolErrorException,
            ConnectionErrorException, CardNotRespondingException,
            StatusErrorException, GenericErrorException,
            CharacteristicNotFoundException,
            CharacteristicSetValueException,
            CharacteristicWriteNotInitiatedException, InterruptedException,
            TimeoutException {
        byte[] readerInfo;

        this.protocols.reset();

        synchronized (terminal) {
            // The slot is deactivated, not activated, before the reader information is requested.
            terminal.deactivateSlot(timeoutInMillis);
        }

        // Waits 10 ms before the next request; an interrupt throws InterruptedException.
        Thread.sleep(10L);

        synchronized (terminal) {
            readerInfo = terminal.getReaderInfo(cid, retryCount, retryDelay,
                    timeoutInMillis);
        }

        // A copy is parsed as the ATR, so changes a caller makes to the returned array do not
        // affect the stored data.
        this.protocols.setAtrBytes(readerInfo.clone());
        this.protocols.parseAtr();

        return readerInfo;
    }

    @Override
    public final String getName() {
        // Adds " PICC" to the inherited name to tell this slot view apart.
        return super.getName() + " PICC";
    }
}
