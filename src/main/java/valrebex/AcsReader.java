/*
 * Drives a smart card through a javax.smartcardio terminal reached via a Bluetooth terminal
 * manager, and exposes the CardReader operations. connect opens the card and stores the terminal
 * and manager. Every APDU then goes through transmit2 on the card's basic channel, so connect must
 * succeed first. transmitCommand and selectApplet record the last status word and data in shared
 * fields, and getResponse reads them to decide whether a GET RESPONSE is needed. readBinary chains
 * these calls to fetch long data in 248-byte blocks, and failures come back as sentinel values
 * rather than exceptions.
 */
package valrebex;

import com.obvario.smartcardio.BluetoothTerminalManager;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public class AcsReader implements CardReader {
    public CardTerminal terminal;

    public Card card;

    /**
     * Status word of the most recent exchange; getResponse checks its high byte, so it must be set
     * by transmitCommand or selectApplet first.
     */
    public int statusWord;

    /**
     * Data of the last transmitCommand response, handed back by getResponse for a 0x90xx status
     * instead of sending another command.
     */
    public byte[] responseData;

    public final byte initialFlag = 0;

    public boolean connected = false;

    public BluetoothTerminalManager btManager;

    public int getStatus() {
        return 0;
    }

    /**
     * Read APDU with class 0x80 and instruction 0xB0. P1 and P2 are the high and low offset bytes,
     * and the data is {tag, length}, so offset 0x0130 with length 248 gives P1 0x01, P2 0x30 and
     * data {tag, 0xF8}. Only the low 16 bits of offset are sent.
     */
    public int transmitCommand(byte tag, int offset, int length) {
        int nRet = 0;

        ResponseAPDU response;

        byte[] dataBuf = new byte[2];
        dataBuf[0] = tag;
        dataBuf[1] = (byte)length;

        CommandAPDU cmd = new CommandAPDU(0x80, 0xB0, (byte) (offset >> 8), (byte) (offset & 255), dataBuf);

        try {
            response = transmit2(cmd);
        } catch (Exception e) {
            // A transport failure or a null response returns 0, which readBinary rejects as a bad
            // status.
            return 0;
        }

        if (response == null) return 0;

        nRet = response.getSW();
        statusWord = response.getSW();

        responseData = response.getData();

        return nRet;
    }

    @Override
    public int selectApplet(String appId) {
        // hexToBytes runs outside the try, so a malformed AID string throws instead of returning
        // 0xFFFF.
        byte[] buffer = hexToBytes(appId);
        CommandAPDU command = new CommandAPDU(0x00, 0xA4, 0x04, 0x00, buffer);
        ResponseAPDU responseAPDU;
        try {
            responseAPDU = transmit2(command);
        } catch (Exception e) {
            return 0xFFFF;
        }
        statusWord = responseAPDU.getSW();
        // For 0x61xx, getResponse fetches SW2 bytes and overwrites statusWord, so a SELECT
        // answering 0x6110 returns the GET RESPONSE status; the fetched data is dropped.
        if ((statusWord & 0xFF00) != 0x6100) {
            return statusWord;
        }
        getResponse(statusWord & 0xFF);
        return statusWord;
    }

    @Override
    public String getVersion(ReaderDevice readerDevice) {
        try {
            // Serial number request with a one-second timeout. A CardException with the exact
            // message "getDeviceInfo() failed" maps to "-3", any other CardException maps to "",
            // and any other exception maps to "-3".
            return btManager.getDeviceInfo(readerDevice.getCardTerminal(), BluetoothTerminalManager.DEVICE_INFO_SERIAL_NUMBER_STRING, 1000L);
        } catch (CardException cardException) {
            if (cardException.getMessage().equals("getDeviceInfo() failed"))
                return "-3";
            else
                return "";
        } catch (Exception e) {
            return "-3";
        }
    }

    public final ResponseAPDU transmit2(CommandAPDU command) throws CardException {
        return card.getBasicChannel().transmit(command);
    }

    public boolean connect(CardTerminal terminal, BluetoothTerminalManager btManager) {
        try {
            // Direct mode; the fields are stored only after this succeeds, and a failure clears
            // all three references.
            card = terminal.connect("direct");
            this.terminal = terminal;
            this.btManager = btManager;
            connected = true;
        } catch (CardException cardException) {
            card = null;
            this.terminal = null;
            this.btManager = null;
            return false;
        }
        return true;
    }

    public byte[] getResponse(int length) {

        // A 0x90xx status means the data already arrived, so no command is sent and length is
        // ignored.
        if ((statusWord & 0xFF00) == 0x9000) {
            return responseData;
        }
        CommandAPDU command = new CommandAPDU(0x00, 0xC0, 0x00, 0x00, length);
        ResponseAPDU response = null;
        try {
            response = transmit2(command);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        statusWord = response.getSW();
        return response.getData();
    }

    public byte[] readBinary(int type, int offset, int length) {
        try {
            byte[] response = new byte[length];

            // Length 600 gives 2 full blocks and remain 104, so three reads of 248, 248 and 104
            // bytes; length 0 sends nothing and returns an empty array.
            int blockCount = length / 248;
            int blockSize = 248;
            int remain = length % 248;

            if (remain > 0)
                blockCount++;

            int arrPosition = 0;
            int m_offset = offset;

            // The post-decrement leaves blockCount at 0 during the last pass, which the remainder
            // check relies on.
            while (blockCount-- > 0) {
                // only a trailing partial block is shorter than 248 bytes
                if (blockCount == 0 && remain > 0) {
                    blockSize = remain;
                }

                int status = transmitCommand((byte) type, m_offset, blockSize);

                int sw1Tmp = status & 0xff00;

                // Any other status, including 0 from a failed transmitCommand, abandons the whole
                // read.
                if ((sw1Tmp != 0x6100) && (sw1Tmp != 0x9000)) {
                    return null;
                }

                // For 0x90xx the cached data is copied for the requested size; for 0x61xx only SW2
                // bytes are fetched, and both positions advance by SW2.
                if (sw1Tmp == 0x9000) {
                    byte[] bytes = getResponse(blockSize);
                    System.arraycopy(bytes, 0, response, arrPosition, blockSize);
                    arrPosition += blockSize;
                    m_offset += blockSize;
                } else {
                    int sw2Tmp = status & 0xff;
                    byte[] bytes = getResponse(sw2Tmp);
                    System.arraycopy(bytes, 0, response, arrPosition, sw2Tmp);
                    arrPosition += sw2Tmp;
                    m_offset += sw2Tmp;
                }
            }

            return response;
        } catch (Exception e) {
            // Exceptions inside the loop, such as copying past the returned data, also become
            // null.
            return null;
        }
    }

    @Override
    public String getDeviceName(ReaderDevice readerDevice) {
        return null;
    }

    @Override
    public void disconnect() {
        try {
            card.disconnect(true);
            connected = false;
        } catch (CardException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two hex digits per byte, high nibble first, so "A000" becomes {0xA0, 0x00}; an odd-length
     * string throws on the missing last character.
     */
    public final byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] data = new byte[length / 2];

        for (int i = 0; i < length; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }

        return data;
    }

    public String getDeviceAddress(ReaderDevice readerDevice) {
        try {
            return btManager.getDeviceInfo(readerDevice.getCardTerminal(), BluetoothTerminalManager.DEVICE_INFO_FIRMWARE_REVISION_STRING, 1000L);
        } catch (CardException cardException) {
            if (cardException.getMessage().equals("getDeviceInfo() failed"))
                return "-3";
            else
                return "";
        }
    }

    @Override
    public DeviceType getType() {
        return DeviceType.ACS_DEVICE;
    }

    @Override
    public int reconnect() {
        try {
            // Resets the card, then reconnects with any protocol ("*") instead of direct mode; a
            // failure clears connected and returns -1.
            card.disconnect(true);
            card = terminal.connect("*");
            connected = true;
            return 0;

        } catch (CardException e) {
            e.printStackTrace();
            connected = false;
            return -1;
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public int resume() {
        return reconnect();
    }

    @Override
    public String getSerialNumber() {
        return null;
    }

    @Override
    public byte[] getAtr() {
        ResponseAPDU response;
        byte[] uid = null;
        try {
            CommandAPDU readFactoryDataCmd = new CommandAPDU(ApduCommands.READ_BLOCK_0);
            response = card.getBasicChannel().transmit(readFactoryDataCmd);
            if (response.getSW() == 0x9000) {
                uid = response.getData();
            }
        } catch (Exception e) {
            return null;
        }
        return uid;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public void releaseTerminal() {
        if (btManager != null) {
            btManager.disconnect(terminal);
        }
        card = null;
        terminal = null;
        btManager = null;
        connected = false;
    }

    public void cleanup() {
    }

    public CardTerminal getTerminal() {
        return terminal;
    }
}
