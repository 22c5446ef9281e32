package com.obvario.smartcardio;

import java.util.concurrent.TimeoutException;

final class IccCardTerminal extends SecureChannelReader {

    private final SecureChannelReader terminal;

    public IccCardTerminal(SecureChannelReader terminal) {
        super(terminal.getManager(), terminal.getDevice());

        this.terminal = terminal;

        counter.setReserved(3);
        counter.setTotal(0);
        counter.setLimit(4800);
        counter.setRemaining(12903);
        counter.setRetries(75000);
    }

    @Override
    public final int activateProtocol(int protocols, long timeoutInMillis)
            throws TimeoutErrorException, InterruptedException {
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

        // Backup the current counter
        CounterState tempCounter = session.getCounterState();
        int status;

        do {
            status = 2;

            if ((protocol & 2) != 0) {
                session.setActiveProtocol(2);
            } else {
                session.setActiveProtocol(1);
            }

            try {
                synchronized (terminal) {
                    terminal.setProtocol(session, timeoutInMillis);
                }
                status = 1;
            } catch (AcsBaseException e) {
                // Continue
            } catch (TimeoutException e) {
                // Continue
            }

            if (status == 1) {
                /*
                 * Restore secure session parameters after switching the
                 * protocol.
                 */
                session.restoreRemaining(tempCounter.getRemaining());
                session.restoreRetries(tempCounter.getRetries());
            } else if (tempCounter.getPending() != 0) {
                // Clear the pending flag, reset the card and try once more.
                tempCounter.setPending(0);

                try {
                    resetCard();
                    status = 3;
                } catch (AcsBaseException e) {
                    // Continue
                } catch (TimeoutException e) {
                    // Continue
                }
            }
        } while (status == 3);

        if (status == 1) {
            counter.setTotal(6);
        } else {
            session.setActiveProtocol(0);
        }

        // Return active protocol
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
            return terminal.transmitApdu(dataIn, length, timeoutInMillis);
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
        byte[] atr = null;
        int remaining;

        session.resetAtr();

        synchronized (terminal) {
            terminal.activateSlot(timeoutInMillis);
        }

        Thread.sleep(10L);

        synchronized (terminal) {
            atr = terminal.getAtr(timeoutInMillis);
        }

        session.setAtr(atr.clone());
        session.parseAtr();

        remaining = counter.decrementRemaining();

        if (remaining == 6) {
            // Reapply the session protocol on the terminal
            synchronized (terminal) {
                terminal.setProtocol(session, timeoutInMillis);
            }
        }

        return atr;
    }

    @Override
    public final String getName() {
        return super.getName() + " ICC";
    }
}
