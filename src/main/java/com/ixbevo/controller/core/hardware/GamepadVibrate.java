package com.ixbevo.controller.core.hardware;

/**
 *體感遊戲手把-震動.
 */
public class GamepadVibrate extends GamepadBase
{	
	/**
	 * 空建構子
	 */
	public GamepadVibrate()
	{
	}
	
	/**
	 * 建構子，收到有效資料後解析訊號
	 * @param data 來自於遊戲手把的有效Byte資料
	 */
	public GamepadVibrate(byte[] data)
	{
		super(data);		
	}

	
	/**
	 * 取得指令
	 * @param High 第一個震動參數
	 * @param Low 第二個震動參數
	 * @return 完整Byte組成 (Command)
	 */
	public byte[] getCommand(int High, int Low)
	{
		// Both vibration values are cast to bytes, so each keeps only its low 8 bits, and anything
		// above 127 goes out as a negative byte.
		byte[] command = new byte[] { GamepadBase.TYPE_CMD_VIBRATE, (byte)High, (byte)Low }; //命令類型-震動
		return super.getCommand(command);
	}
}
