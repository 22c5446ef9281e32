/*
 * Drives one card reader session. connect checks the reader and its license data and stores the
 * channel, selectApplet selects the card application and takes the data version from the decoded
 * ATR, and the read methods then pull card bytes into one shared 6500-byte buffer and decode them
 * as text. The buffer holds an image area from index 0 and text sections B, C, D and F at fixed
 * offsets, so loadFiles must run before readSections reads it, and loadFileImage fills it before
 * openStream copies it. A dataVersion of "0002" switches the reads to a different page and offset
 * layout. Most failures come back as negative codes, or as numeric strings or null from the text
 * readers.
 */
package valrebex;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class CardSession {

    public Config2 verifier;
    public final static int offsetZero = 0; //0x00
    /**
     * The section offsets partition the buffer. B at 5118 holds 377 bytes up to 5495. C at 5497
     * holds 160 bytes up to 5657, exactly where D starts. D holds 14 bytes ending at 5671. F is a
     * single byte at 5672.
     */
    public final static int offsetSectionB = 5118;// 0x13BE;
    public final static int offsetSectionC = 5497;// 0x1579;
    public final static int offsetSectionD = 5657;// 0x1619;
    public final static int offsetSectionE = 5671;
    public final static int offsetSectionF = 5672;
    public String serialNumber = null;
    public Context context = null;
    public CardReader cardChannel = null;
    public final String country;
    /**
     * decodeText uses this charset for every card field. An unsupported name makes decodeText
     * return empty strings.
     */
    public String charsetName = "Cp874";
    public String sessionKey = null;

    /**
     * Only a successful selectApplet sets this to true. For country "CA", the read methods refuse
     * to work while it is false.
     */
    public boolean authenticated = false;

    public String aid = "A000000054480001";
    /**
     * Shared by loadFiles, loadFileImage and readSections. Its contents persist between calls, so
     * any field a later load does not overwrite keeps its earlier bytes.
     */
    public final byte[] buffer = new byte[6500];

    /**
     * selectApplet replaces this with the decoded ATR text. "0002" selects the alternative read
     * layout, and any other value selects the default one.
     */
    public String dataVersion = "0000";

    public CardSession(String c, Config2 verifier) {
        this.country = c;
        this.verifier = verifier;
    }

    /**
     * Returns 0 on success or a failure code. It returns -3 without a channel, the reconnect code
     * if that is non-zero, and -4 passed through from the first select. It returns -7 when both
     * selects fail outside "CA", and -8 when no ATR is available.
     */
    public int selectApplet() {
        if(this.cardChannel == null)
            return -3;

        int ret = this.cardChannel.reconnect();
        if(ret != 0)
            return ret;

        int sw = this.cardChannel.selectApplet("A000000054480001");
        if(sw == -4)
            return -4;
        // Only the high byte of the status word is checked. So 0x9000 passes, while 0x6A82 becomes
        // 0x6A00 and triggers one resume, reset and reselect attempt.
        if((sw & 0xFF00) != 0x9000) {
            ret = this.cardChannel.resume();
            if(ret != 0)
                return ret;
            this.cardChannel.reset();
            sw = this.cardChannel.selectApplet("A000000054480001");
            if((sw & 0xFF00) != 0x9000) {
                // For "CA", a failed reselect still returns 0 but sets authenticated to false.
                // That makes readSections, readCardId and openStream refuse later.
                if(this.country.compareTo("CA") == 0) {
                    this.authenticated = false;
                    return 0;
                }
                else {
                    return -7;
                }
            }
        }
        this.authenticated = true;
        byte[] atr = this.cardChannel.getAtr();
        if(atr == null)
            return -8;
        // The ATR bytes are decoded with the session charset and trimmed. That text becomes the
        // data version that chooses the read layout.
        String ac = this.decodeText(atr);
        this.dataVersion = ac;
        return 0;
    }

    /**
     * Returns 0 when the reader is accepted, and only then stores the channel and context, so a
     * rejected reader leaves any earlier channel in place. A null connection clears the channel
     * and serial and also returns 0.
     */
    public int connect(Context appContext, CardReader connection, ReaderDevice device, boolean store, String key, String product){
        // stays -1 if reading the reader or verifying the license fails with an encoding error
        int ret = -1;

        if(connection == null) {
            this.cardChannel = connection;
            this.serialNumber = null;
            return 0;
        }

        this.sessionKey = key;

        LicenseFile code = new LicenseFile();

        try {
            this.serialNumber = connection.getVersion(device);
            connection.getDeviceName(device);

            // Readers whose family code is "VL" skip the license and key checks entirely.
            if(device.getFamilyCode().compareTo("VL") == 0)
                ret = 0;
            else {
                // Other readers need store set, a passing license, a non-null version string and
                // one of the five listed transport types. Any miss gives -2; otherwise checkKey
                // decides.
                if (store) {
                    ret = code.verifyLicense(this.sessionKey, product);
                    if (ret != 0)
                        return -2;
                    if (this.serialNumber == null)
                        return -2;
                    // Spaces are removed before the key check, matching what readSerial returns.
                    this.serialNumber = this.serialNumber.replaceAll(" ", "");
                    if (connection.getType() == CardReader.DeviceType.BT_DEVICE || connection.getType() == CardReader.DeviceType.USB_DEVICE
                            || connection.getType() == CardReader.DeviceType.BTLE_DEVICE || connection.getType() == CardReader.DeviceType.ACS_DEVICE || connection.getType() == CardReader.DeviceType.ZCS_DEVICE) {
                        ret = code.checkKey(this.serialNumber);
                    }
                    else
                        ret = -2;
                }
                else
                    ret = -2;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }

        if(ret != 0)
            return ret;

        this.cardChannel = connection;
        this.context = appContext;

        return ret;
    }

    /**
     * Returns the decoded fields joined by "#", "-7" for an unauthenticated "CA" session, or null
     * when loading fails. regionalCode 0 yields 10 fields, 1 yields 14 and any other value 15;
     * each longer list extends the previous one.
     */
    public String readSections(int regionalCode){
        if(this.country.compareTo("CA") == 0 && !this.authenticated)
            return "-7";

        if(this.loadFiles(regionalCode) == false)
            return null;

        // each entry: offset, length, base address of the section in the buffer
        int[][] map;
        if(regionalCode == 0) {
            map = new int[][]{
                    {4, 13, CardSession.offsetSectionB},
                    {17, 100, CardSession.offsetSectionB},
                    {117, 100, CardSession.offsetSectionB},
                    {-1, -1, CardSession.offsetSectionC},
                    {225, 1, CardSession.offsetSectionB},
                    {217, 8, CardSession.offsetSectionB},
                    {246, 100, CardSession.offsetSectionB},
                    {359, 8, CardSession.offsetSectionB},
                    {367, 8, CardSession.offsetSectionB},
                    {0, 14, CardSession.offsetSectionD}
            };
        }
        else if(regionalCode == 1) {
            map = new int[][]{
                    {4, 13, CardSession.offsetSectionB},
                    {17, 100, CardSession.offsetSectionB},
                    {117, 100, CardSession.offsetSectionB},
                    {-1, -1, CardSession.offsetSectionC},
                    {225, 1, CardSession.offsetSectionB},
                    {217, 8, CardSession.offsetSectionB},
                    {246, 100, CardSession.offsetSectionB},
                    {359, 8, CardSession.offsetSectionB},
                    {367, 8, CardSession.offsetSectionB},
                    {0, 14, CardSession.offsetSectionD},
                    {226, 20, CardSession.offsetSectionB},
                    {346, 13, CardSession.offsetSectionB},
                    {0, 4, CardSession.offsetSectionB},
                    {375, 2, CardSession.offsetSectionB}
            };
        }
        else {
            map = new int[][]{
                    {4, 13, CardSession.offsetSectionB},
                    {17, 100, CardSession.offsetSectionB},
                    {117, 100, CardSession.offsetSectionB},
                    {-1, -1, CardSession.offsetSectionC},
                    {225, 1, CardSession.offsetSectionB},
                    {217, 8, CardSession.offsetSectionB},
                    {246, 100, CardSession.offsetSectionB},
                    {359, 8, CardSession.offsetSectionB},
                    {367, 8, CardSession.offsetSectionB},
                    {0, 14, CardSession.offsetSectionD},
                    {226, 20, CardSession.offsetSectionB},
                    {346, 13, CardSession.offsetSectionB},
                    {0, 4, CardSession.offsetSectionB},
                    {375, 2, CardSession.offsetSectionB},
                    {0, 1, CardSession.offsetSectionF}
            };
        }

        String result = "";
        byte[] section;
        int section_length;
        int page_address;
        int page_offset;
        // Each entry reads from buffer index base plus offset. For example, the first entry reads
        // 13 bytes starting at 5118 + 4 = 5122.
        for (int i = 0; i < map.length; i++) {

            page_offset = map[i][0];
            section_length = map[i][1];
            page_address = map[i][2];
            // The -1/-1 marker copies the whole 160-byte section C regardless of the data version.
            if (page_offset == -1 && section_length == -1) {
                section = new byte[160];
                System.arraycopy(buffer, CardSession.offsetSectionC, section, 0, section.length);
            } else {
                section = new byte[section_length];
                // For "0002" fields outside section B stay zero bytes, which trim to "".
                if(this.dataVersion.contentEquals("0002") && page_address != CardSession.offsetSectionB) {
                }
                else
                    System.arraycopy(buffer, page_address + page_offset, section, 0, section.length);
            }
            String ox = this.decodeText(section);
            // The separator goes before every field except the first, so an empty field still
            // keeps its position, as in "a##c".
            if (i > 0)
                result += "#";
            result += ox;
        }
        return result;
    }

    /**
     * Needs a channel stored by connect, because cardChannel is used without a null check. The
     * same holds for getRawSerial, disconnect, getReaderStatus and getReaderInfo.
     */
    public String readSerial(ReaderDevice device){
        String serial = this.cardChannel.getVersion(device);
        return serial.replaceAll(" ", "");
    }

    /**
     * If the charset is unsupported, the exception is ignored and the result is empty. Otherwise
     * trim strips characters up to space at both ends, so an all-zero field becomes an empty
     * string.
     */
    public String decodeText(byte[] byteData) {
        String text = "";
        try{
            text = new String(byteData, this.charsetName);
        }
        catch(UnsupportedEncodingException e){
        }


        return text.trim();
    }

    public String getRawSerial(ReaderDevice device){
        return this.cardChannel.getDeviceName(device);
    }

    public void disconnect() {
        this.cardChannel.disconnect();
    }

    /**
     * Returns false as soon as any read returns null. By then, earlier sections may already have
     * been copied into the buffer.
     */
    public final boolean loadFiles(int type) {

        if(this.dataVersion.contentEquals("0002")) {
            byte[] section = this.cardChannel.readBinary(1, 0, 377);
            if(section == null)
                return false;
            System.arraycopy(section, 0, this.buffer, CardSession.offsetSectionB, section.length);

            // For "0002", only 150 bytes land in section C. The last 10 of the 160 bytes that
            // readSections copies keep earlier contents, which are zero in a fresh session.
            section = this.cardChannel.readBinary(0, 4, 150);
            if(section == null)
                return false;
            System.arraycopy(section, 0, this.buffer, CardSession.offsetSectionC, section.length);
        }
        else {
            byte[] section = this.cardChannel.readBinary(0, 0, 377);
            if (section == null)
                return false;
            System.arraycopy(section, 0, this.buffer, CardSession.offsetSectionB, section.length);

            // One 174-byte read covers C and D: the first 160 bytes go to section C and the
            // remaining 14 to section D.
            section = this.cardChannel.readBinary(0, CardSession.offsetSectionC, 174);
            if (section == null)
                return false;
            System.arraycopy(section, 0, this.buffer, CardSession.offsetSectionC, 160);
            System.arraycopy(section, 160, this.buffer, CardSession.offsetSectionD, 14);

            // Section F is loaded only for type 2. For other types it keeps whatever value it had
            // before.
            if (type == 2) {
                section = this.cardChannel.readBinary(0, 5931, 1);
                if (section == null)
                    return false;
                System.arraycopy(section, 0, this.buffer, CardSession.offsetSectionF, 1);
            }
        }

        return true;
    }

    public int getReaderStatus() {
        return this.cardChannel.getStatus();
    }

    /**
     * Reads the same 13 bytes at offset 4 as the first readSections field, but straight from the
     * card rather than the buffer. The first readBinary argument is 1 for "0002" and 0 otherwise.
     */
    public String readCardId() {
        if(this.country.compareTo("CA") == 0 && !this.authenticated)
            return "-7";

        int page = 0;
        if(this.dataVersion.contentEquals("0002"))
            page = 1;
        byte[] result = this.cardChannel.readBinary(page, 4, 13);

        if(result == null)
            return "-6";
        return this.decodeText(result);
    }

    /**
     * Returns null for an unauthenticated "CA" session or a failed image load. Otherwise it
     * returns a stream over a separate 5120-byte copy of the buffer start, so later loads do not
     * change the stream.
     */
    public InputStream openStream() {

        if(this.country.compareTo("CA") == 0 && !this.authenticated)
            return null;

        if(this.loadFileImage() == false)
            return null;

        byte[] bytes = new byte[5120];
        System.arraycopy(this.buffer, 0, bytes, 0, 5120);
        return new ByteArrayInputStream(bytes);
    }

    public String getReaderInfo(){
        return this.cardChannel.getSerialNumber();
    }

    /**
     * Returns false rather than failing when connect has not stored a channel.
     */
    public boolean isCardPresent(){
        boolean result = false;
        if (this.cardChannel != null)
            result = this.cardChannel.isConnected();
        return result;
    }

    /**
     * Fills the buffer from index 0 with the image bytes. Any exception from the channel is caught
     * and reported as false.
     */
    public boolean loadFileImage() {
        try {
            if(this.dataVersion.contentEquals("0002")) {
                // For "0002", the image starts at offset 381 with first argument 1 and is 5118
                // bytes long. That is two bytes fewer than the 5120 of the default layout.
                byte[] section = this.cardChannel.readBinary(1, 381, 5118);
                if(section == null)
                    return false;
                System.arraycopy(section, 0, this.buffer, 0, section.length);
            }
            else {
                byte[] section = this.cardChannel.readBinary(0, 379, 5120);
                if (section == null)
                    return false;
                System.arraycopy(section, 0, this.buffer, 0, section.length);
            }
            return true;
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

}
