package com.ixbevo.controller.core.hardware;

/**
 *體感遊戲手把-藍芽模式切換.
 */
public class GamepadSppSwitch extends GamepadBase
{
	
	/**
	 * 空建構子
	 */
	public GamepadSppSwitch()
	{
	}
	
	/**
	 * 建構子，收到有效資料後解析訊號
	 * @param data 來自於遊戲手把的有效Byte資料
	 */
	public GamepadSppSwitch(byte[] data)
	{
		super(data);
	}
	
	/**
	 * 取得指令
	 * @param mode 藍芽模式
	 * @return 完整Byte組成 (Command)
	 */
	public byte[] getCommand(int mode)
	{
		// The mode is cast to a byte, so only its low 8 bits are sent.
		byte[] command = new byte[] { GamepadBase.TYPE_CMD_SPP_SWITCH, (byte)mode }; //命令類型與模式
		return super.getCommand(command);
	}
}
