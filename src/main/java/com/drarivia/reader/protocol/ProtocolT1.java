/*
 * Runs a block-level exchange with the card as a state machine in protoTransmit. The command is
 * cut into I-blocks of at most ifsc bytes, each is sent through CardCmd.Transmit, and each reply
 * is judged by the state that sent the request (Ls). Payload from the card's I-blocks is collected
 * in a receive FIFO, R-blocks drive a resend or the next chunk, and S requests are answered by
 * echoing them as S responses. mSn, mCn and ifsc are fields, so successive calls on one instance
 * share them.
 */
package com.drarivia.reader.protocol;

import com.drarivia.reader.devicecontrol.CardCmd;
import com.drarivia.readerdk.Tool.Fifobytebuff;
import com.drarivia.readerdk.Tool.Javacrc;

public class ProtocolT1 implements IProto {
	public final static int MAX_SEND_BUFFER = 1024;
	public static final int MAX_RECEIVE_BUFFER = 4096;
	public static final int MORE = 1;
	public static final int NOMORE = 0;

	// PROTOCOL_T1
	public int Cs; // current state
	public int Ls; // last state

	/**
	 * Largest payload put in one outgoing I-block; it is set by protoIctl("IFSC") or by an IFS S
	 * request from the card carrying a value from 1 to 254.
	 */
	private int ifsc = 32;
	public CardCmd mCmd;
	/**
	 * Sequence bit of the next I-block sent, flipped after each one is built, so after a send it
	 * equals the bit an acknowledging R-block should carry.
	 */
	public int mSn = 0;
	/**
	 * Sequence bit expected on the card's next I-block; it flips on each accepted block and is
	 * also placed in R-blocks that ask for that block.
	 */
	public int mCn = 0;
	public final int iIpack = 0x00;
	public final int iRpack = 0x80;
	public final int iSpack_Q = 0xC0;
	public final int iSpack_R = 0xE0;

	public final int TRANSMIT = 0;
	public final int BD_I = 1;
	public final int BD_R = 2;
	public final int BD_S_Q = 3;
	public final int BD_S_R = 4;
	public final int R_BD_I = 5;
	public final int R_BD_R = 6;
	public final int R_BD_S_Q = 7;
	public final int R_BD_S_R = 8;
	public final int BEGIN = 9;
	public final int END = 10;
	public final int ERROR = 11;
	public final int OUT = 12;

	public final byte S_PACK_CMD_RSYNC = 0x00;
	public final byte S_PACK_CMD_IFSC = 0x01;
	public final byte S_PACK_CMD_CANCELREQUEST = 0x02;
	public final byte S_PACK_CMD_BWT = 0x03;

	public ProtocolT1(CardCmd cmd) {
		this.mCmd = cmd;
	}

	@Override
	public int protoRecv(byte[] pBuf, int[] tmp) {
		return 0;
	}

	@Override
	public int protoSend(byte[] pCmd, int dwSendLen) {
		return 0;
	}

