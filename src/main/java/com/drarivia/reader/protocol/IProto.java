package com.drarivia.reader.protocol;

/**
 * A card transmission protocol run over a CardCmd. Every call returns 0 on success or an error
 * code; lengths come back in element 0 of the int arrays.
 */
public interface IProto {
	/** Sets a protocol option by name, e.g. "IFSC". */
	int protoIctl(String configItem, String configValue);

	/** Sends a command APDU and collects the whole response APDU. */
	int protoTransmit(byte[] pCmd, int iCmdLen, byte[] pResp, int[] respLen);

	int protoSend(byte[] pCmd, int dwSendLen);

	int protoRecv(byte[] pBuf, int[] recvLen);
}
