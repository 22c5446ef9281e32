package com.obvario.smartcardio;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * A logical channel of a BluetoothCard. APDUs go to the card's terminal; on a channel other than
 * the basic one (0) the channel number is coded into the class byte.
 */
final class BluetoothCardChannel extends CardChannel {

    private final BluetoothCard card;
    private final int channel;
    private volatile boolean closed;

    public BluetoothCardChannel(BluetoothCard card, int channel) {
        this.card = card;
        this.channel = channel;
    }

    @Override
    public Card getCard() {
        return card;
    }

    @Override
    public int getChannelNumber() {
        checkOpen();
        return channel;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) throws CardException {
        return new ResponseAPDU(transmit(command.getBytes()));
    }

    @Override
    public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
        byte[] apdu = new byte[command.remaining()];
        command.get(apdu);
        byte[] result = transmit(apdu);
        response.put(result);
        return result.length;
    }

    @Override
    public void close() throws CardException {
        if (channel == 0) {
            throw new IllegalStateException("Cannot close basic logical channel");
        }
        if (closed) {
            return;
        }
        // MANAGE CHANNEL (close)
        transmit(new byte[] {0x00, 0x70, (byte) 0x80, (byte) channel});
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Logical channel has been closed");
        }
    }

    private byte[] transmit(byte[] apdu) throws CardException {
        checkOpen();
        card.checkState();
        card.checkExclusive();
        if (channel > 0 && channel < 4) {
            apdu[0] = (byte) ((apdu[0] & 0xBC) | channel);
        } else if (channel >= 4) {
            apdu[0] = (byte) ((apdu[0] & 0xB0) | 0x40 | (channel - 4));
        }
        try {
            return card.getReader().transmitApdu(apdu, apdu.length);
        } catch (AcsBaseException | InterruptedException | TimeoutException e) {
            card.handleException(e);
            throw new CardException("transmit() failed", e);
        }
    }
}