	@Override
	public int protoTransmit(byte pCmd[], int iCmdLen, byte pResp[], int[] itmp) {
		// fifoSend holds the whole command and gives up ifsc bytes per I-block, while fifoRecv
		// gathers the response payload.
		Fifobytebuff fifoSend = new Fifobytebuff(1 + iCmdLen);
		Fifobytebuff fifoRecv = new Fifobytebuff(MAX_SEND_BUFFER);
		byte[] pbSend = new byte[260];
		int tmp[] = new int[1];
		byte[] pbRecvBuff = new byte[260];
		int[] iRecvLen = new int[1];

		fifoSend.addData(pCmd, iCmdLen);

		Cs = BEGIN;
		Ls = BEGIN;
		while (true) {
			switch (Cs) {
			case BEGIN:
				Cs = BD_I;
				break;
			
			case BD_I:
				// With ifsc 32, a 70-byte command goes out as 32 and 32 bytes with the more bit
				// set, then 6 bytes without it.
				if (fifoSend.getDataLen() > ifsc) {
					fifoSend.getData(pbSend, this.ifsc);
					I_Packed.I_Build(0, mSn, 1, pbSend, this.ifsc, pbSend, tmp);
				} else {
					tmp[0] = fifoSend.getDataLen();
					fifoSend.getData(pbSend, fifoSend.getDataLen());
					I_Packed.I_Build(0, mSn, 0, pbSend, tmp[0], pbSend, tmp);
				}
				mSn = mSn ^ 1;
				Cs = TRANSMIT;
				Ls = BD_I;
				break;

			case BD_S_Q:
				continue;

			case BD_S_R:
				// Copies the S request's payload, the bytes after the 3-byte header minus the LRC,
				// into a response whose control byte comes from the request, so a request of 0xC1
				// becomes 0xE1.
				byte[] s_bufsend = new byte[iRecvLen[0]];
				System.arraycopy(pbRecvBuff, 3, s_bufsend, 0, (iRecvLen[0] - 3 - 1));
				S_Packed.S_Build(0, 1, pbRecvBuff[1], s_bufsend, iRecvLen[0] - 4, pbSend, tmp);
				Cs = TRANSMIT;
				Ls = BD_S_R;
				break;

			case BD_R:
			case R_BD_R:
				R_Packed.R_Build(0, mCn, pbSend, tmp);
				Cs = TRANSMIT;
				Ls = BD_R;
				break;

			// pbSend and tmp still hold the last built I-block, so it is sent again unchanged.
			case R_BD_I:
				// resend the last block
				Cs = TRANSMIT;
				Ls = BD_I;
				break;

			case R_BD_S_Q:
			case R_BD_S_R:
				Cs = ERROR;
				Ls = R_BD_S_R;
				break;

			case TRANSMIT: {
				mCmd.BuildApdu(pbSend, tmp[0], 0, 0);
				if (mCmd.Transmit(pbSend, tmp[0], pbRecvBuff, iRecvLen) != 0) {
					Cs = ERROR;
					Ls = TRANSMIT;
					break;
				}

				// A 10-byte reader header comes before the block and is stripped, so the block
				// starts at index 0.
				if (iRecvLen[0] <= 10 || iRecvLen[0] > pbRecvBuff.length) {
					Cs = ERROR;
					Ls = TRANSMIT;
					break;
				}

				iRecvLen[0] -= 10;
				System.arraycopy(pbRecvBuff, 10, pbRecvBuff, 0, iRecvLen[0]);

				// a block carries at least NAD, PCB, LEN and LRC
				if (iRecvLen[0] < 4) {
					Cs = ERROR;
					Ls = TRANSMIT;
					break;
				}

				// last state recorded once this response has been handled
				int nextLs = TRANSMIT;
				switch (Ls) {
				case BD_I:
					con: {
						switch (getPackType(pbRecvBuff[1])) {
						case iIpack:
							if (!checkDataCrc(pbRecvBuff, iRecvLen[0])) {
								Cs = ERROR;
								break con;
							}

							// A wrong sequence bit means this is not the block expected, so an
							// R-block asks for it again.
							if (!checkDataSq(pbRecvBuff[1], mCn)) {// sequence
												// number
												// 不对
								Cs = R_BD_R;
								break con;
							}

							mCn = mCn ^ 1;
							// The payload sits between the 3-byte header and the LRC, and while
							// the more bit is set an R-block asks for the next piece.
							if (moreIData(pbRecvBuff[1])) {// more i data
								iRecvLen[0] -= 4;
								System.arraycopy(pbRecvBuff, 3, pbRecvBuff, 0, iRecvLen[0]);
								fifoRecv.addData(pbRecvBuff, iRecvLen[0]);
								Cs = BD_R;
							} else {// no more i data
								iRecvLen[0] -= 4;
								System.arraycopy(pbRecvBuff, 3, pbRecvBuff, 0, iRecvLen[0]);
								fifoRecv.addData(pbRecvBuff, iRecvLen[0]);
								Cs = END;
							}
							break;
						case iRpack:
							if (!checkDataCrc(pbRecvBuff, iRecvLen[0])) {
								Cs = ERROR;
								break con;
							}

							// An R-block whose bit matches mSn acknowledges the last I-block, so
							// sending goes on or ends; otherwise the last block is resent.
							if (!checkDataSq(pbRecvBuff[1], mSn)) {
								Cs = R_BD_I;
								break con;
							}

							if (fifoSend.getDataLen() != 0) {
								Cs = BD_I;
								break con;
							}
							Cs = END;
							break;
						case iSpack_Q:
							if (!checkDataCrc(pbRecvBuff, iRecvLen[0])) {
								Cs = ERROR;
								break con;
							}
							byte[] s_bufrecv = new byte[iRecvLen[0]];
							System.arraycopy(pbRecvBuff, 0, s_bufrecv, 0, iRecvLen[0]);
							// The request changes local state (a resync or a new IFS) before the
							// response is built.
							ICC_SpackWork(s_bufrecv);
							Cs = BD_S_R;
							break;
						case iSpack_R:
							Cs = ERROR;
							break;
						default:
							return -1;
						}
					}

					break;
				case BD_R:
					con: {
						switch (getPackType(pbRecvBuff)) {
						case iIpack:

							if (!checkDataCrc(pbRecvBuff, iRecvLen[0])) {
								Cs = ERROR;
								break con;
							}

							if (!checkDataSq(pbRecvBuff[1], mCn)) {// sequence
												// number
												// 不对
								Cs = R_BD_R;
								break con;
							}

							mCn = mCn ^ 1;
							if (moreIData(pbRecvBuff[1])) {// more i data

								iRecvLen[0] -= 4;
								System.arraycopy(pbRecvBuff, 3, pbRecvBuff, 0, iRecvLen[0]);
								fifoRecv.addData(pbRecvBuff, iRecvLen[0]);
								Cs = BD_R;
							} else {// no more i data
								iRecvLen[0] -= 4;
								System.arraycopy(pbRecvBuff, 3, pbRecvBuff, 0, iRecvLen[0]);
								fifoRecv.addData(pbRecvBuff, iRecvLen[0]);
								Cs = END;
							}
							break;
						case iRpack:
							if (!checkDataCrc(pbRecvBuff, iRecvLen[0])) {
								Cs = ERROR;
								break con;
							}
							
							// An R-block that arrives while chained data is being received ends
							// the call with -1.
							return -1;// card error
						case iSpack_Q:
							if (!checkDataCrc(pbRecvBuff, iRecvLen[0])) {
								Cs = ERROR;
								break con;
							}
							Cs = BD_S_R;
							break;
						case iSpack_R:
							Cs = ERROR;
							break;
						default:
							return -1;
						}
					}
					break;
				case BD_S_Q:
					con: {
						switch (getPackType(pbRecvBuff)) {
						case iSpack_R:
							if (fifoSend.getDataLen() != 0) {
								Cs = BD_I;
								break con;
							}

							Cs = END;
							break;
						default:
							return -1;
						}
					}
					nextLs = BD_S_Q;
					break;
				case BD_S_R:
					con: {
						switch (getPackType(pbRecvBuff)) {
						case iIpack:
							if (!checkDataCrc(pbRecvBuff, iRecvLen[0])) {
								Cs = ERROR;
								break con;
							}

							if (!checkDataSq(pbRecvBuff[1], mCn)) {// sequence
												// number
												// 不对
								Cs = R_BD_R;
								break con;
							}

							mCn = mCn ^ 1;
							if (moreIData(pbRecvBuff[1])) {// more i data
								iRecvLen[0] -= 4;
								System.arraycopy(pbRecvBuff, 3, pbRecvBuff, 0, iRecvLen[0]);
								fifoRecv.addData(pbRecvBuff, iRecvLen[0]);
								Cs = BD_R;
							} else {// no more i data
								iRecvLen[0] -= 4;
								System.arraycopy(pbRecvBuff, 3, pbRecvBuff, 0, iRecvLen[0]);
								fifoRecv.addData(pbRecvBuff, iRecvLen[0]);
								Cs = END;
							}
							break;
						case iSpack_R:
							if (fifoSend.getDataLen() != 0) {
								Cs = BD_I;
							} else {
								Cs = END;
							}
							nextLs = BD_S_Q;
							break;
						default:
							return -1;
						}
					}
					break;
				default:
					return -1;
				}
				Ls = nextLs;
				break;
			}

			case END:
				itmp[0] = fifoRecv.getDataLen();
				fifoRecv.getData(pResp, itmp[0]);
				Cs = OUT;
				break;
			case ERROR:
				// A failed exchange still returns 0, so callers see it only as a zero response
				// length.
				pResp[0] = '\0';
				itmp[0] = 0;
				Cs = OUT;
				break;
			case OUT:
				return 0;
			default:
				return -1;
			}
		}
	}

