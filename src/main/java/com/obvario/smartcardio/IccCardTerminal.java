/*
 * Presents the contact-card slot of a shared SecureChannelReader as its own terminal, passing each
 * reader operation to the wrapped terminal inside a block synchronized on it. Code that locks the
 * same terminal therefore cannot interleave commands with this one. powerOn activates the slot,
 * reads the ATR and parses it into the protocols object, and re-sends the stored protocol when the
 * protocolState offset is 6. setProtocol sets that offset after a successful negotiation.
 * setProtocol prefers T=1 over T=0 among the values allowed by the request, the terminal mask and
 * the card. When the terminal call fails and the saved pending value is non-zero, it powers the
 * card on again and retries.
 */
package com.obvario.smartcardio;

import java.util.concurrent.TimeoutException;

final class IccCardTerminal extends SecureChannelReader {

    private final SecureChannelReader terminal;

    public IccCardTerminal(SecureChannelReader terminal) {
        super(terminal.getManager(), terminal.getDevice());

        this.terminal = terminal;

        // Status 3 acts as the terminal's protocol mask (T=0 and T=1) in setProtocol. Offset 0
        // means no protocol has been negotiated yet.
        protocolState.setStatus(3);
        protocolState.setOffset(0);
        protocolState.setLength(4800);
        protocolState.setChecksum(12903);
        protocolState.setFlags(75000);
    }

    @Override
    public final int setProtocol(int protocols, long timeoutInMillis)
            throws TimeoutErrorException, InterruptedException {
        int protocol;

        // Check terminal protocol
        if ((protocolState.getStatus() & protocols) == 0) {
            // With status 3, a request of 2 passes this check while a request of 0 fails here;
            // both mismatch cases are reported as TimeoutErrorException.
            throw new TimeoutErrorException(
                    "Preferred protocols does not match with the terminal");
        }

        /*
         * Select T=1 if it is preferred and supported by the card; otherwise
         * select T=0 if it is preferred and supported by the card.
         */
        if (((protocols & 2) != 0)
                && ((this.protocols.getProtocols() & 2) != 0)) {
            // For example, a request of 3 against a card advertising only 1 fails the first test
            // on the card side, so T=0 (1) is chosen.
            protocol = 2;
        } else if (((protocols & 1) != 0)
                && ((this.protocols.getProtocols() & 1) != 0)) {
            protocol = 1;
        } else {
            throw new TimeoutErrorException(
                    "Preferred protocols does not match with the card");
        }

        // Backup the current counter
        CounterState tempCounter = this.protocols.getPtsParams();
        // 1 means success, 2 failure and 3 retry after a fresh power-on; each pass starts at 2.
        int status;

        do {
            status = 2;

            if ((protocol & 2) != 0) {
                // The chosen code is stored through setIfsc before the protocols object is sent,
                // and getIfsc later gives the return value.
                this.protocols.setIfsc(2);
            } else {
                this.protocols.setIfsc(1);
            }

            try {
                synchronized (terminal) {
                    terminal.setProtocol(this.protocols, timeoutInMillis);
                }
                // Reached only if the terminal call returned. AcsBaseException and
                // TimeoutException leave status at 2, and other exceptions leave the method.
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
                this.protocols.setDi(tempCounter.getRemaining());
                this.protocols.setFi(tempCounter.getRetries());
            } else if (tempCounter.getPending() != 0) {
                // Clear the pending flag, reset the card and try once more.
                tempCounter.setPending(0);

                // Only a successful power-on sets 3 and loops again; if it fails, status stays 2
                // and the loop ends.
                try {
                    powerOnDefault();
                    status = 3;
                } catch (AcsBaseException e) {
                    // Continue
                } catch (TimeoutException e) {
                    // Continue
                }
            }
        } while (status == 3);

        // On success the offset becomes the value 6 that powerOn tests. On failure the stored code
        // is cleared to 0, which is then returned.
        if (status == 1) {
            protocolState.setOffset(6);
        } else {
            this.protocols.setIfsc(0);
        }

        // Return active protocol
        return this.protocols.getIfsc();
    }

    @Override
    public final synchronized void disconnect() {
        // Disconnects the shared underlying terminal, under this object's lock rather than the
        // terminal's.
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
            // APDUs take the terminal's transmitIccApdu path, while transmit passes commands
            // unchanged.
            return terminal.transmitIccApdu(dataIn, length, timeoutInMillis);
        }
    }

    @Override
    public final int getState() {
        // State comes from the wrapped terminal, read without taking its lock.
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
        byte[] atr = null;
        int remaining;

        // Clears earlier card data before the new ATR is parsed.
        this.protocols.reset();

        synchronized (terminal) {
            terminal.activateSlot(timeoutInMillis);
        }

        // Waits 10 ms between slot activation and the ATR request; an interrupt here throws
        // InterruptedException.
        Thread.sleep(10L);

        synchronized (terminal) {
            atr = terminal.getAtr(timeoutInMillis);
        }

        // A copy is parsed, so changes a caller makes to the returned array do not reach the
        // stored ATR.
        this.protocols.setAtrBytes(atr.clone());
        this.protocols.parseAtr();

        remaining = protocolState.getOffset();

        // After an earlier successful setProtocol, each power-on re-sends the negotiated protocol;
        // otherwise negotiation is left to the caller.
        if (remaining == 6) {
            // Reapply the session protocol on the terminal
            synchronized (terminal) {
                terminal.setProtocol(this.protocols, timeoutInMillis);
            }
        }

        return atr;
    }

    @Override
    public final String getName() {
        // Adds " ICC" to the inherited name to tell this slot view apart.
        return super.getName() + " ICC";
    }
}
