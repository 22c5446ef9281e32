/*
 * Sends a command APDU through CardCmd in pieces of at most 261 bytes, then gathers the reply
 * pieces into pResp until the reader stops flagging more data. Each piece is built with BuildApdu
 * and sent with CmdSend, and a step code tells the reader whether the piece is the only, first,
 * middle or last one. protoIctl, protoSend and protoRecv do nothing and return 0.
 */
package com.drarivia.reader.protocol;

import com.drarivia.reader.devicecontrol.CardCmd;

public class ProtocolExtended implements IProto {
	public static final int MAX_CCID_MESSAGE_LEN = 271;
	public static final int CMD_BUF_SIZE = 4096;

	public CardCmd mCmd;

	public ProtocolExtended(CardCmd cmd) {
		this.mCmd = cmd;
	}

	@Override
	public int protoIctl(String filename, String value) {
		return 0;
	}

	@Override
	public int protoTransmit(byte[] pCmd, int iCmdLen, byte[] pResp, int[] itmp) {
		int pos = 0;
		int totalAPDUSendLen = CMD_BUF_SIZE;
		byte[] lpClaIns = new byte[CMD_BUF_SIZE];
		if (iCmdLen <= CMD_BUF_SIZE) {
			totalAPDUSendLen = iCmdLen;
		}

		byte[] recvbuf = new byte[CMD_BUF_SIZE];
		int[] tmp = new int[1];
		int dwSendLen = iCmdLen;
		int step = 0;
		// Step 0 means the whole command fits one piece, and step 1 starts a chain; 600 bytes go
		// out as 261 with step 1, 261 with step 3, then 78 with step 2.
		if (dwSendLen > MAX_CCID_MESSAGE_LEN - 10) {
			dwSendLen = MAX_CCID_MESSAGE_LEN - 10;
			step = 1;
		}

		int lastIns = 0;
		int iDataLen = 0;
		do {
			System.arraycopy(pCmd, pos, lpClaIns, 0, dwSendLen);
			mCmd.BuildApdu(lpClaIns, dwSendLen, step, 0);
			if ((iDataLen = mCmd.CmdSend()) != 0) {// ERROR
				return iDataLen;
			}

			pos += dwSendLen;
			totalAPDUSendLen -= dwSendLen;

			// send the last packet
			if (2 == step) {
				break;
			}

			if (step == 0) {
				break;
			}

			// The reader answers each piece except the last before the next one is sent.
			if ((iDataLen = mCmd.CmdRecv(recvbuf, tmp)) != 0) // ERROR
			{
				return iDataLen;
			}

			if (totalAPDUSendLen > MAX_CCID_MESSAGE_LEN - 10) {
				dwSendLen = MAX_CCID_MESSAGE_LEN - 10;
				step = 3;
			} else {
				dwSendLen = totalAPDUSendLen;
				step = 2;
			}

		} while (true);

		int nOffset = 0;
		totalAPDUSendLen = 0;

		byte lastBlock = (byte) 0;
		do {
			iDataLen = mCmd.CmdRecv(recvbuf, tmp);
			if (iDataLen != 0) // ERROR
			{
				if ((iDataLen != 612) && ((recvbuf[8] & 0xff) == 0xFE)) {
					return 61445;
				}
				return iDataLen;
			}
			// Each reply starts with a 10-byte header, so data begins at byte 10 and byte 9 says
			// whether more follows.
			if (tmp[0] < 10 || tmp[0] > recvbuf.length) {
				return 61441;
			}

			if (tmp[0] > 10 && nOffset + (tmp[0] - 10) > pResp.length) {
				return 61441;
			}

			if (tmp[0] > 10) {
				System.arraycopy(recvbuf, 10, pResp, nOffset, tmp[0] - 10);
				nOffset += (tmp[0] - 10);
				totalAPDUSendLen += (tmp[0] - 10);
			}

			lastBlock = recvbuf[9];
			// A value of 0x01, 0x03 or 0x10 in byte 9 means more data waits, so an empty piece
			// with step 0x10 asks for the next reply.
			if ((lastBlock == 0x01) || (lastBlock == 0x03) || (lastBlock == 0x10)) {
				lastIns = 0x10;
				mCmd.BuildApdu(null, 0, lastIns, 0);
				if ((iDataLen = mCmd.CmdSend()) != 0) {// ERROR
					return iDataLen;
				}
			} else {
				break;
			}
		} while (true);

		itmp[0] = totalAPDUSendLen;

		return 0;
	}

	@Override
	public int protoSend(byte[] pCmd, int dwSendLen) {
		return 0;
	}

	@Override
	public int protoRecv(byte[] pBuf, int[] tmp) {
		return 0;
	}
}