	@Override
	public int protoIctl(String ConfigItem, String ConfigValue) {
		if (ConfigItem.equalsIgnoreCase("IFSC")) {
			// A value that is not a number makes parseInt throw NumberFormatException, and other
			// items are ignored.
			ifsc = Integer.parseInt(ConfigValue);
		}

		return 0;
	}

	/**
	 * Control bytes are sorted by their top bits: 0 means I, 10 means R, 111 means S response and
	 * 110 means S request; both sides of each comparison are sign-extended bytes, so they match
	 * alike.
	 */
	private int getPackType(byte PCB) {
		if ((PCB & 0x80) == 0x00) {
			return iIpack;
		}

		if ((PCB & (byte) iSpack_Q) == (byte) iRpack) {
			return iRpack;
		}

		if ((PCB & (byte) iSpack_R) == (byte) iSpack_R) {
			return iSpack_R;
		}

		if ((PCB & (byte) iSpack_Q) == (byte) iSpack_Q) {
			return iSpack_Q;
		}

		return iSpack_Q;
	}

	private int getPackType(byte[] Src) {
		return getPackType(Src[1]);
	}

	private byte ICC_SpackWork(byte[] data) {

		// The low four bits select the S command, and a resync sets both sequence bits back to 0.
		byte bPcb = (byte) (data[1] & 0x0F);
		switch (bPcb) {
		case S_PACK_CMD_RSYNC:
			mCn = 0;
			mSn = 0;
			break;
		case S_PACK_CMD_IFSC:
			if (data.length > 3 && (data[3] & 0xFF) >= 1 && (data[3] & 0xFF) <= 254) {
				ifsc = data[3] & 0xFF;
			}
			break;
		case S_PACK_CMD_CANCELREQUEST:
			break;
		case S_PACK_CMD_BWT:
			break;
		}

		bPcb = (byte) (data[1] & 0x0F);
		return bPcb;
	}

	/**
	 * I-blocks carry their number in bit 6 and R-blocks in bit 4, and any other control byte never
	 * matches.
	 */
	private boolean checkDataSq(byte PCB, int sn) {
		boolean isMatch = false;

		if ((PCB & (byte) iRpack) == 0x00) {// I pack
			return (((PCB & 0x40) >> 6) == sn % 2);
		}

		if ((PCB & (byte) iRpack) == (byte) iRpack) {// R-pack

			isMatch = (((PCB & 0x10) >> 4) == sn % 2);
			return isMatch;
		}

		return isMatch;
	}

	private boolean moreIData(byte PCB) {
		return (PCB & (byte) 0x20) == 0 ? false : true;
	}

	/**
	 * The LRC is computed over every byte before the last, which holds the received check value.
	 */
	private boolean checkDataCrc(byte[] data, int datalen) {
		return (data[datalen - 1] == Javacrc.csum_lrc_compute(data, datalen - 1));
	}
}
