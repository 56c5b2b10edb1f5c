package com.ixbevo.controller.core.hardware;

/**
 *體感遊戲手把-硬體ID.
 */
public class GamepadHardwareId extends GamepadBase
{
	/** 解析後，Command Byte Protocol位址 [5, ...] */
	private byte[] hardwareId;
	
	/**
	 * 空建構子
	 */
	public GamepadHardwareId()
	{
	}
	
	/**
	 * 建構子，收到有效資料後解析訊號
	 * @param data 來自於遊戲手把的有效Byte資料
	 */
	public GamepadHardwareId(byte[] data)
	{
		super(data);
		
		if(this.type == GamepadBase.TYPE_RET_HARDWARE_ID) //命令的類型
		{
			// For a 5-byte reply idLen is 0 and the ID is an empty array, not null.
			int idLen = this.size - 5;
			byte[] hardwareId = new byte[idLen]; //遊戲手把位址
			// The ID runs from index 5 to the end of the packet, so its length follows the packet
			// length.
			System.arraycopy(data, 5, hardwareId, 0, hardwareId.length); //Index 5 ~ Size為遊戲手把位址
			
			this.hardwareId = hardwareId;
		}
	}
	
	/**
	 * 取得指令
	 * @return 完整Byte組成 (Command)
	 */
	public byte[] getCommand()
	{
		// The packet goes out with type 0x13 but is only parsed when the reply type is 0x14.
		byte[] command = new byte[] { GamepadBase.TYPE_GET_HARDWARE_ID }; //命令類型-硬體ID
		return super.getCommand(command);
	}
	
	/**
	 * 解析後，Command Byte Protocol位址
	 * @return 解析後，Command Byte Protocol位址
	 */
	public byte[] getHardwareId()
	{
		return this.hardwareId;
	}
	
	/**
	 * 寫入Command Byte Protocol位址
	 * @param hardwareId 欲寫入的位址
	 */
	public void setHardwareId(byte[] hardwareId)
	{
		this.hardwareId = hardwareId;
	}
}
