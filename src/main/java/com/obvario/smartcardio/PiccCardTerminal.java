package com.obvario.smartcardio;

import java.util.concurrent.TimeoutException;

final class PiccCardTerminal extends SecureChannelReader {

    private final SecureChannelReader terminal;
    private byte cid = -1;
    private byte retryCount = 10;
    private int retryDelay = 100;

    public PiccCardTerminal(SecureChannelReader terminal) {
        super(terminal.getManager(), terminal.getDevice());

        this.terminal = terminal;

        counter.setReserved(2);
        counter.setTotal(0);
        counter.setLimit(4000);
        counter.setRemaining(10752);
        counter.setRetries(129032);
    }

    @Override
    public final int activateProtocol(int protocols, long timeoutInMillis)
            throws TimeoutErrorException {
        int protocol;

        // Check terminal protocol
        if ((counter.getRemaining() & protocols) == 0) {
            throw new TimeoutErrorException(
                    "Preferred protocols does not match with the terminal");
        }

        /*
         * Select T=1 if it is preferred and supported by the card; otherwise
         * select T=0 if it is preferred and supported by the card.
         */
        if (((protocols & 2) != 0)
                && ((session.getSupportedProtocols() & 2) != 0)) {
            protocol = 2;
        } else if (((protocols & 1) != 0)
                && ((session.getSupportedProtocols() & 1) != 0)) {
            protocol = 1;
        } else {
            throw new TimeoutErrorException(
                    "Preferred protocols does not match with the card");
        }

        session.setActiveProtocol(protocol);

        counter.setTotal(6);

        return session.getActiveProtocol();
    }

    @Override
    public final synchronized void close() {
        terminal.close();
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
    public final byte[] transmitControl(byte[] dataIn, int length,
            long timeoutInMillis)
            throws DeviceNotConnectedException, CommandStatusException,
            ReaderErrorException, CardErrorException, ProtocolErrorException,
            ConnectionErrorException, GenericErrorException,
            CharacteristicNotFoundException,
            CharacteristicSetValueException,
            CharacteristicWriteNotInitiatedException, InterruptedException,
            TimeoutException {
        synchronized (terminal) {
            return terminal.transmitApduRaw(dataIn, length, timeoutInMillis);
        }
    }

    @Override
    public final int getStatus() {
        return terminal.getStatus();
    }

    @Override
    public final void powerUp(long timeoutInMillis)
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
            terminal.powerUp(timeoutInMillis);
        }
    }

    @Override
    public final byte[] powerOnCard(long timeoutInMillis)
            throws DeviceNotConnectedException, CommandStatusException,
            ReaderErrorException, CardErrorException, ProtocolErrorException,
            ConnectionErrorException, CardNotRespondingException,
            StatusErrorException, GenericErrorException,
            CharacteristicNotFoundException,
            CharacteristicSetValueException,
            CharacteristicWriteNotInitiatedException, InterruptedException,
            TimeoutException {
        byte[] readerInfo;

        session.resetAtr();

        synchronized (terminal) {
            terminal.resetSlot(timeoutInMillis);
        }

        Thread.sleep(10L);

        synchronized (terminal) {
            readerInfo = terminal.getReaderInfo(cid, retryCount, retryDelay,
                    timeoutInMillis);
        }

        session.setAtr(readerInfo.clone());
        session.parseAtr();

        return readerInfo;
    }

    @Override
    public final String getName() {
        return super.getName() + " PICC";
    }
}
